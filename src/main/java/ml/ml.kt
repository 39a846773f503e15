package ml

import java.io.File
import sdk.SdkSettings

/** A float tensor of [shape]. */
class WeightTensor(@JvmField val shape: IntArray) {
    @JvmField
    val data = FloatArray(shape.fold(1, Int::times))
}

/** A model made of named weight tensors. */
class WeightedModel(@JvmField val weights: Map<String, WeightTensor>) {
    companion object {
        /** Stored weight names that the model knows under another name. */
        @JvmField
        val keyRenames: MutableMap<String, String> = HashMap()
    }
}

/** A task that runs on a model with the rules of its version. */
class ModelTask(@JvmField val name: String, @JvmField val version: Int, @JvmField val ruleUrl: String?) {
    @Volatile
    @JvmField
    var model: WeightedModel? = null

    @Volatile
    @JvmField
    var rules: String? = null
}

object ModelStore {
    @JvmStatic
    fun rulesDirectory(): File = File(SdkSettings.context!!.filesDir, "models").apply { mkdirs() }
}
