/*
 * Converts VideoClicks to and from JSON objects with Moshi, reading three known keys and skipping
 * any other. Reading stores each field in a local variable while walking the object, then builds
 * the data class once the object is closed. Because of that order, required lists are checked only
 * after every key has been seen. Writing emits all three keys in a fixed order through the same
 * adapters.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class VideoClicksJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VideoClicks>() {
    /**
     * selectName returns indexes 0, 1 and 2 in this order, and the when branches below depend on
     * it, so reordering these names would assign values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("clickThrough", "clickTrackings", "customClicks")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "clickThrough")
    /**
     * One list adapter serves both clickTrackings and customClicks, since both are List<String>.
     */
    private val stringListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "clickTrackings",
        )

    override fun fromJson(reader: JsonReader): VideoClicks {
        reader.beginObject()
        var clickThrough: String? = null
        var clickTrackings: List<String>? = null
        var customClicks: List<String>? = null
        while (reader.hasNext()) {
            // -1 marks a key that is not in options; both its name and its value are skipped, so
            // unknown keys do not fail parsing. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // clickThrough stays nullable: an explicit JSON null and an absent key both leave
                // it null.
                0 -> clickThrough = stringAdapter.fromJson(reader)

                // An explicit null fails at once with unexpectedNull, while a missing key is
                // caught only after the loop, by missingProperty.
                1 ->
                    clickTrackings =
                        stringListAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "clickTrackings",
                                "clickTrackings",
                                reader,
                            )

                2 ->
                    customClicks =
                        stringListAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "customClicks",
                                "customClicks",
                                reader,
                            )
            }
        }
        reader.endObject()
        return VideoClicks(
            clickThrough = clickThrough,
            clickTrackings =
                clickTrackings
                    ?: throw Util.missingProperty("clickTrackings", "clickTrackings", reader),
            customClicks = customClicks ?: throw Util.missingProperty("customClicks", "customClicks", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: VideoClicks?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("clickThrough")
        stringAdapter.toJson(writer, value.clickThrough)
        writer.name("clickTrackings")
        stringListAdapter.toJson(writer, value.clickTrackings)
        writer.name("customClicks")
        stringListAdapter.toJson(writer, value.customClicks)
        writer.endObject()
    }

    /**
     * 33 is the exact length: 21 prefix characters, 11 for the name and the closing paren.
     */
    override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(")
            append("VideoClicks")
            append(')')
        }
}
