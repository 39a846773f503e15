package results

import android.content.Intent
import app.callbacks.PreviewSurfaceRequest

/** An activity's result. */
class ResultPayload(@JvmField val resultCode: Int, @JvmField val data: Intent?)

/** Gives each preview surface request its surface. */
interface SurfaceCallback {
    fun provideSurface(surfaceRequest: PreviewSurfaceRequest)
}
