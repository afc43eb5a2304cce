/*
 * Describes a fullscreen ad's interface as a required video part and a required end card, while
 * the fields of Video and SkipButton are optional. @JsonClass makes Moshi use the adapter classes
 * named after each type, and Video and EndCard share the SkipButton type.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UIOptions(
    val video: Video,
    val endCard: EndCard
) {

    @JsonClass(generateAdapter = true)
    data class Video(
        val installButtonIcon: String?,
        val installButtonTimeout: Long?,
        val skipButton: SkipButton?,
        val completionType: CompletionType?
    ) {
        enum class CompletionType {
            SKIP,
            LOOP,
            FREEZE
        }

    }

    @JsonClass(generateAdapter = true)
    data class EndCard(
        val hide: Boolean,
        val skipButton: SkipButton?
    )

    @JsonClass(generateAdapter = true)
    data class SkipButton(
        val type: ButtonType,
        val timeout: Long?
    ) {
        enum class ButtonType {
            FAST_FORWARD,
            SKIP,
            CLOSE
        }
    }
}
