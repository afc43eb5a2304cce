package io.privonor.wave

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain HTTP for the SDK's network work; callers run it off the main thread.
 */
internal object Http {
    fun serverUrl(path: String): String =
        (Wave.serverUrl ?: throw IllegalStateException("Wave.serverUrl is not set")).trimEnd('/') + path

    fun get(url: String): ByteArray = send(url, null)

    fun post(url: String, json: String) {
        send(url, json)
    }

    fun download(url: String, file: File): File {
        file.writeBytes(get(url))
        return file
    }

    private fun send(url: String, json: String?): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (json != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(json.toByteArray()) }
            }
            if (connection.responseCode !in 200..299) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }
}
