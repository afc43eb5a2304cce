package io.privonor.wave

import android.content.Context
import io.privonor.wave.api.config.service.v1.TCF
import io.privonor.wave.tcf.TCFModel
import java.util.Date

/**
 * The stored consent: the TCFModel as JSON in SharedPreferences.
 */
internal class TcfStorage(context: Context) {
    private val preferences = context.getSharedPreferences("io.privonor.wave.tcf", Context.MODE_PRIVATE)

    private val adapter = ServiceLocator.moshi.adapter(TCFModel::class.java)

    fun load(): TCFModel? = preferences.getString(KEY_CONSENT, null)?.let { adapter.fromJson(it) }

    /**
     * Stores the consent, stamped with now and the consent screen it was given on.
     */
    fun save(consent: TCFModel?, consentScreen: Int) {
        consent ?: return
        val stamped = consent.copy(tcf = TCF(savedAt = Date(), consentScreen = consentScreen))
        preferences.edit().putString(KEY_CONSENT, adapter.toJson(stamped)).apply()
    }

    private companion object {
        const val KEY_CONSENT = "consent"
    }
}
