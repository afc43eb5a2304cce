package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.k0

@k0
data class UIOptions(
    val video: Video,
    val endCard: EndCard
) {

    @k0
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

    @k0
    data class EndCard(
        val hide: Boolean,
        val skipButton: SkipButton?
    )

    /**
     * SkipButton is shared by Video and EndCard: type is always set, while timeout may be null.
     */
    @k0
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
