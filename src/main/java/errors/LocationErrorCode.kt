package errors

/** A location error: toString gives its code, description() a readable text. */
enum class LocationErrorCode(private val code: String, private val text: String) {
    locationServicesDisabled(
        "LOCATION_SERVICES_DISABLED",
        "Location services are disabled. To receive location updates the location services should be enabled.",
    ),
    errorWhileAcquiringPosition(
        "ERROR_WHILE_ACQUIRING_POSITION",
        "An unexpected error occurred while trying to acquire the device's position.",
    ),
    ;

    override fun toString() = code

    fun description() = text
}
