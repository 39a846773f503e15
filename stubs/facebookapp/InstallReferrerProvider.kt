/*
 * Stand-in for the Facebook app's install-referrer content provider (another app, not here): it
 * answers a query for an app id with the referrer that a run gave it for that id.
 */
package facebookapp

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.util.concurrent.ConcurrentHashMap

class InstallReferrerProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? {
        val referrer = referrers[uri.lastPathSegment] ?: return null
        return MatrixCursor(arrayOf("install_referrer", "is_ct", "actual_timestamp")).apply {
            addRow(arrayOf<Any>(referrer, 0, System.currentTimeMillis() / 1000))
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** The referrer for each app id. */
        @JvmField
        val referrers = ConcurrentHashMap<String, String>()
    }
}
