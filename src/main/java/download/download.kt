package download

import java.io.File
import java.net.URL

/** Gets a file once it is there. */
interface CompleterListener {
    fun loadRulesFile(file: File)
}

/** Fetches [url] into [file] on the SDK executor, then hands the file to [listener]; a failed fetch hands on nothing. */
class RulesDownloader(private val url: String, private val file: File, private val listener: CompleterListener) {
    fun execute() = sdk.SdkSettings.executor.execute {
        try {
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            file.delete()
            return@execute
        }
        listener.loadRulesFile(file)
    }
}
