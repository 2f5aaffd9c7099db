/*
 * Builds the app's alert dialogs, bottom sheets, pickers and scan-error messages from a few shared
 * view bindings. Many call names simply forward to a handful of core builders: confirmDialog and
 * infoDialog for alerts, buttonSheet and confirmDenySheet for two- and three-button sheets, and
 * fieldPickerDialog and showStringPicker for pickers. The builders return their dialog unshown,
 * while the scan-error methods, showDatePicker and showToast show what they build. Most sheets
 * keep a per-call dismissedWithButton flag that their buttons set before dismissing, so the
 * dismiss listener can tell a button close from a swipe, back press or outside tap and run
 * onDismiss only for the latter. DialogAction, ChoicePosition and FieldFlag carry button titles,
 * actions and the colour resources the builders apply.
 */
package com.ixrozo.norvano

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.ButtonPanelBinding2
import app.ui.binding.FieldPickerBinding
import app.ui.binding.IconTextBinding2
import app.ui.binding.ImageTextGroupBinding
import app.ui.binding.LinearRowBinding
import app.ui.binding.PickerRowBinding
import app.ui.binding.RecyclerPanelBinding
import app.ui.constrainBackDateView
import app.ui.setVisibilities
import app.ui.tintImage
import app.forms.DateTimeField
import app.model2.ActionSheetItem
import app.model2.PhoneContact
import app.model2.PickListItem
import app.model2.SummaryItem
import app.items.TitleIcon
import app.data.ErrorDialogs
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import app.res.DrawableResolver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.customViews.CustomFieldView
import java.util.Calendar
import java.util.Date
import kotlin.math.max

/**
 * Declares no instance members; the dialog factories live in the companion, and the nested types
 * describe buttons and colours.
 */
