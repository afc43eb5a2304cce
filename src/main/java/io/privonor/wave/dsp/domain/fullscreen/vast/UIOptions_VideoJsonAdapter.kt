package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptions_VideoJsonAdapter(
    joshi: c0
) : j0<UIOptions.Video>() {
    /**
     * Branches 0 to 3 follow this list's order, and toJson writes the same four names.
     */
    private val options: p0 = o0.a("installButtonIcon", "installButtonTimeout", "skipButton", "completionType")

    private val installButtonIconAdapter: j0<String?> = joshi.a(String::class.java, emptySet(), "installButtonIcon")

    /**
     * javaObjectType keeps the timeout nullable, as a primitive long could not be.
     */
    private val installButtonTimeoutAdapter: j0<Long?> = joshi.a(Long::class.javaObjectType, emptySet(),
            "installButtonTimeout")

    private val skipButtonAdapter: j0<UIOptions.SkipButton?> = joshi.a(UIOptions.SkipButton::class.java, emptySet(),
            "skipButton")

    private val completionTypeAdapter: j0<UIOptions.Video.CompletionType?> =
            joshi.a(UIOptions.Video.CompletionType::class.java, emptySet(), "completionType")

    /**
     * Every field is optional. None of the four branches throws, and a key that never appears
     * leaves its field null. When a key appears twice, the later value overwrites the earlier one,
     * as in the other adapters here.
     */
    override fun fromJson(reader: r0): UIOptions.Video {
        reader.b()
        var installButtonIcon: String? = null
        var installButtonTimeout: Long? = null
        var skipButton: UIOptions.SkipButton? = null
        var completionType: UIOptions.Video.CompletionType? = null
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                0 -> installButtonIcon = installButtonIconAdapter.fromJson(reader)

                1 -> installButtonTimeout = installButtonTimeoutAdapter.fromJson(reader)

                2 -> skipButton = skipButtonAdapter.fromJson(reader)

                3 -> completionType = completionTypeAdapter.fromJson(reader)
            }
        }
        reader.d()
        return UIOptions.Video(
            installButtonIcon = installButtonIcon,
            installButtonTimeout = installButtonTimeout,
            skipButton = skipButton,
            completionType = completionType
        )
    }

    override fun toJson(writer: b1, value: UIOptions.Video?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.b()
        writer.a("installButtonIcon")
        installButtonIconAdapter.toJson(writer, value.installButtonIcon)
        writer.a("installButtonTimeout")
        installButtonTimeoutAdapter.toJson(writer, value.installButtonTimeout)
        writer.a("skipButton")
        skipButtonAdapter.toJson(writer, value.skipButton)
        writer.a("completionType")
        completionTypeAdapter.toJson(writer, value.completionType)
        writer.e()
    }

    /**
     * 37 is the length of the name string that follows.
     */
    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(37, "GeneratedJsonAdapter(UIOptions.Video)", "toString(...)")
    }
}
