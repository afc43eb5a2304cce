package io.privonor.wave

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.privonor.wave.tcf.TCFModel
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

object PrivonorUtils {
    private const val CONSENT_LIFETIME_DAYS = 390L

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * True when there is no saved consent, or it was saved more than 390 days ago.
     */
    fun isExpired(consent: TCFModel?): Boolean {
        val savedAt = consent?.tcf?.savedAt ?: return true
        return Date().time - savedAt.time > TimeUnit.DAYS.toMillis(CONSENT_LIFETIME_DAYS)
    }

    /**
     * Runs the request off the main thread.
     */
    fun <T> launch(request: Callable<T>): Future<T> = executor.submit(request)
}
