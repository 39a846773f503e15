/*
 * Robolectric tests of the location callbacks: a settings check reply through LocationTaskHandler,
 * and positions or failures reaching a PositionCallback. Each result is recorded as text in
 * events, so one list assertion checks both content and order.
 */
package app

import android.location.Location
import android.location.LocationManager
import android.location.LocationRequest
import app.callbacks.DispatchAdapter
import channel.PositionCallback
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import errors.LocationErrorCode
import location.LocationTaskHandler
import location.LocationUpdater
import locationsettings.SettingsCheckResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val events = ArrayList<String>()
    /**
     * Records a position by its latitude and an error by its code name.
     */
    private val positions = object : PositionCallback {
        override fun onPositionChanged(location: Location) {
            events.add("at ${location.latitude}")
        }

        override fun onError(errorCode: LocationErrorCode) {
            events.add("$errorCode")
        }
    }

    /**
     * Builds a settings response; null states stand for a result that carries none.
     */
    private fun response(states: SettingsCheckResponse.States?) = SettingsCheckResponse(SettingsCheckResponse.Result(states))

    @Test
    fun settingsCheckRepliesWhetherGpsOrNetworkIsUsableElseServicesDisabled() {
        val adapter = DispatchAdapter(0, LocationTaskHandler(object : LocationTaskHandler.Listener {
            override fun onResult(usable: Boolean) {
                events.add("$usable")
            }

            override fun onError(details: Any?, code: String, description: String) {
                events.add("$code: $description")
            }
        }))
        // One true flag of two gives true and both false give false. A response with no states
        // also gives false, but a null result or a failed task is reported as location services
        // disabled.
        val tasks: List<Task<Any?>> = listOf(
            Tasks.forResult(response(SettingsCheckResponse.States(false, true))),
            Tasks.forResult(response(SettingsCheckResponse.States(false, false))),
            Tasks.forResult(response(null)),
            Tasks.forResult(null),
            Tasks.forException(IllegalStateException()),
        )
        tasks.forEach(adapter::onComplete)
        val disabled = "LOCATION_SERVICES_DISABLED: ${LocationErrorCode.locationServicesDisabled.description()}"
        assertEquals(listOf("true", "false", "false", disabled, disabled), events)
    }

    @Test
    fun settingsResponseStartsUpdatesWithTheStoredOptionsAndPositionsOrFailuresReachTheCallback() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!
        // Kind 14 with the updater and a 1000 ms request: receiving the settings response is
        // expected to start updates, so the simulated GPS fix reaches the callback.
        DispatchAdapter(14, LocationUpdater(manager, positions, LocationRequest.Builder(1000).build())).onLocationReceived(response(null))
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.0 })
        // Kind 0 passes a position straight on, and turns a failure into
        // ERROR_WHILE_ACQUIRING_POSITION.
        DispatchAdapter(0, positions).onLocationReceived(Location(LocationManager.GPS_PROVIDER).apply { latitude = 2.0 })
        DispatchAdapter(0, positions).onFailure(IllegalStateException())
        assertEquals(listOf("at 1.0", "at 2.0", "ERROR_WHILE_ACQUIRING_POSITION"), events)
    }
}
