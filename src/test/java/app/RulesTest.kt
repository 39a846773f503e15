/*
 * Robolectric tests of loading a weights file and rules for model tasks through
 * DispatchAdapter.loadRulesFile. Each test waits on the SDK executor, then checks each task's
 * rules and the model built from the file.
 */
package app

import app.callbacks.DispatchAdapter
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ExecutorService
import ml.ModelStore
import ml.ModelTask
import ml.WeightedModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import safety.CrashGuard
import sdk.SdkSettings

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun setUp() = SdkSettings.initialize(RuntimeEnvironment.getApplication())

    /** A weights file: header length, JSON of key to shape, then the floats. */
    private fun weights(json: String, vararg floats: Float): File {
        // The header length is written little endian, so {"a":[1]} with one float gives 4 + 9 + 4
        // = 17 bytes.
        val header = json.toByteArray()
        val buffer = ByteBuffer.allocate(4 + header.size + 4 * floats.size).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(header.size).put(header)
        floats.forEach { buffer.putFloat(it) }
        return File.createTempFile("weights", null).apply { writeBytes(buffer.array()) }
    }

    private fun load(weights: File, vararg tasks: ModelTask) {
        DispatchAdapter(0, arrayListOf(*tasks)).loadRulesFile(weights)
        (SdkSettings.executor as ExecutorService).submit {}.get()
    }

    @Test
    fun weightsBuildTheModelAndEachTaskGetsItsLocalOrDownloadedRules() {
        File(ModelStore.rulesDirectory(), "local_1_rule").writeText("local rules")
        val source = File.createTempFile("rules", null).apply { writeText("downloaded rules") }
        // Task local finds local_1_rule already written, while task remote downloads its URL and
        // is expected to save the text as remote_2_rule.
        val local = ModelTask("local", 1, source.toURI().toString())
        val remote = ModelTask("remote", 2, source.toURI().toString())
        // Renames are shared static state, so they are cleared in finally even if loading fails.
        WeightedModel.keyRenames["a"] = "alpha"
        try {
            load(weights("""{"b":[2],"a":[1,2]}""", 1f, 2f, 3f, 4f), local, remote)
        } finally {
            WeightedModel.keyRenames.clear()
        }
        assertEquals("local rules", local.rules)
        assertEquals("downloaded rules", remote.rules)
        assertEquals("downloaded rules", File(ModelStore.rulesDirectory(), "remote_2_rule").readText())
        val model = local.model!!
        assertSame(model, remote.model)
        assertEquals(setOf("alpha", "b"), model.weights.keys)
        // Shapes [1,2] and [2] each take two floats. The test expects a's floats first even though
        // b comes first in the header, so alpha gets 1 and 2 and b gets 3 and 4.
        assertArrayEquals(floatArrayOf(1f, 2f), model.weights["alpha"]!!.data, 0f)
        assertArrayEquals(floatArrayOf(3f, 4f), model.weights["b"]!!.data, 0f)
    }

    @Test
    fun aShortFileBadJsonATensorPastTheEndOrARenameToNullLoadsNoModel() {
        val task = ModelTask("task", 1, null)
        // Each of these must load no model: two bytes are too few for the length, the header is
        // not JSON, and shape [3] asks for three floats where only two follow.
        load(File.createTempFile("weights", null).apply { writeBytes(byteArrayOf(1, 0)) }, task)
        load(weights("{oops", 1f), task)
        load(weights("""{"a":[3]}""", 1f, 2f), task)
        // Putting null needs the map cast to a nullable value type; a key renamed to null must
        // also load nothing.
        @Suppress("UNCHECKED_CAST")
        (WeightedModel.keyRenames as MutableMap<String, String?>)["a"] = null
        try {
            load(weights("""{"a":[1]}""", 1f), task)
        } finally {
            WeightedModel.keyRenames.clear()
        }
        assertNull(task.model)
        // A well-formed file still loads afterwards.
        load(weights("""{"a":[1]}""", 1f), task)
        assertEquals(1f, task.model!!.weights["a"]!!.data[0])
    }

    @Test
    fun aRenameTableOutOfActionKeepsTheStoredNames() {
        val task = ModelTask("task", 1, null)
        // The disabled set is private, so it is reached by reflection to take WeightedModel out
        // again and spare later tests.
        val disabled = CrashGuard::class.java.getDeclaredField("disabled").apply { isAccessible = true }
        CrashGuard.active = true
        // With WeightedModel disabled, the renames are expected to be ignored, so the key a is
        // kept.
        CrashGuard.handle(RuntimeException(), WeightedModel::class.java)
        WeightedModel.keyRenames["a"] = "alpha"
        try {
            load(weights("""{"a":[1]}""", 1f), task)
        } finally {
            WeightedModel.keyRenames.clear()
            (disabled.get(null) as MutableSet<*>).remove(WeightedModel::class.java)
        }
        assertEquals(setOf("a"), task.model!!.weights.keys)
    }
}
