package app

import com.wificonnect.master.MainActivity
import facebookapp.InstallReferrerProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.ChannelCall

/**
 * Does the host's part: starts MainActivity, sends it each method call of -Dcalls (a method name,
 * then its key=value arguments) and prints each reply. -Dreferrer is the install referrer that the
 * Play Store and Facebook app stand-ins answer with.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val referrer = System.getProperty("referrer", "utm_source=example")
        installPlayStore(activity.application, referrer)
        installFacebookApp()
        val calls = ArrayList<Pair<String, HashMap<String, String>>>()
        for (word in System.getProperty("calls", "").split(' ').filter(String::isNotEmpty)) {
            if ('=' in word) calls.last().second[word.substringBefore('=')] = word.substringAfter('=') else calls.add(word to HashMap())
        }
        for ((method, arguments) in calls) {
            arguments["facebookAppId"]?.let { InstallReferrerProvider.referrers[it] = referrer }
            val reply = Reply()
            activity.methodCallHandler.onMethodCall(ChannelCall(method, arguments), reply)
            println("$method $arguments -> ${reply.await()}")
        }
    }
}
