package io.privonor.wave

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.wave.util.moshi.ByteStringJsonAdapter
import io.privonor.wave.util.moshi.DateJsonAdapter

/**
 * The SDK's single instances.
 */
internal object ServiceLocator {
    /**
     * A class annotated JsonClass is read by its own <Name>JsonAdapter; any other Kotlin class
     * (GVLModel, TCF, AdResponse) by moshi-kotlin's reflective factory.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(DateJsonAdapter())
        .add(ByteStringJsonAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    val adStore = AdStore()

    val tracker = AdTracker(adStore)

    val adRepository = AdRepository(adStore)

    lateinit var adListener: AdListener

    private val errorReporter = ErrorReporter()

    fun errorReporter(): ErrorReporter = errorReporter
}
