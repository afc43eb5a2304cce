package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptions_EndCardJsonAdapter(
    joshi: c0
) : j0<UIOptions.EndCard>() {
    private val options: p0 = o0.a("hide", "skipButton")

    private val hideAdapter: j0<Boolean> = joshi.a(Boolean::class.java, emptySet(), "hide")

    private val skipButtonAdapter: j0<UIOptions.SkipButton?> = joshi.a(UIOptions.SkipButton::class.java, emptySet(),
            "skipButton")

    /**
     * hide is required, and a null or absent value throws. A null or absent skipButton just stays
     * null, with no error.
     */
    override fun fromJson(reader: r0): UIOptions.EndCard {
        reader.b()
        // Boolean? rather than Boolean lets an absent hide be told apart from false.
        var hide: Boolean? = null
        var skipButton: UIOptions.SkipButton? = null
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                0 -> hide = hideAdapter.fromJson(reader) ?: throw f.b("hide", "hide", reader)

                1 -> skipButton = skipButtonAdapter.fromJson(reader)
            }
        }
        reader.d()
        return UIOptions.EndCard(
            hide = hide ?: throw f.a("hide", "hide", reader),
            skipButton = skipButton
        )
    }

    override fun toJson(writer: b1, value: UIOptions.EndCard?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.b()
        writer.a("hide")
        hideAdapter.toJson(writer, value.hide)
        writer.a("skipButton")
        skipButtonAdapter.toJson(writer, value.skipButton)
        writer.e()
    }

    /**
     * 39 is the length of the name string that follows.
     */
    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(39, "GeneratedJsonAdapter(UIOptions.EndCard)", "toString(...)")
    }
}
