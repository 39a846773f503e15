package app.callbacks

import download.CompleterListener
import java.io.File
import ml.ModelTask
import ml.WeightedModel

/** Something that an event is sent to. */
interface OutputSink {
    fun dispatchEvent(event: Event)
}

class Event(@JvmField val name: String)

interface SimpleCallback {
    fun applyFlag(flag: Boolean)
}

/** Kind 12: gives [target], a model task, the model [extra] and the rules read from the file. */
class RuleCallback(
    @JvmField val target: Any,
    @JvmField val kind: Int,
    @JvmField val extra: Any?,
) : CompleterListener {
    override fun loadRulesFile(file: File) {
        target as ModelTask
        target.rules = if (file.exists()) file.readText() else null
        target.model = extra as WeightedModel
    }
}
