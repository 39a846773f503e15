/*
 * Maps a camera use case to a UseCaseType by testing its kind in a fixed order.
 */
package app.camera

import A.ImageCapture
import A.Preview
import A.UseCase

object UseCaseClassifier {
    @JvmStatic
    fun classify(useCase: UseCase): UseCaseType {
        // The first matching branch wins, and anything unmatched becomes UNDEFINED.
        return when {
            useCase is Preview -> UseCaseType.PREVIEW
            useCase is ImageCapture -> UseCaseType.IMAGE_CAPTURE
            K.UseCases.isVideoCapture(useCase) -> UseCaseType.VIDEO_CAPTURE
            useCase is S.StreamSharing -> UseCaseType.STREAM_SHARING
            else -> UseCaseType.UNDEFINED
        }
    }
}
