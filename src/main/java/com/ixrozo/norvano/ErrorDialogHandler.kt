/*
 * Turns an AppError into a user-facing dialog. Each public method picks the text by error kind and
 * HTTP status, may first run a caller callback, and then shows one dialog. showErrorDialog and
 * showErrorAndCallback handle parse errors and some 404s themselves and pass every other error to
 * showGenericError. showGenericError checks in turn for host-lookup failures, then for 404
 * responses that carry a ValidationResult.Error, and otherwise falls back to
 * ErrorDialogs.showError. showErrorDialogWithActions handles every case itself and sends URL,
 * authentication and conflict errors to separate callbacks.
 */
package com.ixrozo.norvano

import android.content.Context
import app.data.ErrorDialogs
import java.net.NoRouteToHostException
import java.net.UnknownHostException

class ErrorDialogHandler() {

    /**
     * Of its three paths, only the host-lookup path runs callback; the validation-message path and
     * the ErrorDialogs path never call it.
     */
    private fun showGenericError(
        context: Context,
        error: AppError,
        callback: () -> Unit
    ) {
        val title = localizedString(R.string.gui_error_title)

        if (error is AppError.WrappedError) {
            // Only the cause of error.cause is tested, not error.cause itself.
            when (error.cause.cause) {
                is UnknownHostException, is NoRouteToHostException -> {
                    callback()
                    DialogHelper.infoDialog(
                        context,
                        title,
                        localizedString(R.string.gui_error_host_not_found)
                    ).show()
                    return
                }
                else -> { }
            }
        }

        // This is non-null only for an HttpError with status 404. Any other error or status gives
        // null, so the check below fails and control falls through to ErrorDialogs.
        val httpError = (error as? AppError.HttpError)
            ?.takeIf { it.statusCode == 404 }
            ?.response

        if (httpError is ValidationResult.Error) {
            DialogHelper.infoDialog(context, title, httpError.message).show()
            return
        }

        // The remaining errors go to the shared ErrorDialogs display, and callback is not run.
        ErrorDialogs.showError(
            context,
            error
        )
    }

    /**
     * A RawParseError runs callback and then shows host-not-found. A 404 with a NoWarning response
     * shows method-not-found without running callback. All other errors go to showGenericError.
     */
    fun showErrorDialog(context: Context, error: AppError, callback: () -> Unit) {
        val title = localizedString(R.string.gui_error_title)
        when (error) {
            is AppError.RawParseError -> {
                callback()
                DialogHelper.infoDialog(context, title,
                    localizedString(R.string.gui_error_host_not_found)
                ).show()
            }

            is AppError.HttpError -> {
                when {
                    error.statusCode == 404 && error.response is ValidationResult.NoWarning -> {
                        DialogHelper.infoDialog(context, title,
                            localizedString(R.string.validation_method_not_found)
                        ).show()
                    }

                    else -> showGenericError(context, error, callback)
                }
            }

            else -> showGenericError(context, error, callback)
        }
    }

    /**
     * The when builds exactly one dialog, and it is shown once at the end. Each branch only picks
     * the text and which callback to run first. For example, an HttpError with status 401 calls
     * onAuthenticationError and then shows authentication-failed. Statuses other than 404, 401 and
     * 409 show the response's ValidationResult.Error message, or a generic action message when
     * there is none.
     */
    fun showErrorDialogWithActions(
        context: Context,
        error: AppError,
        onApiUrlError: () -> Unit,
        onAuthenticationError: () -> Unit,
        conflictCallback: () -> Unit,
    ) {
        val title = localizedString(R.string.gui_error_title)
        val dialog = when (error) {
            is AppError.DetailError -> {
                val detail = error.detail
                // A non-empty detail is shown under its own title
                if (!detail.isNullOrEmpty()) {
                    DialogHelper.infoDialog(
                        context,
                        localizedString(2131951730),
                        detail
                    )
                } else {
                    // A null or empty detail falls back to a connection-failure message under the
                    // default title.
                    DialogHelper.infoDialog(
                        context, title,
                        localizedString(R.string.gui_api_connection_failure)
                    )
                }
            }

            is AppError.RawParseError -> {
                onApiUrlError()
                DialogHelper.infoDialog(
                    context, title,
                    localizedString(R.string.gui_error_api_not_found)
                )
            }

            is AppError.HttpError -> when (error.statusCode) {
                404 -> {
                    onApiUrlError()
                    DialogHelper.infoDialog(
                        context, title,
                        localizedString(R.string.gui_error_host_not_found)
                    )
                }

                401 -> {
                    onAuthenticationError()
                    DialogHelper.infoDialog(
                        context, title,
                        localizedString(R.string.gui_error_authentication_failed)
                    )
                }

                // A 409 builds a confirm/deny sheet instead of an info dialog. conflictCallback
                // runs only from the confirm action; deny does nothing.
                409 -> {
                    DialogHelper.confirmDenySheet(
                        context,
                        title = getLocalizedString(R.string.resource_locked_title),
                        prompt = getLocalizedString(R.string.gui_error_resource_locked_message),
                        confirm = getLocalizedString(R.string.ok),
                        deny = getLocalizedString(R.string.resource_locked_continue_button),
                        isPattern = true,
                        confirmAction = { conflictCallback() },
                        denyAction = {}
                    )
                }

                else -> DialogHelper.infoDialog(
                    context,
                    title,
                    (error.response as? ValidationResult.Error)?.message
                        ?: localizedString(R.string.gui_error_from_action)
                )
            }

            else -> when (error) {
                is AppError.WrappedError -> {
                    // This uses the same two-level cause check as showGenericError. A wrapped
                    // error with any other cause shows the no-such-interface message, not the
                    // generic one.
                    when (error.cause.cause) {
                        is UnknownHostException, is NoRouteToHostException -> {
                            onApiUrlError()
                            DialogHelper.infoDialog(
                                context, title,
                                localizedString(R.string.gui_error_host_not_found)
                            )
                        }
                        else -> DialogHelper.infoDialog(
                            context,
                            localizedString(R.string.gui_no_such_interface_title),
                            localizedString(R.string.gui_error_no_such_interface_message)
                        )
                    }
                }
                else -> DialogHelper.infoDialog(
                    context,
                    title,
                    localizedString(R.string.gui_error_from_action)
                )
            }
        }
        // This runs after any callback the chosen branch already invoked, so callbacks fire before
        // the dialog appears.
        dialog.show()
    }

    /**
     * This works like showErrorDialog, except that every 404 runs callback and shows
     * host-not-found, and a parse error reports API-not-found.
     */
    fun showErrorAndCallback(
        context: Context,
        error: AppError,
        callback: () -> Unit
    ) {
        val title = localizedString(R.string.gui_error_title)
        val dialog = when (error) {
            is AppError.RawParseError -> {
                callback()
                DialogHelper.infoDialog(
                    context, title,
                    localizedString(R.string.gui_error_api_not_found)
                )
            }

            is AppError.HttpError -> when (error.statusCode) {
                404 -> {
                    callback()
                    DialogHelper.infoDialog(
                        context, title,
                        localizedString(R.string.gui_error_host_not_found)
                    )
                }

                else -> {
                    // showGenericError shows its own dialog, so return leaves before
                    // dialog.show(); this branch yields no dialog value.
                    showGenericError(context, error, callback)
                    return
                }
            }

            else ->{
                showGenericError(context, error, callback)
                return
            }
        }
        dialog.show()
    }
}
