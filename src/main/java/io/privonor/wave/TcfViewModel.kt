package io.privonor.wave

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.privonor.wave.tcf.TCFModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The consent being chosen: the stored one until a fresh one arrives from the server.
 */
internal class TcfViewModel(context: Context) : ViewModel() {
    val storage = TcfStorage(context.applicationContext)

    @Volatile
    private var consent: TCFModel? = storage.load()

    /**
     * The consent screen's description; its links go to [urlToOpen].
     */
    val description = MutableLiveData<Spanned>()

    val urlToOpen = MutableLiveData<String?>()

    val layer2Opened = AtomicBoolean(false)

    init {
        consent?.let { descriptionOf(it) }?.let { description.value = it }
    }

    fun currentConsent(): TCFModel? = consent

    /**
     * Takes the consent that the server sent; may be called off the main thread.
     */
    fun onConsentLoaded(model: TCFModel) {
        consent = model
        descriptionOf(model)?.let { description.postValue(it) }
    }

    fun setAllConsents(enabled: Boolean) {
        val config = consent?.tcfConfig ?: return
        config.gvl.vendors.values.forEach {
            it.enabled = enabled
            it.legIntEnabled = enabled
        }
        config.additionalVendors.values.forEach { it.enabled = enabled }
        config.googleVendors.values.forEach { it.enabled = enabled }
    }

    private fun descriptionOf(model: TCFModel): Spanned? {
        val html = model.tcfConfig?.optInScreenMainDescription ?: return null
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        text.getSpans(0, text.length, URLSpan::class.java).forEach { link ->
            val start = text.getSpanStart(link)
            val end = text.getSpanEnd(link)
            text.removeSpan(link)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    urlToOpen.value = link.url
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
