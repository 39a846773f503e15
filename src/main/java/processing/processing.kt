package processing

import concurrent.FutureCompleter

/** A value still to come; its owner completes [completer]. */
class PendingValue {
    @JvmField
    var completer: FutureCompleter? = null
}

/** A surface output; its owner completes [closeCompleter] once it is closed. */
class SurfaceOutputHandle {
    @JvmField
    var closeCompleter: FutureCompleter? = null
}
