/*
 * Lists the button actions and maps the text "build" or "confirm", in any case, to its action and
 * all other text to None.
 */
package app.model2

enum class ButtonAction {
    None,Build,Delete,Confirm, Options;
    companion object {
        fun fromString(text:String):ButtonAction {
            return when(text.lowercase()) {
                "build"->Build
                "confirm"->Confirm
                else->None
            }
        }
    }
}
