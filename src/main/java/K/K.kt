package K

object g {
    @JvmStatic
    fun z(useCase: A.O0_2): Boolean = useCase.isVideoCapture
}
