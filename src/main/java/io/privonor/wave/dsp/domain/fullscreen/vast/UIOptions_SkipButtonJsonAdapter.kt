/*
 * Reads and writes UIOptions.SkipButton with a required type and an optional timeout. Moshi's enum
 * adapter parses type by matching constant names such as CLOSE and fails on any other string. A
 * JSON null or a missing type then throws here. Unknown keys are skipped.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptions_SkipButtonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UIOptions.SkipButton>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "timeout")

    private val typeAdapter: JsonAdapter<UIOptions.SkipButton.ButtonType> = moshi.adapter(UIOptions.SkipButton.ButtonType::class.java,
            emptySet(), "type")

    /**
     * javaObjectType asks for the boxed Long adapter, which accepts JSON null; the primitive long
     * adapter would reject it.
     */
    private val timeoutAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "timeout")

    override fun fromJson(reader: JsonReader): UIOptions.SkipButton {
        reader.beginObject()
        var type: UIOptions.SkipButton.ButtonType? = null
        var timeout: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // Fails as soon as the value is null and reports type along with the reader's
                // current path.
                0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)

                // timeout stays null when the key is absent or null; no default number is applied.
                1 -> timeout = timeoutAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return UIOptions.SkipButton(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            timeout = timeout
        )
    }

    override fun toJson(writer: JsonWriter, value: UIOptions.SkipButton?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.name("timeout")
        timeoutAdapter.toJson(writer, value.timeout)
        writer.endObject()
    }

    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(42, "GeneratedJsonAdapter(UIOptions.SkipButton)")
    }
}
