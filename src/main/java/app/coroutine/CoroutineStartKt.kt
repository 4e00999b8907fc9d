@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutine

import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Resumes [completion] with the failure [e] and rethrows it.
 */
private fun failAndRethrow(completion: Continuation<*>, e: Throwable) {
    // Completion is resumed before the rethrow so that both the awaiting side and the caller see
    // the failure.
    completion.resumeWith(Result.failure(e))
    throw e
}

/**
 * Resumes this continuation through its interceptor. If that fails, [completion] is resumed
 * with the failure and the failure is rethrown.
 */
internal fun Continuation<Unit>.startCoroutineSafely(completion: Continuation<*>) {
    try {
        // The first resume goes through the interceptor, so the body may run later on the
        // dispatcher instead of in this call.
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        failAndRethrow(completion, e)
    }
}

/**
 * Creates a coroutine from this block with [receiver] and [completion] and starts it through
 * its interceptor, with [onCancellation] called on cancellation.
 * If starting fails, [completion] is resumed with the failure and the failure is rethrown.
 */
public fun <R, T> (suspend (R) -> T).startCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // onCancellation is handed to the resume so it runs if the coroutine is cancelled before
        // it can use the value.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit),
            onCancellation)
    } catch (e: Throwable) {
        failAndRethrow(completion, e)
    }
}
