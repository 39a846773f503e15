package location

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationRequest
import channel.PositionCallback
import util.DirectExecutors

/** Takes the answer of a location settings check to [listener]. */
class LocationTaskHandler(@JvmField val listener: Listener) {
    interface Listener {
        /** Whether location can be had at all. */
        fun onResult(usable: Boolean)

        fun onError(details: Any?, code: String, description: String)
    }
}

/** Starts position updates from [locationManager]; each position goes to [positionCallback]. */
class LocationUpdater(
    private val locationManager: LocationManager,
    @JvmField val positionCallback: PositionCallback,
    /** The options that the next updates start with. */
    @JvmField var locationOptions: LocationRequest,
) : LocationListener {
    fun requestPositionUpdates(options: LocationRequest) =
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, options, DirectExecutors.get(), this)

    override fun onLocationChanged(location: Location) = positionCallback.onPositionChanged(location)
}
