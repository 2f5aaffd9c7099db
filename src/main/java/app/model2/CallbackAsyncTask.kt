package app.model2

import android.os.AsyncTask

class CallbackAsyncTask(
    private val completion:((Any?) -> Any?),
    private val onCancel:(() -> Any?)? = null,
):AsyncTask<() -> Any?, Void, Any?>() {
    /**
     * Only the first block runs. With no argument, the result is null.
     */
    override fun doInBackground(vararg params: () -> Any?): Any? = params.firstOrNull()?.invoke()
    /**
     * When cancelled, completion is never called and onCancel receives no result.
     */
    override fun onCancelled(result: Any?) {
        onCancel?.invoke()
    }
    override fun onPostExecute(result: Any?) {
        super.onPostExecute(result)
        completion(result)
    }

    companion object {
        /**
         * The form a geocoder lookup makes it by: onResult gets the address found (or null), and
         * onException runs when the lookup is cancelled instead.
         */
        operator fun invoke(onResult: (android.location.Address?) -> Unit, onException: () -> Unit) =
            CallbackAsyncTask(completion = { result -> onResult(result as? android.location.Address) }, onCancel = onException)
    }
}
