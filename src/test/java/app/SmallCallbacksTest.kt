/*
 * Robolectric tests of small DispatchAdapter callbacks. Each checks that a call reaches its target
 * with the expected value.
 */
package app

import android.widget.ImageView
import android.widget.TextView
import app.callbacks.DispatchAdapter
import app.callbacks.Event
import app.callbacks.OutputSink
import app.util.RandomProvider
import callbacks.ResultHandler
import java.util.concurrent.ThreadLocalRandom
import keyevent.KeyEventReply
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import results.ResultPayload
import support.Invoker

@RunWith(RobolectricTestRunner::class)
class SmallCallbacksTest {
    @Test
    fun keyEventRepliesReachTheInnerAdapterAsHandledOrNot() {
        val answers = ArrayList<Boolean>()
        val adapter = DispatchAdapter(0, DispatchAdapter(0, KeyEventReply { answers.add(it) }))
        // The reply is true only when handled is the boolean true; null or a string give false.
        adapter.onKeyEventHandled(JSONObject().put("handled", true))
        adapter.onKeyEventHandled(null)
        adapter.onKeyEventHandled(JSONObject().put("handled", "maybe"))
        assertEquals(listOf(true, false, false), answers)
    }

    @Test
    fun resultsEventsAndInvokerFuturesReachTheirTargets() {
        val received = ArrayList<Any>()
        val payload = ResultPayload(1, null)
        DispatchAdapter(0, ResultHandler { received.add(it) }).handleResult(payload)
        val event = Event("opened")
        DispatchAdapter(0, object : OutputSink {
            override fun dispatchEvent(event: Event) {
                received.add(event)
            }
        }).dispatchEvent(event)
        assertEquals(listOf(payload, event), received)
        val future = J.CompletedFuture("value")
        // The invoker gives the future only for "key", and the adapter's apply must return that
        // same instance.
        assertSame(future, DispatchAdapter(0, Invoker { if (it == "key") future else null }).apply("key"))
    }

    @Test
    fun viewsMatchWhenOfAnyGivenClass() {
        val view = TextView(RuntimeEnvironment.getApplication())
        // A view matches when it is an instance of any listed class, so an empty list matches
        // nothing.
        assertTrue(DispatchAdapter(0, arrayOf<Class<*>>(ImageView::class.java, TextView::class.java)).matchesAnyClass(view))
        assertFalse(DispatchAdapter(0, arrayOf<Class<*>>(ImageView::class.java)).matchesAnyClass(view))
        assertFalse(DispatchAdapter(0, arrayOf<Class<*>>()).matchesAnyClass(view))
    }

    @Test
    fun randomProviderGivesTheCallingThreadsGenerator() {
        // The provider is expected to give the calling thread's ThreadLocalRandom, and nextInt(3)
        // a value from 0 to 2.
        assertSame(ThreadLocalRandom.current(), RandomProvider().platformRandom())
        assertTrue(RandomProvider().nextInt(3) in 0..2)
    }
}
