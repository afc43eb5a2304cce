package io.privonor.wave

import io.privonor.joshi.Joshi
import io.privonor.wave.util.joshi.ByteStringJsonAdapter
import io.privonor.wave.util.joshi.DateJsonAdapter

/**
 * The SDK's single instances.
 */
internal object ServiceLocator {
    val joshi = Joshi(DateJsonAdapter(), ByteStringJsonAdapter())

    val adStore = AdStore()

    val tracker = AdTracker(adStore)

    val adRepository = AdRepository(adStore)

    lateinit var adListener: AdListener

    private val errorReporter = ErrorReporter()

    fun errorReporter(): ErrorReporter = errorReporter
}
