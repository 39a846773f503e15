/*
 * Robolectric tests that call DispatchAdapter's callback methods and check what the target is left
 * holding or has closed. Each adapter pairs an integer, or an owner, with a camera-side target.
 */
package app

import A.ImageCapture
import A.Preview
import A.UseCase
import android.util.Size
import app.callbacks.AvailabilityObserver
import app.callbacks.CameraRuntime
import app.callbacks.DispatchAdapter
import app.callbacks.ImageTracker
import app.callbacks.PreviewSurfaceRequest
import app.camera.ResolvedFeatureGroup
import app.camera.SizedFutureSurface
import app.camera.UseCaseClassifier
import app.camera.UseCaseType
import app.crash.CrashReporter
import asyncutil.CompletedFutures
import camera2.ProducerCallback
import camera2.RequestCompletion
import camera2.ZslController
import cameraimpl.CameraRegistry
import capture.CaptureStage
import concurrent.FutureCompleter
import io.flutter.view.TextureRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preview.PreviewOwner
import processing.PendingValue
import processing.SurfaceOutputHandle
import util.DirectExecutors
import util.FutureAdapters

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Records whether it was closed, so a test can see which images the code under test closed.
     */
    class Image : AutoCloseable {
        var closed = false

        override fun close() {
            closed = true
        }
    }

    @Test
    fun imagesAreCountedAndHandedOnDiscardedOrRingBuffered() {
        val seen = ArrayList<AutoCloseable>()
        val tracker = ImageTracker(seen::add)
        val image = Image()
        DispatchAdapter(2, tracker).onImageAvailable { image }
        assertEquals(1, tracker.imageCount)
        assertEquals(listOf(image), seen)
        val stray = Image()
        // Kind 3 with a capture stage is expected to close the image at once rather than keep it.
        DispatchAdapter(3, CaptureStage()).onImageAvailable { stray }
        assertTrue(stray.closed)
        // Ring buffer of capacity 2: of three images only the oldest is expected closed, and the
        // null image after them must neither throw nor evict another.
        val zsl = DispatchAdapter(0, ZslController(2))
        val images = List(3) { Image() }
        for (each in images) zsl.onImageAvailable { each }
        zsl.onImageAvailable { null }
        assertEquals(listOf(true, false, false), images.map { it.closed })
    }

    @Test
    fun shutdownReleasesEachCameraOnceAndSharesOneDeinitFuture() {
        val registry = CameraRegistry()
        val releases = List(2) { FutureCompleter() }
        var releaseCalls = 0
        // Each release returns its own completer and counts the call, so the releases can be
        // finished one at a time.
        releases.forEachIndexed { i, release -> registry.cameras["$i"] = CameraRegistry.Camera { releaseCalls++; release } }
        val onCameraExecutor = ArrayList<Runnable>()
        // Work posted to the camera executor is only collected, so the test decides when it runs.
        val runtime = CameraRuntime(registry, onCameraExecutor::add)
        val first = FutureAdapters.getFuture(DispatchAdapter(0, runtime)) as FutureCompleter
        val second = FutureAdapters.getFuture(DispatchAdapter(0, runtime)) as FutureCompleter
        // Two shutdowns yet only two release calls for two cameras: each camera is released once,
        // not once per shutdown.
        assertEquals(2, releaseCalls)
        assertTrue(runtime.pendingInit.isCancelled)
        assertTrue(registry.cameras.isEmpty())
        releases[0].set(null)
        assertEquals(1, registry.releasingCameras.size)
        assertTrue(onCameraExecutor.isEmpty())
        releases[1].set(null)
        assertTrue(registry.releasingCameras.isEmpty())
        // With both releases done, one task is posted per shutdown, and neither future completes
        // until those tasks run.
        assertEquals(2, onCameraExecutor.size)
        assertFalse(first.isDone)
        onCameraExecutor.forEach(Runnable::run)
        assertTrue(first.isDone && second.isDone)
        // The deinit future is cleared after that, so a later shutdown on the empty registry posts
        // a task at once.
        assertNull(registry.deinitFuture)
        FutureAdapters.getFuture(DispatchAdapter(0, runtime))
        assertEquals(3, onCameraExecutor.size)
    }

    @Test
    fun completersAreKeptForTheirOwnersOrCompletedWithTheAvailability() {
        val registry = CameraRegistry()
        val value = PendingValue()
        val output = SurfaceOutputHandle()
        val request = RequestCompletion()
        val futures = listOf(DispatchAdapter(4, registry), DispatchAdapter(8, value), DispatchAdapter(9, output), DispatchAdapter(1, request))
            .map(FutureAdapters::getFuture)
        // For these four kinds the returned future is the completer each target keeps for itself,
        // in adapter order.
        assertEquals(futures, listOf(registry.deinitCompleter, value.completer, output.closeCompleter, request.completer))
        // The direct executor runs work on the calling thread, so the future already holds
        // availability 3 when getFuture returns.
        val observer = AvailabilityObserver(DirectExecutors.get()).apply { availability = 3 }
        assertEquals(3, (FutureAdapters.getFuture(DispatchAdapter(25, observer)) as FutureCompleter).value)
    }

    @Test
    fun previewSurfacesAreSizedProvidedAndReleasedWhenTheRequestIsDone() {
        val producer = TextureRegistry.TextureProducer()
        val request = PreviewSurfaceRequest(Size(640, 480))
        // Providing the surface is expected to size the producer to 640 by 480 and to give the
        // request the producer's surface.
        DispatchAdapter(PreviewOwner(), producer).provideSurface(request)
        assertEquals(640 to 480, producer.width to producer.height)
        assertSame(request, (producer.callback as ProducerCallback).target)
        assertSame(producer.surface, request.surface)
        producer.release()
        // The surface may be invalidated asynchronously after release, so poll every 10 ms for up
        // to 5 seconds.
        val end = System.currentTimeMillis() + 5000
        while (producer.surface.isValid && System.currentTimeMillis() < end) Thread.sleep(10)
        assertFalse(producer.surface.isValid)

        val own = PreviewSurfaceRequest(Size(320, 240))
        // With kind 0 the reporter makes the surface itself, and it stays valid until the request
        // is closed.
        CrashReporter(0).provideSurface(own)
        assertTrue(own.surface!!.isValid)
        own.close()
        assertFalse(own.surface!!.isValid)
    }

    @Test
    fun useCasesFeatureGroupsFunctionsAndFixedSurfaces() {
        assertEquals(
            listOf(UseCaseType.PREVIEW, UseCaseType.IMAGE_CAPTURE, UseCaseType.VIDEO_CAPTURE, UseCaseType.STREAM_SHARING, UseCaseType.UNDEFINED),
            listOf(Preview(), ImageCapture(), UseCase(true), S.StreamSharing(), UseCase()).map(UseCaseClassifier::classify),
        )
        // The linked set keeps insertion order, so b prints before a.
        assertEquals("ResolvedFeatureGroup(features=[b, a])", ResolvedFeatureGroup(linkedSetOf("b", "a")).toString())
        // Kind 3 returns its input itself, while kind 0 returns one fixed value whatever it is
        // given.
        assertSame("in", CrashReporter(3).apply("in"))
        assertSame(U.NoResult.value, CrashReporter(0).apply("in"))
        val surface = SizedFutureSurface(Size(1, 1), 0)
        assertSame(CompletedFutures.NULL_RESULT, surface.getSurface())
        assertSame(surface.getSurface(), surface.getSurface())
    }
}
