package io.privonor.wave

import android.os.Looper
import io.privonor.stub.StandInServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/**
 * Starts the server stand-in on a copy of stubs/sample with [files] written over it, and points the
 * SDK at it.
 */
internal fun startStandIn(vararg files: Pair<String, String>): StandInServer {
    val folder = Files.createTempDirectory("stand-in").toFile()
    File("stubs/sample").copyRecursively(folder)
    files.forEach { (path, text) -> File(folder, path).apply { parentFile.mkdirs() }.writeText(text) }
    return StandInServer(folder).start().also { Wave.serverUrl = it.url }
}

internal fun sample(path: String): String = File("stubs/sample", path).readText()

/**
 * Runs the main looper until [condition] holds.
 */
internal fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

internal fun StandInServer.paths(): List<String> = requests().map { it.path }
