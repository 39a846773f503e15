package app.camera

import G.X_2
import J.k_2
import android.util.Size
import android.view.Surface

/**
 * An [X_2] of a fixed size whose [f] returns an already completed future.
 */
public class SizedFutureSurface(
    surfaceSize: Size, t: Int
) : X_2(surfaceSize, t) {
    /**
     * Every call returns the same shared k_2.i; no Surface is created here.
     */
    public override fun f(): H2.a_2<Surface?> {
        return k_2.i
    }
}
