package surfaces

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.function.Consumer

/** Releases what a surface request is done with: kind 4 [surface], kind 0 [surface] and [texture]. */
class SurfaceReleaser(
    @JvmField val kind: Int,
    @JvmField val surface: Surface,
    @JvmField val texture: SurfaceTexture? = null,
) : Consumer<Surface> {
    override fun accept(result: Surface) {
        surface.release()
        texture?.release()
    }
}
