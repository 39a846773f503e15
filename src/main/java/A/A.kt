package A

/** A camera use case; [isVideoCapture] marks one that records video. */
open class UseCase(@JvmField val isVideoCapture: Boolean = false)

/** The preview. */
class Preview : UseCase()

/** The image capture. */
class ImageCapture : UseCase()
