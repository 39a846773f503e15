package com.wificonnect.master

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import app.callbacks.DispatchAdapter
import plugin.CallHandler

/** The app's start: it makes the method-channel handler that the host (the Flutter engine) calls. */
class MainActivity : Activity() {
    lateinit var methodCallHandler: CallHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        methodCallHandler = DispatchAdapter(12, this)
    }

    /** The first row that the Facebook app's install-referrer provider holds for [appId], by column; null when it has none. */
    fun facebookInstallReferrer(appId: String): Map<String, String?>? =
        contentResolver.query(
            Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/$appId"),
            arrayOf("install_referrer", "is_ct", "actual_timestamp"), null, null, null,
        )?.use { cursor ->
            if (cursor.moveToFirst()) cursor.columnNames.associateWith { cursor.getString(cursor.getColumnIndexOrThrow(it)) } else null
        }
}
