package com.alnonix.lmiotappv4.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import repository.getErrorCode
import result.ApiResult

fun <T> MutableSharedFlow<ApiResult<T>>.asRepositoryResultSharedFlow(): SharedFlow<ApiResult<T>> {
    return asSharedFlow()
}

/**
 * 发送失败结果, 可附带默认数据
 */
suspend inline fun <T> MutableSharedFlow<ApiResult<T>>.emitFailure(error: Throwable, defaultObj: T? = null) {
    emit(ApiResult.Failure(defaultObj, error))
}

suspend inline fun <T> MutableSharedFlow<ApiResult<T>>.emitSuccess(success: T) {
    emit(ApiResult.Success(success))
}

fun <T> SharedFlow<ApiResult<T>>.collectResult(
    lifecycle: Lifecycle,
    state: Lifecycle.State = Lifecycle.State.CREATED,
    success: (success: T) -> Unit,
    failure: (failure: ApiResult<T>) -> Unit,
    complete: () -> Unit = {}
) {
    lifecycle.coroutineScope.launch {
        // Collection is cancelled when the lifecycle drops below state and restarts when it
        // returns to that state.
        lifecycle.repeatOnLifecycle(state) {
            collect {
                when (it) {
                    is ApiResult.Failure<T> -> {
                        failure.invoke(it)
                    }
                    is ApiResult.Success<T> -> {
                        success.invoke(it.data)
                    }
                }
                // Runs after every emitted result, success or failure, not once when the flow
                // ends.
                complete()
            }
        }
    }
}

/** The message to show for a failed result: the error's own message, else its kind. */
fun ApiResult<*>.errorMessage(): String = when (this) {
    is ApiResult.Failure -> error.message ?: error.javaClass.simpleName
    is ApiResult.Success -> ""
}

/**
 * Hands the result to [success] (its data, state 0) or to [error] (its message, state the host's
 * errcode as a number, -1 when there is none).
 */
inline operator fun <T> ApiResult<T>.invoke(success: (T, Int) -> Unit, error: (String, Int) -> Unit) = when (this) {
    is ApiResult.Success -> success(data, 0)
    is ApiResult.Failure -> error(errorMessage(), this.error.getErrorCode().toIntOrNull() ?: -1)
}
