/*
 * Bridges an RxJava server call into a coroutine and decrypts its reply in place.
 */
package libm.cameraapp.main.stream.util

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.awaitSingle

import libp.camera.http.HttpBody
import libp.camera.tool.UtilAes

/**
 * Runs a server call, retried up to retryCount times when it fails, and suspends until its reply;
 * the reply's data is decrypted as HttpObserver does (empty data stays ""). A call that still
 * fails throws.
 */
suspend fun awaitHttpBody(observable: Observable<HttpBody<String>>, retryCount: Long): HttpBody<String> {
    // retry(n) resubscribes at most n times, so retryCount 2 allows three attempts; the request
    // runs on the io scheduler, and awaitSingle takes the first reply.
    val body = observable.subscribeOn(Schedulers.io()).retry(retryCount).awaitSingle()
    body.data = if (body.data.isNullOrEmpty()) "" else UtilAes.decrypt(body.data)
    return body
}
