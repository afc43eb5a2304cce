package io.privonor.wave

import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.tcf.TCFModel
import java.util.concurrent.Callable

/**
 * Fetches the consent config from the server for the view model. On failure the error is
 * reported and the view model keeps the consent it had.
 */
internal class TcfConsentRequest(private val viewModel: TcfViewModel) : Callable<PrivonorResults<TCFModel?>> {
    override fun call(): PrivonorResults<TCFModel?> = try {
        val json = String(Http.get(Http.serverUrl("/tcf/config.json")))
        val model = ServiceLocator.moshi.adapter(TCFModel::class.java).fromJson(json)!!
        viewModel.onConsentLoaded(model)
        PrivonorResults.Success(model)
    } catch (e: Exception) {
        ServiceLocator.errorReporter().report("TCF_CONFIG_REQUEST_FAILED", e)
        PrivonorResults.Fail(viewModel.currentConsent(), e)
    }
}
