/*
 * Reads and writes UIOptions as a JSON object with the keys video and endCard, and hands each
 * value to the adapter Moshi returns for Video or EndCard. Keys may come in any order and unknown
 * keys are skipped. A JSON null or a missing key for either part throws, because both constructor
 * parameters are non-null. Writing names both keys in a fixed order.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UIOptions>() {
    /**
     * The position in this list is the index selectName returns, so the when branches 0 and 1 must
     * stay in step with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("video", "endCard")

    private val videoAdapter: JsonAdapter<UIOptions.Video> = moshi.adapter(UIOptions.Video::class.java, emptySet(), "video")

    private val endCardAdapter: JsonAdapter<UIOptions.EndCard> = moshi.adapter(UIOptions.EndCard::class.java, emptySet(), "endCard")

    override fun fromJson(reader: JsonReader): UIOptions {
        reader.beginObject()
        var video: UIOptions.Video? = null
        var endCard: UIOptions.EndCard? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit null fails at once and reports the key and path; for a repeated key
                // the later value overwrites the earlier one.
                0 -> video = videoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("video", "video", reader)

                1 -> endCard = endCardAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endCard", "endCard", reader)
            }
        }
        reader.endObject()
        return UIOptions(
            video = video ?: throw Util.missingProperty("video", "video", reader),
            endCard = endCard ?: throw Util.missingProperty("endCard", "endCard", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UIOptions?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.beginObject()
        writer.name("video")
        videoAdapter.toJson(writer, value.video)
        writer.name("endCard")
        endCardAdapter.toJson(writer, value.endCard)
        writer.endObject()
    }

    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(31, "GeneratedJsonAdapter(UIOptions)")
    }
}
