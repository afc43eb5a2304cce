package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.AdapterToStringHelper

class UIOptionsJsonAdapter(
    joshi: c0
) : j0<UIOptions>() {
    private val options: p0 = o0.a("video", "endCard")

    private val videoAdapter: j0<UIOptions.Video> = joshi.a(UIOptions.Video::class.java, emptySet(), "video")

    private val endCardAdapter: j0<UIOptions.EndCard> = joshi.a(UIOptions.EndCard::class.java, emptySet(), "endCard")

    /**
     * Both video and endCard are required. A null value throws inside the loop, and a key that
     * never appears throws after it, so no half-filled UIOptions is returned.
     */
    override fun fromJson(reader: r0): UIOptions {
        reader.b()
        var video: UIOptions.Video? = null
        var endCard: UIOptions.EndCard? = null
        while (reader.f()) {
            // Branch numbers follow the order of names in options, so reordering that list means
            // reordering these branches.
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                0 -> video = videoAdapter.fromJson(reader) ?: throw f.b("video", "video", reader)

                1 -> endCard = endCardAdapter.fromJson(reader) ?: throw f.b("endCard", "endCard", reader)
            }
        }
        reader.d()
        return UIOptions(
            video = video ?: throw f.a("video", "video", reader),
            endCard = endCard ?: throw f.a("endCard", "endCard", reader)
        )
    }

    override fun toJson(writer: b1, value: UIOptions?) {
        if (value == null) {
            throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
        }
        writer.b()
        writer.a("video")
        videoAdapter.toJson(writer, value.video)
        writer.a("endCard")
        endCardAdapter.toJson(writer, value.endCard)
        writer.e()
    }

    /**
     * 31 is the length of the name string that follows.
     */
    override fun toString(): String {
        return AdapterToStringHelper.toStringOf(31, "GeneratedJsonAdapter(UIOptions)", "toString(...)")
    }
}
