package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptions_SkipButtonJsonAdapter(
    joshi: c0
) : j0<UIOptions.SkipButton>() {
    private val options: p0 = o0.a("type", "timeout")

    private val typeAdapter: j0<UIOptions.SkipButton.ButtonType> = joshi.a(UIOptions.SkipButton.ButtonType::class.java,
            emptySet(), "type")

    /**
     * javaObjectType asks for java.lang.Long so the result can be null, since the primitive long
     * class has no null.
     */
    private val timeoutAdapter: j0<Long?> = joshi.a(Long::class.javaObjectType, emptySet(), "timeout")

    /**
     * type is required and throws when null or absent. timeout stays null in both cases.
     */
    override fun fromJson(reader: r0): UIOptions.SkipButton {
        reader.b()
        var type: UIOptions.SkipButton.ButtonType? = null
        var timeout: Long? = null
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                0 -> type = typeAdapter.fromJson(reader) ?: throw f.b("type", "type", reader)

                1 -> timeout = timeoutAdapter.fromJson(reader)
            }
        }
        reader.d()
        return UIOptions.SkipButton(
            type = type ?: throw f.a("type", "type", reader),
            timeout = timeout
        )
    }

    override fun toJson(writer: b1, value: UIOptions.SkipButton?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.b()
        writer.a("type")
        typeAdapter.toJson(writer, value.type)
        writer.a("timeout")
        timeoutAdapter.toJson(writer, value.timeout)
        writer.e()
    }

    override fun toString(): String {
        // 42 is the length of the name string that follows.
        return AdapterToStringHelper.toStringOf(42, "GeneratedJsonAdapter(UIOptions.SkipButton)", "toString(...)")
    }
}
