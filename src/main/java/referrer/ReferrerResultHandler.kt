package referrer

import channel.ReplyResult

/** Kind 0: sends a value to [result] as its success. */
class ReferrerResultHandler(@JvmField val result: ReplyResult, @JvmField val kind: Int) {
    fun invoke(value: Any?) = result.success(value)
}
