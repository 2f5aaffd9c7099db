/*
 * Presenter for a numeric input dialog: it listens to the view from attach until onStop, shows the
 * prompt on request, and passes valid integer input to its listeners.
 */
package dialog

import manager.DialogManager
import view.AlertInputDialogView
import view.AlertInputDialogView.AlertInputListener

class AlertInputPresenter(
  private val dialogManager: DialogManager
) : BaseAlertPresenter<AlertInputDialogView, AlertInputView.Listener>(),
  AlertInputView,
  AlertInputListener {

  protected fun getDialogManager(): DialogManager {
    return dialogManager
  }

  override fun attach() {
    getView().addListener(this)
  }

  override fun showAlert(title: String, prompt: String) {
    getView().showInputDialog(title, prompt)
  }

  override fun onStop() {
    getView().removeListener(this)
  }

  override fun onInputSubmitted(text: String) {
    // toIntOrNull gives null for empty text, letters, spaces or values beyond Int range, e.g. "42"
    // gives 42 but "3000000000" gives null.
    val value = text.toIntOrNull()
    if (value == null) {
      // Input is not a number: let the view report it and keep the dialog open
      getView().showInvalidInputError()
    } else {
      for (listener in getListeners()) {
        listener.onValueEntered(value)
      }
      // Listeners hear the value before the dialog is dismissed.
      getDialogManager().dismiss("ALERT_INPUT_DIALOG_FRAGMENT")
    }
  }
}