abstract class DialogHelper
{
    // Each factory inflates a fresh binding, so separate calls share no views, and each call's
    // dismissedWithButton flag is a local captured only by that dialog's lambdas.
    companion object DialogBuilder
    {
        // An alert with one button and no cancel choice. When confirmOnDismiss is true,
        // confirmAction runs exactly once per close, either from the button or from the dismiss
        // listener; when it is false, it runs only from the button. Wrappers such as
        // warningDialog, errorDialog, promptDialog and the scan-error methods keep the default
        // true, so their action runs however the user closes the alert.
        fun confirmDialog(context: Context, title: String, prompt: CharSequence, confirm: String = ViewEffectsUtils.getStringResource(R.string.ok), confirmOnDismiss: Boolean = true, confirmAction: () -> Unit) : AlertDialog
        {
            // create() returns the AlertDialog itself, so the view, button and dismiss listener
            // below are all set on the object that is returned.
            val builder = AlertDialog.Builder(context).create()
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            // The button sets this before it calls dismiss(), because dismiss() also fires the
            // dismiss listener; without the flag, confirmAction would run twice on a button press.
            var dismissedWithButton = false
            builder.setView(dialogView)
            bar.messageText.text = title
            bar.countText.text = prompt
            // The shared ButtonPanelBinding2 layout has a search field and three buttons; this
            // alert keeps only the first button.
            bar.searchField.visibility = View.GONE
            bar.secondButton.visibility = View.GONE
            bar.thirdButton.visibility = View.GONE

            bar.firstButton.text = confirm
            bar.firstButton.setOnClickListener()
            {
                dismissedWithButton = true
                confirmAction()
                builder.dismiss()
            }

            builder.setOnDismissListener()
            {
                if (!dismissedWithButton && confirmOnDismiss)
                    confirmAction();
            }

            return builder
        }

        /**
         * Two choices, returned unshown: [confirm] runs [confirmAction], [cancel] runs
         * [cancelAction]; closing the dialog otherwise runs neither.
         */
        fun createConfirmDialog(context: Context, title: String, cancel: String, confirm: String, confirmAction: () -> Unit, cancelAction: () -> Unit): AlertDialog
        {
            val dialog = AlertDialog.Builder(context).create()
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            dialog.setView(bar.root)
            bar.messageText.text = title
            bar.countText.visibility = View.GONE
            bar.searchField.visibility = View.GONE
            bar.thirdButton.visibility = View.GONE
            bar.firstButton.text = confirm
            // Each button dismisses first and then runs its action, the reverse of the order
            // confirmDialog uses.
            bar.firstButton.setOnClickListener { dialog.dismiss(); confirmAction() }
            bar.secondButton.text = cancel
            bar.secondButton.setOnClickListener { dialog.dismiss(); cancelAction() }
            return dialog
        }

        // A picker sheet over items, with an optional leading "none" entry and a CustomFieldView
        // for typing a new value. It reports through selectAction a pair of an index into items
        // and that item's text, where index -1 marks the typed value. The sheet switches between a
        // wheel flag set and a text-entry flag set through setVisibilities; with empty items, only
        // text entry is offered. onDismiss runs once whenever the sheet is left without a choice.
        fun fieldPickerDialog(context: Context,
                              title: String,
                              items: Array<String>,
                              selectedIndex: Int,
                              pickListItem: PickListItem?,
                              selectAction: ((Pair<Int, String>)->Unit),
                              onDismiss: (() -> Unit)? = null,
                              nullable: Boolean = true,
                              onCreate: ((BottomSheetDialog)->Unit)? = null,
                              triggerOnCreate: Boolean = false) : BottomSheetDialog
        {
            // Uses the app bottom-sheet theme, unlike the other sheets here, which take the
            // default theme of BottomSheetDialog(context).
            val dialog = BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
            var dismissedWithButton = false
            val bar = FieldPickerBinding.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            dialog.setContentView(dialogView)

            val spinner = bar.numberPicker
            val customField = bar.customField // Set up custom field listeners;
            // The list the wheel shows. With nullable, the localized "none" string sits at index 0
            // and every item shifts down by one, which is the offset used when the wheel is read
            // back.
            val itemsList = ArrayList<String>()
            if (nullable)
                itemsList.add(ViewEffectsUtils.getStringResource(R.string.none))
            items.forEach { itemsList.add(it) }

            // Tapping the text field applies the text-entry flag set: the initial wheel flags
            // below, each inverted except valueView, which stays true. onCreate receives the sheet
            // here only when triggerOnCreate is set.
            customField.onEditTextClick = {
                setVisibilities(
                    bar.unitView to false,
                    bar.labelView to false,
                    bar.decrementButton to true,
                    bar.incrementButton to true,
                    spinner to true,
                    bar.hintView to true,
                    bar.valueView to true
                )
                if (triggerOnCreate)
                    onCreate?.invoke(dialog)
            }

            // The same flag set as onEditTextClick, with numberPicker listed as well, although it
            // is the same view as spinner. It also forwards to onCreate under the same condition.
            customField.onCreateClick = {
                setVisibilities(
                    spinner to true,
                    bar.hintView to true,
                    bar.valueView to true,
                    bar.labelView to false,
                    bar.unitView to false,
                    bar.decrementButton to true,
                    bar.incrementButton to true,
                    bar.numberPicker to true,
                )
                if (triggerOnCreate)
                    onCreate?.invoke(dialog)
            }

            // With no items there is no wheel to return to, so the label acts as a cancel. It
            // calls onDismiss itself and marks the close as a button close, so the dismiss
            // listener does not call onDismiss a second time. Otherwise it restores the initial
            // wheel flag set.
            bar.labelView.setOnClickListener(View.OnClickListener
            {
                // toggle picker view
                if (items.isEmpty()){
                    onDismiss?.invoke()
                    dismissedWithButton = true
                    dialog.dismiss()
                } else {
                    setVisibilities(
                        spinner to false,
                        bar.hintView to false,
                        bar.labelView to true,
                        bar.unitView to true,
                        bar.decrementButton to false,
                        bar.incrementButton to false,
                        bar.numberPicker to false
                    )
                    // Asks the custom field to reset itself if it holds no text, when the user
                    // leaves the text-entry view.
                    customField.resetIfEmpty()
                }
            })

            // This button closes without a choice. It calls onDismiss directly and sets the flag
            // for the same once-only reason as the label.
            bar.incrementButton.setOnClickListener()
            {
                onDismiss?.invoke()
                dismissedWithButton = true
                dialog.dismiss()
            }

            // the picker shows an extra "none" entry first when nullable
            val itemOffset = if (nullable) 1 else 0
            bar.decrementButton.setOnClickListener()
            {
                // Reads the wheel back into items. With nullable, itemOffset is 1 and "none" sits
                // at value 0, which equals itemOffset - 1, so picking it sends nothing and just
                // closes; value 3 sends Pair(2, items[2]). Without nullable, itemOffset - 1 is -1,
                // a value the wheel (min 0) cannot hold, so every pick is sent.
                if (spinner.value != itemOffset - 1)
                    selectAction(Pair(spinner.value - itemOffset, items[spinner.value - itemOffset]))
                dismissedWithButton = true
                dialog.dismiss()
            }
            // Sends the text typed in the custom field with index -1, then closes as a button
            // close so onDismiss does not run.
            bar.unitView.setOnClickListener { selectAction(Pair(-1, customField.getNewFieldValue())); dismissedWithButton = true; dialog.dismiss() }

            bar.titleView.text = title
            if (items.isNotEmpty())
            {
                // Each label is wrapped in two zero-width spaces (U+200B) on each side. Only
                // displayedValues get them; selectAction reads from items, so the reported text
                // has none.
                val stringValues = Array<String>(itemsList.size) { i-> "\u200B\u200B" + itemsList[i] + "\u200B\u200B" }
                spinner.minValue = 0
                // itemsList has at least one entry here because items is non-empty; for example,
                // three items with nullable give four entries and maxValue 3.
                val max = max(itemsList!!.size - 1, 0)
                spinner.maxValue = max // prevent error for empty list

                spinner.displayedValues = stringValues
                spinner.wrapSelectorWheel = false
                // Shifts the caller's index into wheel positions. With nullable, selectedIndex -1
                // lands on "none" at 0, and selectedIndex 2 lands on position 3.
                spinner.value = selectedIndex + (if (nullable) 1 else 0)

                // The initial wheel flag set; the label's click handler restores this same set
                // when the user leaves text entry.
                setVisibilities(
                    spinner to false,
                    bar.hintView to false,
                    bar.labelView to true,
                    bar.unitView to true,
                    bar.decrementButton to false,
                    bar.incrementButton to false,
                    bar.valueView to true
                )
                // Re-anchors valueView between unitView and labelView with an 8dp margin on each
                // side; in ConstraintSet, side 6 is START and side 7 is END. The margin is 8dp in
                // pixels (for example, 16 at density 2), or a raw 8 if App.appContext has no
                // resources.
                val set = ConstraintSet()
                set.clone(bar.pickerContainer)
                set.connect(R.id.valueView, 6, R.id.unitView, 7, App.appContext.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, it.displayMetrics).toInt() } ?: 8)
                set.connect(R.id.valueView, 7, R.id.labelView, 6, App.appContext.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, it.displayMetrics).toInt() } ?: 8)
                set.applyTo(bar.pickerContainer)
                // The pick list item's id sets the custom field's mode. Ids -1 and -2 open it in
                // EditableMode with the item's name as lotNum; any other id, or no item, gives
                // CreatableMode. In every case, showKeyboard follows triggerOnCreate.
                if (pickListItem != null && pickListItem.id != -1 && pickListItem.id != -2)
                    customField.configure(layoutMode = CustomFieldView.LayoutMode.CreatableMode, showKeyboard = triggerOnCreate)
                else if (pickListItem != null && (pickListItem.id == -1 || pickListItem.id == -2))
                    customField.configure(layoutMode = CustomFieldView.LayoutMode.EditableMode, lotNum = pickListItem!!.name, readOnly = false, showKeyboard = triggerOnCreate)
                else customField.configure(layoutMode = CustomFieldView.LayoutMode.CreatableMode, showKeyboard = triggerOnCreate)
            }
            else
            {
                // With empty items, the sheet opens straight in the text-entry flags plus
                // incrementContainer. Unlike the text-entry set reached from the wheel, it sets
                // valueView false.
                setVisibilities(
                    spinner to true,
                    bar.hintView to true,
                    bar.incrementContainer to true,
                    bar.labelView to false,
                    bar.unitView to false,
                    bar.decrementButton to true,
                    bar.incrementButton to true,
                    bar.valueView to false
                )
                // Here valueView is anchored between numberPicker and decrementButton, rather than
                // between unitView and labelView, with the same 8dp margin.
                val set = ConstraintSet()
                set.clone(bar.pickerContainer)
                set.connect(R.id.valueView, 6, R.id.numberPicker, 7, App.appContext.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, it.displayMetrics).toInt() } ?: 8)
                set.connect(R.id.valueView, 7, R.id.decrementButton, 6, App.appContext.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, it.displayMetrics).toInt() } ?: 8)
                set.applyTo(bar.pickerContainer)
                // With no pick list item, the field starts from an empty string. readOnly is left
                // at CustomFieldView's default here, whereas the -1/-2 branch above passes false.
                val editable = pickListItem?.name ?: ""
                customField.configure(layoutMode = CustomFieldView.LayoutMode.EditableMode, lotNum = editable, showKeyboard = triggerOnCreate)
            }

            // Reached by swipe, back press or outside tap with the flag still false; every button
            // path sets the flag before it dismisses.
            dialog.setOnDismissListener()
            {
                if (!dismissedWithButton && onDismiss != null)
                    onDismiss();
            }


            return dialog
        }

        // Forwards to actionSheet, with helpText required in the signature instead of defaulted to
        // null.
        fun optionsDialog(context: Context, title: String, helpText: CharSequence?, actions: List<Pair<String, (() -> Unit)>>) : BottomSheetDialog =
            actionSheet(context, title, helpText, actions)

        // messageDialog, buildMessageDialog, createDialog, createMessageDialog, showDialog and
        // createAlert all return the same one-button infoDialog.
        fun messageDialog(context: Context, title: String, prompt: CharSequence) : AlertDialog = infoDialog(context, title, prompt)

        fun buildMessageDialog(context: Context, title: String, prompt: CharSequence) : AlertDialog = infoDialog(context, title, prompt)

        // The alert confirmDialog with the ok button text and confirmOnDismiss true, so
        // positiveCallback runs however the alert is closed.
        fun createConfirmationDialog(context: Context, title: String, body: CharSequence, positiveCallback: () -> Unit) : AlertDialog =
            confirmDialog(context, title, body, confirmAction = positiveCallback)

        // Forwards to confirmDenySheet with isPattern false, which marks the deny button as
        // critical so it shows in criticalRed.
        fun buildConfirmDialog(context: Context, title: String, confirm: String, deny: String, prompt: CharSequence,
                               positiveCallback: () -> Unit, negativeCallback: () -> Unit) : BottomSheetDialog =
            confirmDenySheet(context, title, confirm, deny, prompt, false, positiveCallback, negativeCallback)

        // Unlike the alert confirmDialog, this sheet runs confirmAction only from its button;
        // since no onDismiss is passed, other closes run nothing.
        fun confirm(context: Context, title: String, prompt: CharSequence, confirm: String, confirmAction: () -> Unit) : BottomSheetDialog =
            confirmSheet(context, title, confirm, prompt, confirmAction)

        /** The confirm sheet in the form that names the deny button and its action too. */
        fun confirmDialog(context: Context, title: String, confirm: String, deny: String, prompt: CharSequence, isPattern: Boolean,
                          confirmAction: () -> Unit, denyAction: () -> Unit) : BottomSheetDialog =
            confirmDenySheet(context, title, confirm, deny, prompt, isPattern, confirmAction, denyAction)

        // Adds one row per action, in list order, under the title; an empty list adds no rows.
        // Each row dismisses the sheet before running its action, and the sheet itself sets no
        // dismiss listener.
        fun actionSheet(context: Context, title: String, helpText: CharSequence? = null, actions: List<Pair<String, (() -> Unit)>>) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            val bar = LinearRowBinding.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)
            bar.textView4.text = title
            bar.textView3.setTextOrHide(helpText)
            for(element in actions)
            {
                val actionTitle = element.first
                val action = element.second
                // Each row is a new IconTextBinding2, added at full width with wrap-content
                // height; its image stays as the layout defines it.
                val view = IconTextBinding2.inflate(LayoutInflater.from(context))

                bar.linearLayout.addView(view.root, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ))
                view.autoSizeTextView2.text = actionTitle
                view.root.setOnClickListener()
                {
                    builder.dismiss()
                    action()
                }
            }

            return builder
        }

        // Like actionSheet, but each TitleIcon supplies the row's text colour and an icon tinted
        // with that same colour using SRC_IN.
        fun iconActionSheet(context: Context, title: String, helpText: CharSequence?, actions: List<Pair<TitleIcon, (() -> Unit)>>) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            val bar = LinearRowBinding.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)
            bar.textView4.text = title
            bar.textView3.setTextOrHide(helpText)
            for(element in actions)
            {
                val labelIcon = element.first
                val action = element.second
                val view = IconTextBinding2.inflate(LayoutInflater.from(context))

                bar.linearLayout.addView(view.root, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ))
                view.autoSizeTextView2.text = labelIcon.text
                view.autoSizeTextView2.setTextColor(ContextCompat.getColor(context, labelIcon.color))
                // DrawableResolver may return null for an icon; the row then keeps the layout's
                // image and no tint is applied.
                val img = DrawableResolver.getDrawable(context, labelIcon.icon)
                if (img != null) {
                    view.imageView5.setImageDrawable(img)
                    view.imageView5.setColorFilter(ContextCompat.getColor(context, labelIcon.color), PorterDuff.Mode.SRC_IN);
                }
                view.root.setOnClickListener()
                {
                    builder.dismiss()
                    action()
                }
            }

            return builder
        }
        // Each row comes from an ActionSheetItem: its icon tinted systemRegular, its title, and
        // its description, which setGoneWhen hides when empty.
        fun itemActionSheet(context: Context, title: String, helpText: CharSequence?, entries: List<Pair<ActionSheetItem, (() -> Unit)>>) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            val bar = LinearRowBinding.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)

            bar.textView4.text = title
            bar.textView3.setTextOrHide(helpText)

            for (entry in entries) {
                val item = entry.first
                val action = entry.second
                val body = ImageTextGroupBinding.inflate(LayoutInflater.from(context))
                bar.linearLayout.addView(body.root)
                body.leftImage.setImageDrawable(item.icon)
                body.leftImage.tintImage(R.color.systemRegular)
                body.titleText.text = item.title
                body.descriptionText.text = item.description
                body.descriptionText.setGoneWhen(item.description.length == 0)
                // Only rows with a description register their content layout for a context menu,
                // and only when the context is an AppCompatActivity; the as? cast skips
                // registration for any other context.
                if (item.description.length > 0)
                    (context as? AppCompatActivity)?.registerForContextMenu(body.contentLayout)

                body.root.setOnClickListener()
                {
                    builder.dismiss()
                    action()
                }
            }
            return builder
        }

        /**
         * The field picker sheet as the field editor opens it: allowNone offers "none" first, and
         * onOpenNewMaintenance gets the sheet when the user starts typing a new value;
         * removeBottomPadding lets the sheet's content reach the bottom edge.
         */
        fun showSelectionDialog(context: Context, title: String, items: Array<String>, selectedIndex: Int,
                                pickListItem: PickListItem?, onItemSelected: (Pair<Int, String>) -> Unit,
                                allowNone: Boolean = true,
                                onOpenNewMaintenance: ((BottomSheetDialog) -> Unit)? = null,
                                removeBottomPadding: Boolean = false): BottomSheetDialog =
            fieldPickerDialog(context, title, items, selectedIndex, pickListItem, onItemSelected,
                nullable = allowNone, onCreate = onOpenNewMaintenance, triggerOnCreate = onOpenNewMaintenance != null
            ).also { dialog ->
                if (removeBottomPadding) {
                    // Looks up the Material bottom-sheet container by its library id and zeroes
                    // the bottom padding of its first child, before the caller shows the sheet. If
                    // either lookup yields nothing, the padding is left unchanged.
                    val content = (dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as? ViewGroup)?.getChildAt(0)
                    content?.setPadding(content.paddingLeft, content.paddingTop, content.paddingRight, 0)
                }
            }

        /** The plain string picker sheet as the field editor opens it for a fixed pick list. */
        fun showPickListDialog(context: Context, title: String, items: Array<String>, selectedIndex: Int,
                               onItemSelected: (Pair<Int, String>) -> Unit): BottomSheetDialog =
            showStringPicker(context, title, items, selectedIndex = selectedIndex, selectAction = onItemSelected)

        // A plain wheel picker with no "none" entry. displayedItems, when given, supplies the
        // labels, while items supplies the reported value at the same index, so displayedItems
        // must not be longer than items. With empty items, valueView shows in place of the wheel
        // and the select button gets no handler.
        fun showStringPicker(
            context: Context,
            title: String,
            items: Array<String>,
            displayedItems: Array<String>? = null,
            selectedIndex: Int,
            selectAction: ((Pair<Int, String>) -> Unit),
            onDismiss: (() -> Unit)? = null,
        ) : BottomSheetDialog
        {
            val dialog = BottomSheetDialog(context)
            var dismissedWithButton: Boolean = false
            val bar = PickerRowBinding.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;

            dialog.setContentView(dialogView)
            bar.titleView.text = title

            val picker = bar.numberPicker
            if (items.isNotEmpty())
            {
                val displayed = displayedItems ?: items
                val stringValues = Array<String>(displayed.size) {i -> "\u200B\u200B" + displayed[i] + "\u200B\u200B" }
                bar.valueView.setGoneWhen(true); picker.setGoneWhen(false)

                picker.minValue = 0
                val max = max(displayed.size - 1, 0)
                picker.maxValue = max // prevent error from being 0
                picker.displayedValues = stringValues
                picker.wrapSelectorWheel = false

                // No offset here: selectedIndex is used directly as the wheel position.
                picker.value = selectedIndex
                bar.decrementButton.setOnClickListener() {
                    // decrementButton is the select button. It reports the wheel position and the
                    // entry of items at that index, not the displayed label.
                    selectAction(Pair(picker.value, items[picker.value]))
                    dismissedWithButton = true
                    dialog.dismiss()
                }
            }
            else { bar.valueView.setGoneWhen(false); picker.setGoneWhen(true) }

            if (items.isEmpty())
                bar.decrementButton.setInvisibleWhen(true) // keep spacing

            // incrementButton is the cancel button. It runs onDismiss once, and the flag keeps the
            // dismiss listener from running it again.
            bar.incrementButton.setOnClickListener()
            {
                onDismiss?.invoke()
                dismissedWithButton = true
                dialog.dismiss()
            }

            dialog.setOnDismissListener() { if (!dismissedWithButton && onDismiss != null) onDismiss() }

            return dialog
        }

        // A single-button sheet. confirmAction runs before the dismiss, and onDismiss runs only
        // when the sheet is closed without using the button.
        fun confirmSheet(context: Context, title: String, confirm: String, prompt: CharSequence, confirmAction: () -> Unit, onDismiss: (() -> Unit)? = null) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            var dismissedWithButton : Boolean = false
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)

            // set behavior properties
            val parent = dialogView.parent as? View
            // After setContentView, the content view's parent is the sheet container, whose
            // BottomSheetBehavior is used here. The peek height is taken from the content's height
            // inside the show listener, because the view has not been laid out yet at this point.
            if (parent != null) {
                val behavior = BottomSheetBehavior.from(parent)
                builder.setOnShowListener() { behavior.setPeekHeight(dialogView.height) } // set initial height/view
            }

            bar.messageText.text = title
            bar.countText.text = prompt
            bar.searchField.visibility = View.GONE
            bar.secondButton.visibility = View.GONE
            bar.thirdButton.visibility = View.GONE

            bar.firstButton.text = confirm
            bar.firstButton.setOnClickListener()
            {
                dismissedWithButton = true
                confirmAction()
                builder.dismiss()
            }

            builder.setOnDismissListener() { if (!dismissedWithButton && onDismiss != null) onDismiss() }

            return builder
        }

        // Builds the same sheet as confirmSheet, step for step.
        fun confirmSheetAlt(context: Context, title: String, confirm: String, prompt: CharSequence, confirmAction: () -> Unit, onDismiss: (() -> Unit)? = null) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            var dismissedWithButton : Boolean = false
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)

            // set behavior properties
            val parent = dialogView.parent as? View
            if (parent != null) {
                val behavior = BottomSheetBehavior.from(parent)
                builder.setOnShowListener() { behavior.setPeekHeight(dialogView.height) } // set initial height/view
            }

            bar.messageText.text = title
            bar.countText.text = prompt
            bar.searchField.visibility = View.GONE
            bar.secondButton.visibility = View.GONE
            bar.thirdButton.visibility = View.GONE

            bar.firstButton.text = confirm
            bar.firstButton.setOnClickListener()
            {
                dismissedWithButton = true
                confirmAction()
                builder.dismiss()
            }

            builder.setOnDismissListener() { if (!dismissedWithButton && onDismiss != null) onDismiss() }

            return builder
        }

        fun createDialog(context: Context, title: String, prompt: CharSequence) : AlertDialog = infoDialog(context, title, prompt)

        fun createMessageDialog(context: Context, title: String, prompt: CharSequence) : AlertDialog = infoDialog(context, title, prompt)

        // A one-button alert labelled with the ok string. The button only dismisses, and no
        // dismiss listener is set, so the dialog reports nothing back to its caller.
        fun infoDialog(context: Context, title: CharSequence, prompt: CharSequence) : AlertDialog
        {
            val builder = AlertDialog.Builder(context).create()
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setView(dialogView)

            bar.messageText.text = title
            bar.countText.text = prompt
            bar.searchField.visibility = View.GONE
            bar.secondButton.visibility = View.GONE
            bar.thirdButton.visibility = View.GONE

            bar.firstButton.text = ViewEffectsUtils.getStringResource(R.string.ok)
            bar.firstButton.setOnClickListener()
            {
                builder.dismiss()
            }

            return builder
        }

        // Lists contacts in a RecyclerView; tapping one dismisses the sheet and calls dial on that
        // contact. The title goes into footerText, and a fixed logo image is set.
        fun contactSheet(context: Context, title: String, helpText: CharSequence? = null, contacts: List<PhoneContact>) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            val bar = RecyclerPanelBinding.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)
            bar.footerText.text = title
            bar.imageView.setImageResource(R.drawable.mainlogo)

            if (contacts.isNotEmpty())
            {
                // helpText is applied only when there are contacts; in the empty case the same
                // view shows the no-contacts string instead.
                bar.titleText.setTextOrHide(helpText)

                // ModelAdapter wraps each PhoneContact in a SummaryItem and keeps the contact as
                // item.model, which the click handler casts back.
                val model = ModelAdapter<PhoneContact, SummaryItem> { parent -> SummaryItem(parent) }
                val adapter = FastAdapter.with(model)
                // Returning true marks the click as handled.
                adapter.onClickListener = { _, _, item, _ ->
                    builder.dismiss()
                    (item.model as PhoneContact).dial(context)
                    true
                }
                val recyclerView = bar.listView
                recyclerView.setAdapter(adapter)
                recyclerView.setLayoutManager(LinearLayoutManager(context))
                recyclerView.addItemDecoration(DividerDecoration(context))
                // The contacts are set after the adapter and layout manager are attached, and
                // notifyAdapterDataSetChanged then refreshes the list.
                model.set(contacts)
                adapter.notifyAdapterDataSetChanged()
            }
            else bar.titleText.setText(getLocalizedString(R.string.noContacts))

            return builder
        }

        // An HttpError whose response is ValidationResult.NoWarning gets a local alert showing the
        // reason, a blank line and the barcode. Any other error goes to ErrorDialogs.showError
        // with the barcode appended the same way. In the local case, confirmAction runs however
        // the alert is closed, because confirmDialog keeps confirmOnDismiss true.
        fun showScanError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) {
            // Customize error messages based on status code and warning
            var title = ViewEffectsUtils.getStringResource(R.string.unable_to)

            if (error is AppError.HttpError && error.response is ValidationResult.NoWarning) { // wrap barcode
                // A 404 also swaps the title to the invalid string; any other status keeps
                // unable_to.
                val reason = if (error.statusCode == 404) {
                    title = ViewEffectsUtils.getStringResource(R.string.invalid)
                    ViewEffectsUtils.getStringResource(R.string.statusNoLongerValid)
                } else {
                    ViewEffectsUtils.getStringResource(R.string.noValidStatusAction)
                }
                confirmDialog(
                    context,
                    title,
                    reason + "\n\n" + barcode,
                    confirmAction = confirmAction
                ).show()
            } else
                ErrorDialogs.showError(context, error, extra = "\n\n$barcode", callback = confirmAction)
        }

        // The same shape as showScanError but with job strings, and the title stays unable_to even
        // for a 404.
        fun showScanErrorShort(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) {
            // Customize error messages based on status code and warning
            val title = ViewEffectsUtils.getStringResource(R.string.unable_to)

            if (error is AppError.HttpError && error.response is ValidationResult.NoWarning) { // wrap barcode
                val reason = if (error.statusCode == 404) {
                    ViewEffectsUtils.getStringResource(R.string.jobNoLongerValid)
                } else {
                    ViewEffectsUtils.getStringResource(R.string.noValidJobAction)
                }
                confirmDialog(
                    context,
                    title,
                    reason + "\n\n" + barcode,
                    confirmAction = confirmAction
                ).show()
            } else
                ErrorDialogs.showError(context, error, extra = "\n\n$barcode", callback = confirmAction)
        }

        // The same shape as showScanErrorShort, with group strings.
        fun showScanErrorAlt(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) {
            // Customize error messages based on status code and warning
            val title = ViewEffectsUtils.getStringResource(R.string.unable_to)

            if (error is AppError.HttpError && error.response is ValidationResult.NoWarning) { // wrap barcode
                val reason = if (error.statusCode == 404) {
                    ViewEffectsUtils.getStringResource(R.string.groupNoLongerValid)
                } else {
                    ViewEffectsUtils.getStringResource(R.string.noValidGroupAction)
                }
                confirmDialog(
                    context,
                    title,
                    reason + "\n\n" + barcode,
                    confirmAction = confirmAction
                ).show()
            } else
                ErrorDialogs.showError(context, error, extra = "\n\n$barcode", callback = confirmAction)
        }

        // First checks for a 404 with booking insight unsupported, whatever the response type, so
        // that case wins over the NoWarning branch; its message has no barcode. For example, a 404
        // with insight supported and a NoWarning response falls through to the invalid title and
        // noLongerValidBooking followed by the barcode.
        fun showScanErrorBooking(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) {
            // Customize error messages based on status code and warning
            var title = ViewEffectsUtils.getStringResource(R.string.unable_to)
            // Reads the booking insight setting from this context's stored preferences on each
            // call.
            val isSupported = PrefsStore.isBookingInsightSupported(PrefsStore.getPreferences(context))
            // reason already carries the barcode where needed, so it is passed to confirmDialog
            // unchanged.
            val reason =
            if (error is AppError.HttpError && error.statusCode == 404 && !isSupported) { // add booking without barcode
                title = ViewEffectsUtils.getStringResource(R.string.unknownBookingTitle)
                ViewEffectsUtils.getStringResource(R.string.unknownInsight)
            } else if (error is AppError.HttpError && error.response is ValidationResult.NoWarning) { // wrap barcode
                (if (error.statusCode == 404) {
                    title = ViewEffectsUtils.getStringResource(R.string.invalid)
                    ViewEffectsUtils.getStringResource(R.string.noLongerValidBooking)
                } else
                    ViewEffectsUtils.getStringResource(R.string.bookingIssue)) + "\n\n" + barcode
            }
            else {
                // The return skips the shared confirmDialog below, which serves only the two
                // handled branches.
                ErrorDialogs.showError(context, error, extra = "\n\n$barcode", callback = confirmAction)
                return
            }
            confirmDialog(
                context,
                title,
                reason,
                confirmAction = confirmAction
            ).show()
        }

        // The checks run in this order: NoDataError (which also sets the title to noLocationData),
        // then HttpError 404, then 403 whatever the response, then an HttpError with a NoWarning
        // response; anything else goes to ErrorDialogs. For example, a 403 with a NoWarning
        // response shows locationNotAuthorized, because the 403 test comes first.
        fun showScanErrorNoData(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) {
            // Customize error messages based on status code and warning
            var title = ViewEffectsUtils.getStringResource(R.string.unable_to)

            val reason =
            if (error is AppError.NoDataError) {
                title = ViewEffectsUtils.getStringResource(R.string.noLocationData)
                ViewEffectsUtils.getStringResource(R.string.noDataError)
            }
            else if (error is AppError.HttpError && error.statusCode == 404) { // wrap barcode
                ViewEffectsUtils.getStringResource(R.string.locationNotFound)
            }
            else if (error is AppError.HttpError && error.statusCode == 403) { // wrap barcode
                ViewEffectsUtils.getStringResource(R.string.locationNotAuthorized)
            }
            else if (error is AppError.HttpError && error.response is ValidationResult.NoWarning) { // wrap barcode
                ViewEffectsUtils.getStringResource(R.string.locationNotValid)
            }
            else {
                ErrorDialogs.showError(context, error, extra = "\n\n$barcode", callback = confirmAction)
                return
            }

            confirmDialog(
                context,
                title,
                reason + "\n\n" + barcode,
                confirmAction = confirmAction
            ).show()
        }

        // The same shape as showScanErrorShort, with code strings.
        fun showScanErrorBasic(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) {
            // Customize error messages based on status code and warning
            val title = ViewEffectsUtils.getStringResource(R.string.unable_to)

            if (error is AppError.HttpError && error.response is ValidationResult.NoWarning) { // wrap barcode
                val reason = if (error.statusCode == 404) {
                    ViewEffectsUtils.getStringResource(R.string.codeNoLongerValid)
                } else {
                    ViewEffectsUtils.getStringResource(R.string.noValidCodeAction)
                }
                confirmDialog(
                    context,
                    title,
                    reason + "\n\n" + barcode,
                    confirmAction = confirmAction
                ).show()
            } else
                ErrorDialogs.showError(context, error, extra = "\n\n$barcode", callback = confirmAction)
        }

        // Any HttpError 404 gets reasonNotFoundDefault whatever its response; otherwise a
        // NoWarning response gives reasonValidDefault. The title stays unable_to in both cases.
        fun showScanErrorLast(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) {
            // Customize error messages based on status code and warning
            val title = ViewEffectsUtils.getStringResource(R.string.unable_to)

            val reason =
            if (error is AppError.HttpError && error.statusCode == 404) { // wrap barcode
                ViewEffectsUtils.getStringResource(R.string.reasonNotFoundDefault)
            }
            else if (error is AppError.HttpError && error.response is ValidationResult.NoWarning) { // wrap barcode
                ViewEffectsUtils.getStringResource(R.string.reasonValidDefault)
            }
            else {
                ErrorDialogs.showError(context, error, extra = "\n\n$barcode", callback = confirmAction)
                return
            }

            confirmDialog(
                context,
                title,
                reason + "\n\n" + barcode,
                confirmAction = confirmAction
            ).show()
        }

        // The scan error of each kind of record, under the names the scanners call.
        fun showBookingError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) =
            showScanErrorBooking(context, error, barcode, confirmAction)

        fun showJobError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) =
            showScanErrorShort(context, error, barcode, confirmAction)

        fun showLabError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) =
            showScanError(context, error, barcode, confirmAction)

        fun showStockError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) =
            showScanErrorLast(context, error, barcode, confirmAction)

        fun showBlockError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) =
            showScanErrorAlt(context, error, barcode, confirmAction)

        fun showProductError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) =
            showScanErrorBasic(context, error, barcode, confirmAction)

        // showLookupError maps to the only variant that handles AppError.NoDataError.
        fun showLookupError(context: Context, error: AppError, barcode: String, confirmAction: () -> Unit) =
            showScanErrorNoData(context, error, barcode, confirmAction)

        // The dialogs above in the other call forms their callers use.
        fun showDecisionDialog(activity: Context, title: String, decisionTitle: String, decisionPromptTxt: String,
                               requestReasonTxt: CharSequence, positiveFunc: () -> Unit, randomPositiveFunc: () -> Unit = {},
                               negativeFunc: (() -> Unit)? = null) =
            confirmDenySheet(activity, title, decisionTitle, decisionPromptTxt, requestReasonTxt,
                confirmAction = positiveFunc, denyAction = randomPositiveFunc, onDismiss = negativeFunc)

        // canBeDismissed becomes the button text. The alert keeps confirmOnDismiss true, so
        // positiveFunc runs however the alert is closed.
        fun showInfoDialog(activity: Context, title: String, canBeDismissed: String, rationaleText: CharSequence, positiveFunc: () -> Unit) =
            confirmDialog(activity, title, rationaleText, canBeDismissed, confirmAction = positiveFunc)

        // Returns the confirm/deny sheet, not an alert, with isPattern false so the negative
        // button shows in red.
        fun confirmDialog(context: Context, title: String, message: CharSequence, positiveButtonText: String,
                          negativeButtonText: String, onPositive: () -> Unit, onNegative: () -> Unit) =
            confirmDenySheet(context, title, positiveButtonText, negativeButtonText, message, confirmAction = onPositive, denyAction = onNegative)

        // warningDialog, errorDialog and promptDialog all build the one-button alert with
        // confirmOnDismiss true, so their callback runs on the button and on any other close.
        fun warningDialog(context: Context, title: String, message: CharSequence, positiveButtonText: String, onPositive: () -> Unit) =
            confirmDialog(context, title, message, positiveButtonText, confirmAction = onPositive)

        fun errorDialog(context: Context, title: String, message: CharSequence, buttonText: String, onButtonClick: () -> Unit) =
            confirmDialog(context, title, message, buttonText, confirmAction = onButtonClick)

        fun promptDialog(context: Context, title: String, prompt: CharSequence, onRetry: () -> Unit) =
            confirmDialog(context, title, prompt, confirmAction = onRetry)

        fun showDialog(context: Context, title: String, prompt: CharSequence) = infoDialog(context, title, prompt)

        /** An alert with one button; onDismiss runs however it is closed. */
        fun createAlertDialog(context: Context, title: String, message: CharSequence, onDismiss: (() -> Unit)? = null) =
            confirmDialog(context, title, message, confirmAction = onDismiss ?: {})

        // The same as createAlertDialog; with a null onDismiss, the button only closes the alert.
        fun alertDialog(context: Context, title: String, message: CharSequence, onDismiss: (() -> Unit)? = null) =
            createAlertDialog(context, title, message, onDismiss)

        // Maps isPattern to which button is critical: false (the default) marks deny, true marks
        // confirm. Both buttons keep systemRegular as their base colour, and buttonSheet then
        // overrides the critical one with criticalRed.
        fun confirmDenySheet(context: Context,
                             title: String,
                             confirm: String,
                             deny: String,
                             prompt: CharSequence,
                             isPattern: Boolean = false,
                             confirmAction: () -> Unit,
                             denyAction: () -> Unit,
                             onDismiss: (() -> Unit)? = null) : BottomSheetDialog
        {
            val negative = !isPattern
            val positive = isPattern

            return buttonSheet(context, title, prompt,
                DialogAction(confirm, critical = positive, action = confirmAction),
                DialogAction(deny, critical = negative, action = denyAction), onDismiss = onDismiss)
        }

        // Like confirmDenySheet, but built directly with a DateTimeField placed through
        // constrainBackDateView relative to the content layout and button row. Both buttons pass
        // the field's current value, possibly null, to their action.
        fun confirmDenyDateSheet(context: Context,
                                 title: String,
                                 confirm: String,
                                 deny: String,
                                 prompt: CharSequence,
                                 isPattern: Boolean = false,
                                 confirmAction: (Long?) -> Unit,
                                 denyAction: (Long?) -> Unit,
                                 onDismiss: (() -> Unit)? = null) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            var dismissedWithButton = false
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)

            // set behavior properties
            val parent = dialogView.parent as? View
            if (parent != null) {
                val behavior = BottomSheetBehavior.from(parent)
                builder.setOnShowListener() { behavior.setPeekHeight(dialogView.height) } // set initial height/view
            }

            val constraintLayout = bar.contentLayout
            val buttonLayout = bar.buttonRow

            // Configure DateTimeField
            val field = DateTimeField(context)
            // Gives the new view an id, since ConstraintLayout constraints refer to views by id.
            field.id = R.id.dateTimeField
            field.setupStyle(DateTimeField.Theme.Green)

            constrainBackDateView(0, field, constraintLayout, buttonLayout, 15, 20)

            bar.messageText.text = title
            bar.countText.text = prompt
            bar.searchField.visibility = View.GONE
            bar.thirdButton.visibility = View.GONE

            bar.firstButton.text = confirm
            bar.firstButton.setOnClickListener()
            {
                dismissedWithButton = true
                // The date is read at the moment of the tap, so it reflects any edits the user
                // made in the field.
                confirmAction(field.getUpdatedDateTime())
                builder.dismiss()
            }

            bar.secondButton.text = deny
            bar.secondButton.setOnClickListener()
            {
                dismissedWithButton = true
                denyAction(field.getUpdatedDateTime())
                builder.dismiss()
            }

            // The same colour rule as confirmDenySheet, applied here directly: isPattern false
            // turns the deny button red, true turns the confirm button red, and the other keeps
            // the layout's colour.
            if (!isPattern)
                bar.secondButton.setTextColor(ContextCompat.getColor(context, R.color.criticalRed))
            else
                bar.firstButton.setTextColor(ContextCompat.getColor(context, R.color.criticalRed))

            builder.setOnDismissListener()
            {
                if (!dismissedWithButton && onDismiss != null)
                    onDismiss();
            }

            return builder
        }

        /**
         * A two-valued metric's choice sheet: the field name over the prompt, then the two values
         * and a clear button.
         */
        fun showMetricChoice(context: Context, fieldName: String, prompt: CharSequence,
                             primary: DialogAction, secondary: DialogAction, tertiary: DialogAction) : BottomSheetDialog =
            buttonSheet(context, fieldName, prompt, primary, secondary, tertiary)

        /** A sheet button; the default choice is shown in the primary colour. */
        fun Action(title: CharSequence, isDefault: Boolean, action: () -> Unit) =
            DialogAction(title, if (isDefault) R.color.color_primary else R.color.systemRegular, false, action)

        // The core two- or three-button sheet. Each button gets its title and colorRes, runs its
        // action before the dismiss, and is then recoloured criticalRed if critical. A null
        // button3 hides the third button with setGoneWhen, and onDismiss runs only for closes that
        // do not come from a button.
        fun buttonSheet(context: Context,
                        title: String,
                        prompt: CharSequence,
                        button1: DialogAction,
                        button2: DialogAction,
                        button3: DialogAction? = null,
                        onDismiss: (() -> Unit)? = null) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            var dismissedWithButton = false
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)

            // set behavior properties
            val parent = dialogView.parent as? View
            if (parent != null) {
                val behavior = BottomSheetBehavior.from(parent)
                builder.setOnShowListener() { behavior.setPeekHeight(dialogView.height) } // set initial height/view
            }

            bar.messageText.text = title
            bar.countText.text = prompt
            bar.searchField.visibility = View.GONE

            bar.firstButton.text = button1.title
            // The base colour is set first, so the critical check below, which must come after it,
            // takes precedence over colorRes.
            bar.firstButton.setTextColor(ContextCompat.getColor(context, button1.colorRes))
            bar.firstButton.setOnClickListener()
            {
                dismissedWithButton = true
                button1.action()
                builder.dismiss()
            }

            if (button1.critical)
                bar.firstButton.setTextColor(ContextCompat.getColor(context, R.color.criticalRed))

            bar.secondButton.text = button2.title
            bar.secondButton.setTextColor(ContextCompat.getColor(context, button2.colorRes))
            bar.secondButton.setOnClickListener()
            {
                dismissedWithButton = true
                button2.action()
                builder.dismiss()
            }

            if (button2.critical)
                bar.secondButton.setTextColor(ContextCompat.getColor(context, R.color.criticalRed))

            if (button3 != null)
            {
                bar.thirdButton.text = button3.title
                bar.thirdButton.setTextColor(ContextCompat.getColor(context, button3.colorRes))
                bar.thirdButton.setOnClickListener()
                {
                    dismissedWithButton = true
                    button3.action()
                    builder.dismiss()
                }

                if (button3.critical)
                    bar.thirdButton.setTextColor(ContextCompat.getColor(context, R.color.criticalRed))
            }
            else
                bar.thirdButton.setGoneWhen(true)

            builder.setOnDismissListener()
            {
                if (!dismissedWithButton && onDismiss != null)
                    onDismiss();
            }

            return builder
        }

        // Like buttonSheet, but no colorRes is applied, only the critical red, and the third
        // button loses its background.
        fun textButtonSheet(context: Context, title: String,
                               prompt: CharSequence,
                               button1: DialogAction,
                               button2: DialogAction,
                               textButton: DialogAction,
                               onDismiss: (() -> Unit)? = null) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            var dismissedWithButton = false
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)

            // set behavior properties
            val parent = dialogView.parent as? View
            if (parent != null) {
                val behavior = BottomSheetBehavior.from(parent)
                builder.setOnShowListener() { behavior.setPeekHeight(dialogView.height) } // set initial height/view
            }

            bar.messageText.text = title
            bar.countText.text = prompt
            bar.searchField.visibility = View.GONE

            bar.firstButton.text = button1.title
            bar.firstButton.setOnClickListener()
            {
                dismissedWithButton = true
                button1.action()
                builder.dismiss()
            }

            if (button1.critical)
                bar.firstButton.setTextColor(ContextCompat.getColor(context, R.color.criticalRed))

            bar.secondButton.text = button2.title
            bar.secondButton.setOnClickListener()
            {
                dismissedWithButton = true
                button2.action()
                builder.dismiss()
            }

            if (button2.critical)
                bar.secondButton.setTextColor(ContextCompat.getColor(context, R.color.criticalRed))

            bar.thirdButton.text = textButton.title
            // With the background cleared, only the text of textButton remains, which sets it
            // apart from the two other buttons.
            bar.thirdButton.background = null
            bar.thirdButton.setOnClickListener()
            {
                dismissedWithButton = true
                textButton.action()
                builder.dismiss()
            }

            if (textButton.critical)
                bar.thirdButton.setTextColor(ContextCompat.getColor(context,
                    R.color.criticalRed)
                )

            builder.setOnDismissListener()
            {
                if (!dismissedWithButton && onDismiss != null)
                    onDismiss();
            }

            return builder
        }

        // Three fixed choices, coloured through colorFor with last index 2: Bottom turns only the
        // third red, Top only the first, All every one and None none. Unlike the sheets above, it
        // sets no peek height.
        fun choiceSheet(context: Context, title: String,
                           prompt: CharSequence,
                           criticalChoicePosition: ChoicePosition = ChoicePosition.None,
                           choice0: String,
                           choice1: String,
                           choice2: String,
                           action0: () -> Unit,
                           action1: () -> Unit,
                           action2: () -> Unit,
                           onDismiss: (() -> Unit)? = null) : BottomSheetDialog
        {
            val builder = BottomSheetDialog(context)
            var dismissedWithButton = false
            val bar = ButtonPanelBinding2.inflate(LayoutInflater.from(context))
            val dialogView = bar.root;
            builder.setContentView(dialogView)

            bar.messageText.text = title
            bar.countText.text = prompt
            bar.searchField.visibility = View.GONE

            bar.firstButton.text = choice0
            bar.firstButton.setOnClickListener()
            {
                dismissedWithButton = true
                action0()
                builder.dismiss()
            }

            bar.secondButton.text = choice1
            bar.secondButton.setOnClickListener()
            {
                dismissedWithButton = true
                action1()
                builder.dismiss()
            }

            bar.thirdButton.text = choice2
            bar.thirdButton.setOnClickListener()
            {
                dismissedWithButton = true
                action2()
                builder.dismiss()
            }

            listOf(bar.firstButton, bar.secondButton, bar.thirdButton)
               .forEachIndexed { i, t ->
                   t.setTextColor(ContextCompat.getColor(context, criticalChoicePosition.colorFor(i, 2)))
               }

            builder.setOnDismissListener()
            {
                if (!dismissedWithButton && onDismiss != null)
                    onDismiss();
            }

            return builder
        }

        // Set min and max date
        fun showDatePicker(context: Context, date: Date? = null, minDate: Date? = null, maxDate: Date? = null, onDateSet: ((Boolean, Date?) -> Unit)? = null) {
            // Starts the calendar at date, or at now when date is null. DatePicker months are
            // zero-based like Calendar.MONTH, so values pass through both ways unchanged.
            val calendar = Calendar.getInstance()
            if (date != null)
                calendar.time = date

            // Create the DatePickerDialog
            val datePickerDialog = DatePickerDialog(context,
                { view, year, monthOfYear, dayOfMonth ->
                    if (!view.isShown)
                        // If the picker view is not shown when the callback fires, the caller gets
                        // false and no date.
                        onDateSet?.invoke(false, null)
                    else {
                        val selectedDate = Calendar.getInstance()
                        // set() changes only year, month and day, so the reported Date keeps the
                        // current time of day from getInstance.
                        selectedDate.set(year, monthOfYear, dayOfMonth)
                        onDateSet?.invoke(true, selectedDate.time)
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // If both bounds are given and maxDate is before minDate, neither is applied.
            // Otherwise each given bound is applied on its own; for example, setting only minDate
            // leaves the maximum open.
            if (minDate != null && maxDate != null && maxDate.before(minDate)) {} // ignore
            else {
                if (minDate != null)
                    datePickerDialog.datePicker.minDate = minDate.time
                if (maxDate != null)
                    datePickerDialog.datePicker.maxDate = maxDate.time
            }

            // Show the dialog
            datePickerDialog.show()
        }

        /** A confirm dialog whose confirming runs [onPositive]. */
        fun createDialog(context: Context, title: String, prompt: CharSequence, onPositive: () -> Unit): AlertDialog =
            confirmDialog(context, title, prompt, confirmAction = onPositive)

        /** The one-button message dialog under the name the vessel pages use. */
        fun createAlert(context: Context, title: String, prompt: CharSequence): AlertDialog = infoDialog(context, title, prompt)

        /** The confirm dialog under the name the vessel pages use; confirming runs [confirmAction]. */
        fun createConfirmDialog(context: Context, title: String, prompt: CharSequence, confirmAction: () -> Unit): AlertDialog =
            confirmDialog(context, title, prompt, confirmAction = confirmAction)

        fun showToast(context: Context, text: String) {
            android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()
        }

        // Each call loads the font through ResourcesCompat from the application context, and the
        // result is nullable.
        fun primaryTypeface(): Typeface? = ResourcesCompat.getFont(App.appContext,
            R.font.mulishregularcustom)
        fun secondaryTypeface(): Typeface? = ResourcesCompat.getFont(App.appContext,
            R.font.mulishsemibold)
        fun tertiaryTypeface(): Typeface? = ResourcesCompat.getFont(App.appContext,
            R.font.mulishmedium)

        // A span built on the primary typeface, which may be null.
        internal fun typefaceSpan() : CustomTypefaceSpan = CustomTypefaceSpan(primaryTypeface())
    }

    // A button's title, base colour resource, critical flag and action, read by buttonSheet,
    // textButtonSheet and showMetricChoice; critical makes those sheets recolour the button
    // criticalRed.
    class DialogAction(val title: CharSequence,
                       @ColorRes val colorRes: Int = R.color.systemRegular,
                       val critical: Boolean,
                       val action: () -> Unit) {
        /** A button that is the sheet's main choice (accent colour) or a plain one. */
        constructor(title: CharSequence, isPrimary: Boolean, action: () -> Unit) :
            this(title, if (isPrimary) R.color.colorAccent else R.color.systemRegular, false, action)
    }

    // Which of a three-choice sheet's buttons colorFor marks as critical.
    enum class ChoicePosition {
        Top,
        Bottom,
        All,
        None;

        /**
         * Returns criticalRed for All, for Top at index 0 and for Bottom at index last; everything
         * else, None included, gets systemRegular. With last 2, Bottom turns only i = 2 red.
         */
        fun colorFor(i : Int, last : Int) : Int {
            return if (this == All || (this == Top && i == 0) || (this == Bottom && i == last)) R.color.criticalRed
            else R.color.systemRegular
        }
    }

    // A field flag with a numeric value: 2 for Error, 1 for Warning, 0 for None.
    enum class FieldFlag(val value: Int)
    {
        Error(2),
        Warning(1),
        None(0);

        /**
         * Error maps to criticalRed, Warning to warningYellow and None to the platform transparent
         * colour.
         */
        fun colorRes() : Int { return when (this) {
            Error -> R.color.criticalRed
            Warning -> R.color.warningYellow
            None -> android.R.color.transparent
        } }
    }
}
