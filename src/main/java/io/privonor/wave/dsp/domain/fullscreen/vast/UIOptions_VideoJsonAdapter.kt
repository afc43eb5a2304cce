/*
 * Reads and writes UIOptions.Video, whose four properties are all optional. No key is required,
 * and an empty object yields a Video with every field null. Each value is parsed by the adapter
 * Moshi returns for its type, and skipButton objects go to the SkipButton adapter. Unknown keys
 * are skipped and for a repeated key the last value wins. Writing names every key in a fixed
 * order.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptions_VideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UIOptions.Video>() {
    /**
     * The index in this list is what selectName returns, and it must match the when branches 0 to
     * 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("installButtonIcon", "installButtonTimeout", "skipButton", "completionType")

    private val installButtonIconAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "installButtonIcon")

    /**
     * The boxed Long adapter turns a JSON null into null instead of an error.
     */
    private val installButtonTimeoutAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "installButtonTimeout")

    private val skipButtonAdapter: JsonAdapter<UIOptions.SkipButton?> = moshi.adapter(UIOptions.SkipButton::class.java, emptySet(),
            "skipButton")

    /**
     * Moshi's enum adapter matches names exactly: "LOOP" maps to LOOP, while "loop" or any unknown
     * string throws instead of becoming null.
     */
    private val completionTypeAdapter: JsonAdapter<UIOptions.Video.CompletionType?> =
            moshi.adapter(UIOptions.Video.CompletionType::class.java, emptySet(), "completionType")

    override fun fromJson(reader: JsonReader): UIOptions.Video {
        reader.beginObject()
        var installButtonIcon: String? = null
        var installButtonTimeout: Long? = null
        var skipButton: UIOptions.SkipButton? = null
        var completionType: UIOptions.Video.CompletionType? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // None of these branches checks for null, since every Video property is nullable.
                0 -> installButtonIcon = installButtonIconAdapter.fromJson(reader)

                1 -> installButtonTimeout = installButtonTimeoutAdapter.fromJson(reader)

                2 -> skipButton = skipButtonAdapter.fromJson(reader)

                3 -> completionType = completionTypeAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return UIOptions.Video(
            installButtonIcon = installButtonIcon,
            installButtonTimeout = installButtonTimeout,
            skipButton = skipButton,
            completionType = completionType
        )
    }

    override fun toJson(writer: JsonWriter, value: UIOptions.Video?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.beginObject()
        // Null values are also passed to the field adapters; when serializeNulls is off the writer
        // leaves those pairs out.
        writer.name("installButtonIcon")
        installButtonIconAdapter.toJson(writer, value.installButtonIcon)
        writer.name("installButtonTimeout")
        installButtonTimeoutAdapter.toJson(writer, value.installButtonTimeout)
        writer.name("skipButton")
        skipButtonAdapter.toJson(writer, value.skipButton)
        writer.name("completionType")
        completionTypeAdapter.toJson(writer, value.completionType)
        writer.endObject()
    }

    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(37, "GeneratedJsonAdapter(UIOptions.Video)")
    }
}
