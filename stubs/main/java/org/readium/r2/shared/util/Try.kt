// Stand-in for the Readium toolkit's Try (org.readium.r2.shared.util).
package org.readium.r2.shared.util

/** The result of an operation: a success value of type [S] or a failure of type [F]. */
sealed class Try<S, F : Throwable> {

    class Success<S, F : Throwable>(val value: S) : Try<S, F>()

    class Failure<S, F : Throwable>(val exception: F) : Try<S, F>()

    val isSuccess: Boolean get() = this is Success

    fun exceptionOrNull(): F? = (this as? Failure)?.exception

    fun getOrThrow(): S = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    inline fun getOrElse(onFailure: (F) -> S): S = when (this) {
        is Success -> value
        is Failure -> onFailure(exception)
    }

    inline fun onSuccess(action: (S) -> Unit): Try<S, F> {
        if (this is Success) action(value)
        return this
    }

    inline fun onFailure(action: (F) -> Unit): Try<S, F> {
        if (this is Failure) action(exception)
        return this
    }
}
