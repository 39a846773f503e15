package A

/** A camera use case; [isVideoCapture] marks one that records video. */
open class O0_2(@JvmField val isVideoCapture: Boolean = false)

/** The preview. */
class x0_2 : O0_2()

/** The image capture. */
class g0 : O0_2()
