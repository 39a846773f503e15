/*
 * Tells whether a use case records video by reading its isVideoCapture flag.
 */
package K

object UseCases {
    @JvmStatic
    fun isVideoCapture(useCase: A.UseCase): Boolean = useCase.isVideoCapture
}
