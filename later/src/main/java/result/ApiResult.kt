package result

/**
 * The outcome of a repository request: its data, or the error that stopped it. Some screens name
 * the failure Error, others Failure: Error is the failure as a kind, Failure its one form, so a
 * `when` over Success and either name is complete.
 */
sealed class ApiResult<out T> {

    data class Success<out T>(val data: T) : ApiResult<T>() {
        val value: T get() = data
    }

    sealed class Error<out T> : ApiResult<T>()

    /** [data] is what the request may still hand on (often null), [error] why it failed. */
    data class Failure<out T>(val data: T?, val error: Throwable) : Error<T>() {
        val throwable: Throwable get() = error
    }
}
