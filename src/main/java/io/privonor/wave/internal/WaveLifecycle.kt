package io.privonor.wave.internal

import io.privonor.wave.internal.init.WaveInitializationStage
import io.privonor.wave.util.DeferredCallbacks
import io.privonor.wave.util.StageLifecycle
import io.privonor.wave.util.StartupGate

/**
 * Holds three separate gates, each of which runs callbacks at once or defers them until it is
 * ready.
 */
internal class WaveLifecycle {
    private val actionQueue = DeferredCallbacks<(Any?) -> Unit>()

    // Runs the action at once with the ready value, otherwise keeps it until the queue is ready.
    fun onReady(action: Any?.() -> Unit) {
        val queue = actionQueue
        if (queue.isReady) {
            action(queue.value)
        } else {
            queue.callbacks.add(action)
        }
    }

    val stageCallbacks = StageLifecycle(WaveInitializationStage::class)

    // Runs the callback at once when the stages are done, otherwise keeps it for later.
    fun onStageReady(callback: () -> Unit) {
        val completion = stageCallbacks.completion
        if (completion.isDone) {
            callback()
        } else {
            completion.callbacks.add(callback)
        }
    }

    val startupGate = StartupGate()
}
