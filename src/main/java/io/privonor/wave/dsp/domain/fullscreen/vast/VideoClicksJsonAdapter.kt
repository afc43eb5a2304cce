package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.c2
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0

internal class VideoClicksJsonAdapter(
    joshi: c0,
) : j0<VideoClicks>() {
    /**
     * Indexes 0, 1 and 2 in fromJson follow the order of these names; reordering them means
     * reordering the when branches.
     */
    private val options: p0 = o0.a("clickThrough", "clickTrackings", "customClicks")
    private val stringAdapter: j0<String?> = joshi.a(String::class.java, emptySet(), "clickThrough")
    private val stringListAdapter: j0<List<String>> =
        joshi.a(
            c2.a(List::class.java, String::class.java),
            emptySet(),
            "clickTrackings",
        )

    /**
     * A repeated key overwrites the earlier value, and a later null for either list throws even if
     * an earlier one was valid.
     */
    override fun fromJson(reader: r0): VideoClicks {
        reader.b()
        var clickThrough: String? = null
        var clickTrackings: List<String>? = null
        var customClicks: List<String>? = null
        // Index -1 sets no field, so it cannot count a required list as present.
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                // Unlike the lists, a null here is kept, so clickThrough stays null whether it is
                // absent or null.
                0 -> clickThrough = stringAdapter.fromJson(reader)

                // A null value throws f.b at once, while a list that was never read throws f.a
                // after the loop, so the two cases give different errors.
                1 ->
                    clickTrackings =
                        stringListAdapter.fromJson(reader)
                            ?: throw f.b(
                                "clickTrackings",
                                "clickTrackings",
                                reader,
                            )

                2 ->
                    customClicks =
                        stringListAdapter.fromJson(reader)
                            ?: throw f.b(
                                "customClicks",
                                "customClicks",
                                reader,
                            )
            }
        }
        reader.d()
        return VideoClicks(
            clickThrough = clickThrough,
            clickTrackings =
                clickTrackings
                    ?: throw f.a("clickTrackings", "clickTrackings", reader),
            customClicks = customClicks ?: throw f.a("customClicks", "customClicks", reader),
        )
    }

    override fun toJson(
        writer: b1,
        value: VideoClicks?,
    ) {
        // A null value is rejected rather than written; callers that need nulls must wrap the
        // adapter as the message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three fields are written in declaration order, and clickThrough is handed to its
        // adapter even when null.
        writer.b()
        writer.a("clickThrough")
        stringAdapter.toJson(writer, value.clickThrough)
        writer.a("clickTrackings")
        stringListAdapter.toJson(writer, value.clickTrackings)
        writer.a("customClicks")
        stringListAdapter.toJson(writer, value.customClicks)
        writer.e()
    }

    override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(")
            append("VideoClicks")
            append(')')
        }
}
