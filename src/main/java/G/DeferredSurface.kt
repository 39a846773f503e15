package G

import android.util.Size
import android.view.Surface

/** A surface of [size] and [format] that comes later, through getSurface(). */
abstract class DeferredSurface(@JvmField val size: Size, @JvmField val format: Int) {
    abstract fun getSurface(): H2.Future<Surface?>
}
