package f1

import android.os.AsyncTask

object D_2 {
    /** The log tag of report uploads. */
    @JvmField
    val j = "InstrumentUpload"
}

/** Requests sent together. */
class F_2(@JvmField val requests: List<Any?>)

/** Sends each request of [batch] in turn, off the main thread. */
class E_2(private val batch: F_2) : AsyncTask<Void, Void, Unit>() {
    override fun doInBackground(vararg params: Void?) {
        for (request in batch.requests) (request as R2.a_2).send()
    }
}
