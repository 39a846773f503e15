package K

typealias d_2 = surfaces.SurfaceReleaser

object g {
    @JvmStatic
    fun z(useCase: A.O0_2): Boolean = useCase.isVideoCapture
}
