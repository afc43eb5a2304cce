/*
 * Reads and writes UIOptions.EndCard as a JSON object with a required hide flag and an optional
 * skipButton. hide goes through Moshi's Boolean adapter and skipButton through the adapter Moshi
 * returns for SkipButton, so nested button objects are parsed there. Unknown keys are skipped and
 * keys may come in any order.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptions_EndCardJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UIOptions.EndCard>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hide", "skipButton")

    private val hideAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hide")

    private val skipButtonAdapter: JsonAdapter<UIOptions.SkipButton?> = moshi.adapter(UIOptions.SkipButton::class.java, emptySet(),
            "skipButton")

    override fun fromJson(reader: JsonReader): UIOptions.EndCard {
        reader.beginObject()
        // Kept nullable so the code after the loop can tell a missing hide from false.
        var hide: Boolean? = null
        var skipButton: UIOptions.SkipButton? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> hide = hideAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hide", "hide", reader)

                // No null check here: a JSON null, or a repeated key whose last value is null,
                // leaves skipButton null.
                1 -> skipButton = skipButtonAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return UIOptions.EndCard(
            hide = hide ?: throw Util.missingProperty("hide", "hide", reader),
            skipButton = skipButton
        )
    }

    override fun toJson(writer: JsonWriter, value: UIOptions.EndCard?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.beginObject()
        writer.name("hide")
        hideAdapter.toJson(writer, value.hide)
        // When the writer's serializeNulls is off, a null skipButton drops this name and nothing
        // is written for it.
        writer.name("skipButton")
        skipButtonAdapter.toJson(writer, value.skipButton)
        writer.endObject()
    }

    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(39, "GeneratedJsonAdapter(UIOptions.EndCard)")
    }
}
