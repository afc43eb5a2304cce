/*
 * Builds an adapter's name string with its capacity preset to length.
 */
package io.privonor.wave.ad

/**
 * Names a generated JSON adapter in its toString().
 */
object AdapterToStringHelper {
    fun toStringOf(length: Int, name: String): String = StringBuilder(length).append(name).toString()
}
