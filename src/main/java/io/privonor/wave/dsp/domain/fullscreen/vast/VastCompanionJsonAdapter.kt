/*
 * Converts VastCompanion to and from a JSON object keyed by its eight property names. The String
 * fields share one nullable String adapter, and trackingEvents uses a string-to-string map
 * adapter. While reading, a bitmask records which keys appeared. If every key was present the
 * ordinary constructor is called; otherwise Kotlin's default-arguments constructor is called
 * through reflection so absent properties take their declared defaults. Writing names all eight
 * keys in declaration order.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.privonor.wave.ad.AdapterToStringHelper

import java.lang.reflect.Constructor

class VastCompanionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VastCompanion>() {
    /**
     * The order fixes the selectName index and therefore the mask bit each branch clears: index n
     * clears bit 2^n, so clickTracking at index 7 clears 128.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "staticResource", "staticMimeType", "htmlResource", "trackingEvents", "clickThrough", "iframeResource",
        "staticResourceFilePath", "clickTracking"
    )

    /**
     * Shared by all seven String fields; the "staticResource" argument is only the field name
     * Moshi reports if looking up the adapter fails.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "staticResource")

    private val trackingEventsAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(
        Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java),
        emptySet(), "trackingEvents"
    )

    /**
     * Filled on the first read that needs defaults so the reflective lookup is not repeated;
     * Volatile makes the stored reference visible to other threads, and threads that race may each
     * look it up once.
     */
    @Volatile
    private var constructorCache: Constructor<VastCompanion>? = null

    override fun fromJson(reader: JsonReader): VastCompanion {
        reader.beginObject()
        // -1 has all bits set; a repeated key clears the same bit again with no further effect.
        var mask = -1
        var staticResource: String? = null
        var staticMimeType: String? = null
        var htmlResource: String? = null
        var trackingEvents: Map<String, String>? = null
        var clickThrough: String? = null
        // This holds the value of the "iframeResource" key and is passed as the iframeResource
        // parameter.
        var iframeResourceFilePath: String? = null
        var staticResourceFilePath: String? = null
        var clickTracking: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    staticResource = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    staticMimeType = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    htmlResource = stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    // Unlike the String fields, an explicit null throws here, so trackingEvents is
                    // non-null whenever bit 8 is cleared.
                    trackingEvents = trackingEventsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackingEvents",
                            "trackingEvents", reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    clickThrough = stringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    iframeResourceFilePath = stringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    staticResourceFilePath = stringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    clickTracking = stringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
            }
        }
        reader.endObject()
        // A bit still set in mask marks a property missing from the JSON; those get their defaults
        // through the synthetic default-arguments constructor.
        return if (mask == 0xffffff00.toInt()) {
            VastCompanion(
                staticResource = staticResource,
                staticMimeType = staticMimeType,
                htmlResource = htmlResource,
                trackingEvents = trackingEvents!!,
                clickThrough = clickThrough,
                iframeResource = iframeResourceFilePath,
                staticResourceFilePath = staticResourceFilePath,
                clickTracking = clickTracking,
            )
        } else {
            // The parameter types must list the eight properties in declaration order, followed by
            // the Int mask and the marker; changing the properties without updating this list
            // makes getDeclaredConstructor throw NoSuchMethodException.
            val localConstructor = constructorCache
                ?: VastCompanion::class.java.getDeclaredConstructor(
                    *arrayOf<Class<*>>(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        MutableMap::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType!!,
                        Util.DEFAULT_CONSTRUCTOR_MARKER!!
                    )
                ).also { this.constructorCache = it }
            // The constructor ignores every argument whose bit is still set, so the nulls passed
            // for absent properties, trackingEvents included, are replaced by the defaults.
            localConstructor.newInstance(
                staticResource,
                staticMimeType,
                htmlResource,
                trackingEvents,
                clickThrough,
                iframeResourceFilePath,
                staticResourceFilePath,
                clickTracking,
                mask, /* DefaultConstructorMarker */null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: VastCompanion?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.beginObject()
        // When serializeNulls is off, JsonWriter drops the name of each null field written below,
        // so those keys are missing from the output.
        writer.name("staticResource")
        stringAdapter.toJson(writer, value.staticResource)
        writer.name("staticMimeType")
        stringAdapter.toJson(writer, value.staticMimeType)
        writer.name("htmlResource")
        stringAdapter.toJson(writer, value.htmlResource)
        writer.name("trackingEvents")
        trackingEventsAdapter.toJson(writer, value.trackingEvents)
        writer.name("clickThrough")
        stringAdapter.toJson(writer, value.clickThrough)
        writer.name("iframeResource")
        stringAdapter.toJson(writer, value.iframeResource)
        writer.name("staticResourceFilePath")
        stringAdapter.toJson(writer, value.staticResourceFilePath)
        writer.name("clickTracking")
        stringAdapter.toJson(writer, value.clickTracking)
        writer.endObject()
    }

    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(35, "GeneratedJsonAdapter(VastCompanion)")
    }
}
