package platform

import android.view.View

object ArgumentChecks {
    @JvmStatic
    fun notEmpty(value: String, name: String) = require(value.isNotEmpty()) { "Argument '$name' cannot be null or empty" }
}

/** Tells whether a view is one that it looks for. */
interface PlatformChannelListener {
    fun matchesAnyClass(view: View): Boolean
}
