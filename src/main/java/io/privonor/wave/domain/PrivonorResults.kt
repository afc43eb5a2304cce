/*
 * Wraps an outcome as Success with a result, or Fail with a result and its exception.
 */
package io.privonor.wave.domain

sealed class PrivonorResults<out T> {

    class Success<T>(val result: T) : PrivonorResults<T>()

    class Fail<T>(val result: T, val exception: Exception) : PrivonorResults<T>()
}
