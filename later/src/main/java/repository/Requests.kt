package repository

import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback
import com.taltatro.mqtt.sdk.BaseApi
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.taltatro.mqtt.sdk.callback.OnMqttActionListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import result.ApiResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** A request the cloud or a host refused (or left unanswered): [code] is its errcode. */
class RequestException(val code: String) : Exception("request failed: $code")

/** The errcode of a refused request ("" for any other failure). */
fun Throwable.getErrorCode(): String = (this as? RequestException)?.code ?: ""

/**
 * Sends one SDK request ([send] hands it the callback) and waits for the answer, which the SDK
 * delivers on the main looper; a refusal throws [RequestException]. [cancel] silences the request
 * when the caller is cancelled.
 */
internal suspend fun <T> awaitAnswer(cancel: () -> Unit = {}, send: (IBaseCallback<T>) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancel() }
        send(object : IBaseCallback<T> {
            override fun onSuccess(data: T, code: Int, message: String?) {
                if (continuation.isActive) continuation.resume(data)
            }

            override fun onFailure(code: Int, message: String?) {
                if (continuation.isActive) continuation.resumeWithException(RequestException(message ?: ""))
            }
        })
    }

/** [awaitAnswer] for the SDK's static requests: [send] returns the id the callback is kept under, removed on cancel. */
internal suspend fun <T> awaitKeptAnswer(send: (IBaseCallback<T>) -> Long): T {
    var id = 0L
    return awaitAnswer({ BaseApi.removeCallback(id) }) { id = send(it) }
}

/** The outcome of [block] as an [ApiResult]. */
internal suspend fun <T> apiResult(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    ApiResult.Failure(null, e)
}

/** The main (cloud) connection's server, "host:port", which the program's API classes are given. */
internal fun mainServer(): String = TaltatroMqtt.getInstance().mainService?.serverIp ?: ""

/** Subscribes [topic] on the connection that serves [hostId] ("" for the cloud) and waits for it. */
internal suspend fun subscribe(hostId: String, topic: String) = suspendCancellableCoroutine { continuation ->
    TaltatroMqtt.getInstance().subscribeAuto(hostId, topic, object : OnMqttActionListener {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onFailure(exception: Throwable) {
            if (continuation.isActive) continuation.resumeWithException(exception)
        }
    })
}
