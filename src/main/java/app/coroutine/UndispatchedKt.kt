@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resumeWithException

/**
 * Runs this block in the current thread with the context of [completion] applied and resumes
 * [completion] directly with its result unless the block suspends.
 */
public fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // All later resumes go through the probed continuation, not the raw completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        var context = completion.context
        // The completion's thread context is installed only while the synchronous part runs. The
        // finally block restores it even when the block throws.
        val parentHandle = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, parentHandle)
        }
    } catch (e: Throwable) {
        // A synchronous throw is delivered to the completion, not to the caller of this function.
        actualCompletion.resumeWithException(e)
        return
    }
    // A suspended block resumes actualCompletion itself later, so only a direct result is
    // delivered here.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

/**
 * Runs [block] in the current thread with this [ScopeCoroutine] as its continuation. Returns
 * [COROUTINE_SUSPENDED] if the block suspends or the coroutine has to wait for its children,
 * otherwise the result of the block; a failure of the block is rethrown.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // The failure is wrapped so that makeCompletingOnce records an exceptional completion
        // instead of a value.
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        val state = makeCompletingOnce(result)
        // While children are still running, the caller sees suspension, and completion happens
        // when they finish.
        if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED else {
            if (state is CompletedExceptionally) {
                val frame = uCont
                // The stack trace is recovered only when recovery is enabled and uCont is a stack
                // frame. Otherwise the raw cause is thrown.
                throw if (RECOVER_STACK_TRACES && frame is CoroutineStackFrame) {
                    recoverFromStackFrame(state.cause, frame)
                } else {
                    state.cause
                }
            }
            state.unboxState()
        }
    }
}
