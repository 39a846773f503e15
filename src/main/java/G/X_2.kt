package G

import android.util.Size
import android.view.Surface

/** A surface of [size] and [format] that comes later, through f(). */
abstract class X_2(@JvmField val size: Size, @JvmField val format: Int) {
    abstract fun f(): H2.a_2<Surface?>
}
