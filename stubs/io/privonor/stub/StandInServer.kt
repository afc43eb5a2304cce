/*
 * Stand-in for the SDK's server (consent config, ads, media, tracking, events), which can't be
 * had: a small HTTP server on 127.0.0.1 that serves the files of a folder and records each request
 * it gets. In the JSON files it serves, {server} stands for its own address.
 */
package io.privonor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class StandInServer(
    private val folder: File,
    port: Int = 0,
    private val onRequest: (Request) -> Unit = {}
) {
    data class Request(val method: String, val path: String, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    private val requests = CopyOnWriteArrayList<Request>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun requests(): List<Request> = requests.toList()

    fun start(): StandInServer {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val request = Request(
            exchange.requestMethod,
            exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""),
            exchange.requestBody.readBytes().decodeToString()
        )
        requests += request
        onRequest(request)
        val file = File(folder, exchange.requestURI.path).canonicalFile
        if (exchange.requestMethod != "GET" || !file.isFile || !file.path.startsWith(folder.canonicalPath + File.separator)) {
            exchange.sendResponseHeaders(if (exchange.requestMethod == "GET") 404 else 204, -1)
            return
        }
        val body = if (file.extension == "json") file.readText().replace("{server}", url).toByteArray() else file.readBytes()
        exchange.responseHeaders.add("Content-Type", if (file.extension == "json") "application/json" else "application/octet-stream")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}

/**
 * Arguments: the port (0 for any free one) and the folder to serve.
 */
fun main(args: Array<String>) {
    val server = StandInServer(File(args[1]), args[0].toInt()) { println("${it.method} ${it.path} ${it.body}") }.start()
    println("Serving ${File(args[1]).absolutePath} at ${server.url}")
}
