package app.camera

import G.DeferredSurface
import android.util.Size
import android.view.Surface
import asyncutil.CompletedFutures

/**
 * A [DeferredSurface] of a fixed size whose [getSurface] returns an already completed future.
 */
public class SizedFutureSurface(
    surfaceSize: Size, format: Int
) : DeferredSurface(surfaceSize, format) {
    /**
     * Every call returns the same shared CompletedFutures.NULL_RESULT; no Surface is created here.
     */
    public override fun getSurface(): H2.Future<Surface?> {
        return CompletedFutures.NULL_RESULT
    }
}
