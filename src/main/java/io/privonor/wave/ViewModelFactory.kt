/*
 * Gives Android's ViewModelProvider the two view models it can build, matching the requested class
 * exactly. The unchecked cast holds because each branch builds that very class, and any other
 * class throws.
 */
package io.privonor.wave

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the consent screen's view model, and the ad screen's from its [inputData].
 */
internal class ViewModelFactory(
    private val application: Context,
    private val inputData: Bundle = Bundle()
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        TcfViewModel::class.java -> TcfViewModel(application)
        AdViewModel::class.java -> AdViewModel(inputData)
        else -> throw IllegalArgumentException("Unknown view model: ${modelClass.name}")
    } as T
}
