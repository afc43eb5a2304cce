package io.privonor.wave

/**
 * What the ad screen tracks: [TrackingEvent]s go to their URLs, the others to the server's events
 * path.
 */
sealed interface WaveEvent

/**
 * A VAST tracking event; with no [urls] it goes to the current ad's tracking URLs for [name].
 */
data class TrackingEvent(val name: String, val urls: List<String> = emptyList()) : WaveEvent

data class CreativeTypeEvent(val type: String) : WaveEvent

data class UserActionEvent(val action: String, val data: Map<String, String>, val urls: List<String>) : WaveEvent

object WaveEvents {
    object Creative {
        object Media {
            object Type {
                const val VIDEO = "VIDEO"
                const val RICH_MEDIA = "RICH_MEDIA"
            }
        }
    }
}
