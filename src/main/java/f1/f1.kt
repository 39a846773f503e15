package f1

import android.os.AsyncTask

/** Requests sent together. */
class RequestBatch(@JvmField val requests: List<Any?>)

/** Sends each request of [batch] in turn, off the main thread. */
class BatchUpload(private val batch: RequestBatch) : AsyncTask<Void, Void, Unit>() {
    override fun doInBackground(vararg params: Void?) {
        for (request in batch.requests) (request as R2.PostRequest).send()
    }
}
