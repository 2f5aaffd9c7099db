/*
 * Turns an AppError into a dialog. showError picks a title and a message by the kind of error and
 * shows an alert with one button. A multi-error, or an HTTP confirmation warning, goes instead to
 * showConfirm when a confirm callback is given. showConfirm shows a proceed/cancel sheet and hands
 * the choice and the error's exception list to that callback.
 */
package app.data

import android.content.Context
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.ValidationResult
import com.ixrozo.norvano.getLocalizedString

abstract class ErrorDialogs {

    companion object ErrorDialogsCompanion {

        fun showConfirm(
            context: Context, message: String, exceptions: List<*>?, callback: (Boolean, Any?) -> Unit
        ) {
            val title = ResourceUtils.getString(R.string.confirmation)
            val dialog =
                DialogHelper.DialogBuilder.confirmDenySheet(context = context,
                    title = title,
                    confirm = getLocalizedString(R.string.proceed),
                    deny = getLocalizedString(R.string.cancel),
                    prompt = message,
                    true,
                    confirmAction = { callback(true, exceptions) },
                    denyAction = { callback(false, exceptions) })
            // A touch outside the sheet does not close it, so a stray tap cannot dismiss it
            // without either action calling the callback.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        /** The error alert without confirmation or extras. */
        fun show(context: Context, error: AppError?) = showError(context, error)

        fun showError(
            context: Context,
            error: AppError?,
            function: String? = null,
            extra: String? = null,
            confirmCallback: ((Boolean, Any?) -> Unit)? = null,
            callback: (() -> Unit)? = null
        ) {

            var title = ResourceUtils.getString(R.string.error)
            // The branches are checked top to bottom. A null error matches none of the typed cases
            // and ends in the else branch with the generic HTTP error message.
            var message = when {
                error is AppError.WrappedError -> {
                    title = ResourceUtils.getString(R.string.unexpected_error)
                    ResourceUtils.getString(R.string.unexpected_error_message)
                }

                error is AppError.ServerError -> {
                    error.errorMessage
                }

                // Only an HttpError whose response is a ValidationResult.Error lands here. A 404
                // keeps the server's message but swaps the title for the not-found string.
                error is AppError.HttpError && error.response is ValidationResult.Error -> {
                    if (error.statusCode == 404) {
                        title = ResourceUtils.getString(R.string.not_found)
                    }
                    (error.response as ValidationResult.Error).message
                }

                else -> {
                    // The confirmation paths return early, so neither extra nor the alert's
                    // callback is used when they run.
                    if (error is AppError.MultiError && confirmCallback != null) {
                        showConfirm(
                            context,
                            error.errorMessage,
                            error.exceptions,
                            confirmCallback
                        )
                        return
                    }
                    val err = (error as? AppError.HttpError)?.response
                    if (err is ValidationResult.ConfirmationWarning && confirmCallback != null) {
                        showConfirm(context, err.message, err.exceptions, confirmCallback)
                        return
                    }
                    function?.let {
                        // The function name is appended to the title in parentheses.
                        title += " ($it)"
                    }
                    ResourceUtils.getString(R.string.http_error_message)
                }
            }
            // extra is appended with no separator. For example, the message "Failed" with the
            // extra " (code 7)" becomes "Failed (code 7)".
            extra?.let {
                message += it
            }

            // The alert fires callback only from its confirm action, and this alert is the only
            // path in showError that calls it.
            val alertDialog = DialogHelper.DialogBuilder.confirmDialog(
                context = context,
                title = title,
                prompt = message,
                confirmAction = {
                    callback?.invoke()
                })
            alertDialog.show()
        }
    }
}
