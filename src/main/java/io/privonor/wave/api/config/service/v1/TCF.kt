package io.privonor.wave.api.config.service.v1

import java.util.Date

/**
 * The consent record: when it was saved and on which consent screen (1 or 2); none yet when null.
 */
data class TCF(
    val savedAt: Date? = null,
    val consentScreen: Int? = null,
)
