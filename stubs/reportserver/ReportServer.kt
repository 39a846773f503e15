/*
 * Stand-in for the report server that uploads go to (outside this app): a JDK HttpServer on
 * 127.0.0.1 that records each request's path and body and answers {"success":true}.
 */
package reportserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class ReportServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Each request's path and body, in the order they came. */
    val received = CopyOnWriteArrayList<Pair<String, String>>()

    /** The base address to set as SdkSettings.reportServer. */
    val address: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            received.add(exchange.requestURI.path to exchange.requestBody.readBytes().decodeToString())
            val answer = """{"success":true}""".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
