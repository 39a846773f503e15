/*
 * Stand-in for Flutter's TextureRegistry (the Flutter engine is not served): only the surface
 * producer that the app uses, its callback, and one plain producer whose Surface draws into a
 * SurfaceTexture.
 */
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    interface SurfaceProducer {
        fun setCallback(callback: Callback?)

        fun setSize(width: Int, height: Int)

        val surface: Surface

        interface Callback {
            /** The producer's surface is going away. */
            fun onSurfaceCleanup()
        }
    }

    /** A producer of one Surface on a SurfaceTexture of the size it is given. */
    class TextureProducer : SurfaceProducer {
        private val texture = SurfaceTexture(0).apply { detachFromGLContext() }
        var callback: SurfaceProducer.Callback? = null
            private set
        var width = 0
            private set
        var height = 0
            private set

        override fun setCallback(callback: SurfaceProducer.Callback?) {
            this.callback = callback
        }

        override fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
            texture.setDefaultBufferSize(width, height)
        }

        override val surface: Surface by lazy { Surface(texture) }

        /** Tells the callback, then lets go of the surface and its texture. */
        fun release() {
            callback?.onSurfaceCleanup()
            surface.release()
            texture.release()
        }
    }
}
