/*
 * A single-method callback that receives an activity's result code and optional intent.
 */
package callbacks

import results.ResultPayload

fun interface ResultHandler {
    fun invoke(result: ResultPayload)
}
