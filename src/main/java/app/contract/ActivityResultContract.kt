package app.contract

import android.content.Context
import android.content.Intent

/**
 * A contract for an operation that is started with an [Intent]. It defines an input type used to
 * build the intent that launches the operation and an output type used as the result type.
 *
 * @param I Input type used to launch the operation.
 * @param O Output type returned from the operation.
 */
abstract class ActivityResultContract<I, O> {
    /**
     * Creates the intent that launches the operation.
     *
     * @param context Context to use.
     * @param input [I] type to be used to generate an intent.
     *
     * @return an intent that can be used to launch the operation.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Converts the result code and the returned intent of the operation into the output type.
     *
     * @param resultCode The result code returned from an activity result.
     * @param intent The intent that the result was delivered via.
     *
     * @return [O] type built from the result.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Override this method to produce the final result without launching the intent.
     * If nonnull, that value will be used instead of launching the intent.
     *
     * @param context Context to use.
     * @param input [I] type to be used to resolve a synchronous result.
     *
     * @return [SynchronousResult] with corresponding type or null which means there was
     * no synchronous result available and the intent has to be launched instead.
     */
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? {
        // Returning null means the intent is always launched. Subclasses override this to answer
        // without launching, for example when the result is already known. A nonnull wrapper is
        // used even when it holds null or an empty value.
        return null
    }

    /**
     * A wrapper to the [O] type used as the output by this [ActivityResultContract].
     */
    class SynchronousResult<T>(val value: T)
}
