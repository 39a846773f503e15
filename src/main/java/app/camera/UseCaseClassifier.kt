package app.camera

import A.O0_2
import A.g0
import A.x0_2

object UseCaseClassifier {
    @JvmStatic
    fun classify(useCase: O0_2): UseCaseType {
        // Checks run in order, so the first match wins; anything unmatched is UNDEFINED.
        return when {
            useCase is x0_2 -> UseCaseType.PREVIEW
            useCase is g0 -> UseCaseType.IMAGE_CAPTURE
            K.g.z(useCase) -> UseCaseType.VIDEO_CAPTURE
            useCase is S.e_2 -> UseCaseType.STREAM_SHARING
            else -> UseCaseType.UNDEFINED
        }
    }
}
