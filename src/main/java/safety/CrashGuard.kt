package safety

import instrument.ReportData
import java.util.Collections

/**
 * Once CrashShield is on ([active]), a class whose code threw is kept out of action and the throwable is
 * recorded as a crash-shield report.
 */
object CrashGuard {
    @Volatile
    @JvmField
    var active = false
    private val disabled = Collections.synchronizedSet(HashSet<Class<*>>())

    @JvmStatic
    fun isDisabled(type: Class<*>): Boolean = type in disabled

    @JvmStatic
    fun handle(throwable: Throwable, type: Class<*>) {
        if (!active) return
        disabled.add(type)
        runCatching { ReportData.of("crash_shield", throwable).save() }
    }
}
