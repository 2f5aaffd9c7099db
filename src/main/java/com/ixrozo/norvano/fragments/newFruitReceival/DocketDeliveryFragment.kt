/*
 * Builds a docket delivery page from the host's delivery docket. It shows a message row, a
 * signature image row and a hint row, then a checkbox and email pair for each of the grower,
 * carrier and user the docket has, followed by any number of added email groups. onDataLoaded adds
 * these rows before the base class takes over, and the three email getters return an address only
 * while its checkbox holds "true". Tapping the signature opens SignatureActivity while the page is
 * editable, and onActivityResult writes the returned file to both the docket and the focused row.
 * Mode changes swap section header rows and checkbox rows back and forth, matching them through
 * the "index" and "sectionNumber" tags.
 */
package com.ixrozo.norvano.fragments.newFruitReceival

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IItem
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.SignatureActivity
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.common.BaseAddingGroupFieldsFragment
import com.ixrozo.norvano.stringRes
import app.form.ModeFormItem
import app.form.ServiceProvider
import app.items.ImageFieldItem
import app.loadup.ActionInfo
import model.FieldLayout
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ImageEditItem
import app.model2.ItemTag
import app.model2.SelectionViewHolder
import app.model2.Task
import app.model2.DownloadableFile
import android.content.Context
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import app.pager.SectionHeaderItem
import app.pager.TextInfoFormItem
import app.receival.EmailFieldGroup
import app.ui.loadAttachmentDrawables
import app.ui.showToast
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.postWithDelay

/**
 * The groups live in the base class as EmailFieldGroup objects, and items below only reads and
 * replaces that same list.
 */
class DocketDeliveryFragment : BaseAddingGroupFieldsFragment<EmailFieldGroup>()
{
    // The adding-groups page's hooks: a section per extra email address, added with its button.
    override fun getActionButtonLabel(): String = stringRes(R.string.email_to_section_title)
    /**
     * The number is ignored, so every added section gets the same title.
     */
    override fun getSectionTitle(number: Int): String = stringRes(R.string.email_to_section_title)
    override fun addNewGroupUnit() = addNewItem()
    override fun usesHeaderMode() = false

    /** The page's groups, every one an extra email address. */
    private var items: MutableList<EmailFieldGroup>
        get() = groups
        set(value) { groups = value }

    /** A docket whose signature is already stored is shown read-only. */
    private val isReadOnly: Boolean get() = order?.signature is DownloadableFile

    /**
     * These flags are only written or read in onEditModeChanged. reloadPending gates the pruning
     * of groups there and is cleared as soon as it is consumed.
     */
    private var isSavable = false
    private var editableFields = false
    private var reloadPending = false

    /**
     * The callback is queued on the RecyclerView with post instead of running inline, so it runs
     * after the scroll has been requested.
     */
    private fun scrollToPosition(position: Int, then: () -> Unit) {
        recyclerView.smoothScrollToPosition(position)
        recyclerView.post(then)
    }

    /**
     * The files are copied into a mutable list because the context extension takes one.
     */
    private fun loadAttachmentDrawables(context: Context, files: List<Task>) = context.loadAttachmentDrawables(files.toMutableList())


    companion object
    {
        // This is read once, when the companion is initialised, and falls back to -1 when
        // resources are null. onActivityResult compares incoming request codes against this value.
        private val signatureRequestCode = App.compositionRoot.resources?.getInteger( R.integer.signatureActivityRequestCode ) ?: -1

        fun create() = DocketDeliveryFragment()
    }

    val title: String = stringRes(R.string.docket_delivery)

    override fun sectionTitle( index: Int ): String = stringRes( R.string.email_to_section_title )

    override fun hasNoItems(): Boolean = items.isEmpty()

    /**
     * Storing a DownloadableFile as the docket signature makes this false, which locks the
     * signature row and stops the signature screen from opening.
     */
    fun isEditable(): Boolean = !isReadOnly

    /**
     * After the base handling, an EmailText field updates the checkbox at focusedPosition - 1. For
     * example, an email row focused at 7 updates the checkbox at 6. Nothing happens when no row is
     * focused.
     */
    override fun applyState( field: FieldModel, isInDataBound: Boolean ) {
        super.applyState(field, isInDataBound)
        when( field.fieldType )
        {
            FieldType.EmailText ->
            {
                focusedPosition?.let {
                    updateCheckboxFromEmail( field.stringValue, it - 1 )
                }
            }
            else -> {}
        }
    }

    /**
     * When the listener is not a ServiceProvider, order is null and the page gets no signature and
     * no per-party email rows.
     */
    private val orderFragment get() = listener as? ServiceProvider
    private val order get() = orderFragment?.deliveryDocket

    /**
     * The three checkbox and email pairs are filled by addMandatoryEmailFields and read by the
     * three getters below. A pair stays null when the docket lacks that party.
     */
    private var growerCheckbox: FieldModel? = null
    private var growerEmail: FieldModel? = null

    private var carrierCheckbox: FieldModel? = null
    private var carrierEmail: FieldModel? = null

    private var myselfCheckbox: FieldModel? = null
    private var myselfEmail: FieldModel? = null

    /**
     * Adds three rows in this order: the delivery message, the signature image taken from the
     * docket, and the drag hint.
     */
    private fun addGeneralFields()
    {
        modelAdapter.add(
            TextInfoFormItem(
                ActionInfo(
                    stringRes(R.string.delivery_docket_msg),
                    null,
                    textSize = 15f
                )
            ),
            ImageFieldItem(
                ImageEditItem(
                    stringRes(R.string.signature),
                    order?.signature
                )
            ),
            TextInfoFormItem(
                ActionInfo(
                    stringRes(R.string.drag_to_move),
                    null,
                    textSize = 15f
                )
            )
        )
    }

    /**
     * This cache is built once per fragment. Later calls reuse the same FieldModel objects, so any
     * ticks and addresses the user entered survive a repeated onDataLoaded.
     */
    private val mandatoryEmailFields = arrayListOf<FieldModel>()

    private fun addMandatoryEmailFields()
    {
        if (mandatoryEmailFields.isEmpty())
        {
            order?.let { docketJob ->

                docketJob.grower?.let { grower ->

                    growerCheckbox = FieldModel(
                        FieldType.Checkbox,
                        "${ getLocalizedString(2131951934, getLocalizedString(R.string.grower)) }${grower.primeName?.withLeadingSpace() ?: ""}"
                    ).apply {
                        fieldNameTextSize = 17f
                        // ListSection.fromFields groups by groupKeyRawText, so a shared key places
                        // the checkbox and its email in one section.
                        groupKeyRawText = "Grower"
                    }
                    growerEmail = FieldModel(
                        FieldType.EmailText,
                        stringRes(R.string.email_address)
                    ).apply {
                        groupKeyRawText = "Grower"
                        stringValue = grower.email ?: ""
                        // The checkbox is pre-ticked only when the docket supplies an address. An
                        // empty address leaves its value unset, so the getters return null.
                        if (stringValue.isNotEmpty())
                            growerCheckbox?.stringValue = "true"
                    }

                    // Each checkbox is added before its email, so the checkbox precedes its
                    // address within the section.
                    growerCheckbox?.let(mandatoryEmailFields::add)
                    growerEmail?.let(mandatoryEmailFields::add)
                }

                docketJob.carrier?.let { carrier ->

                    carrierCheckbox = FieldModel(
                        FieldType.Checkbox,
                        "${ stringRes(R.string.carrier)}: ${carrier.primeName ?: ""}"
                    ).apply {
                        fieldNameTextSize = 17f
                        groupKeyRawText = "Carrier"
                    }
                    carrierEmail = FieldModel(
                        FieldType.EmailText,
                        stringRes(R.string.email_address)
                    ).apply {
                        groupKeyRawText = "Carrier"
                        stringValue = carrier.email ?: ""
                        if (stringValue.isNotEmpty())
                            carrierCheckbox?.stringValue = "true"
                    }

                    carrierCheckbox?.let(mandatoryEmailFields::add)
                    carrierEmail?.let(mandatoryEmailFields::add)
                }

                docketJob.user?.let { user ->

                    myselfCheckbox = FieldModel(
                        FieldType.Checkbox,
                        stringRes(R.string.myself)
                    ).apply {
                        fieldNameTextSize = 17f
                        groupKeyRawText = "Myself"
                    }
                    myselfEmail = FieldModel(
                        FieldType.EmailText,
                        stringRes(R.string.email_address)
                    ).apply {
                        groupKeyRawText = "Myself"
                        stringValue = user.email ?: ""
                        if (stringValue.isNotEmpty())
                            myselfCheckbox?.stringValue = "true"
                    }

                    myselfCheckbox?.let(mandatoryEmailFields::add)
                    myselfEmail?.let(mandatoryEmailFields::add)
                }
            }
        }

        // The sections are keyed by groupKeyRawText, with a null key becoming an empty string. A
        // section is collapsible only if a field carries ItemTag.Collapsible, and none of these
        // fields set that hint here.
        sections = ListSection.fromFields(
            mandatoryEmailFields,
            { it.groupKeyRawText },
            { it.configurationHints.contains(ItemTag.Collapsible) }
        )

        populateSections()

        // A header with an empty title and padding follows the mandatory sections.
        modelAdapter.add(
            Header("", null, padding = 15, topMargin = headerMargin)
        )
    }

    // Email address of the user, or null when the checkbox is not ticked.
    val mandatoryEmailName: String? get() =
        if( myselfCheckbox?.stringValue == "true" )
            myselfEmail?.stringValue
        else null

    /**
     * This returns the grower address only while the checkbox reads "true". A ticked box with a
     * blank address gives an empty string, not null.
     */
    val growerName: String? get() =
        if( growerCheckbox?.stringValue == "true" )
            growerEmail?.stringValue
        else null

    /**
     * This follows the same rule as growerName, for the carrier pair.
     */
    val carrierName: String? get() =
        if( carrierCheckbox?.stringValue == "true" )
            carrierEmail?.stringValue
        else null

    /**
     * This returns the live group list, not a copy taken by this method.
     */
    fun fieldGroups() = items

    fun reload()
    {
        reloadFields()
    }

    // Ticks the checkbox above an email field when an address is entered, unticks it when cleared.
    private fun updateCheckboxFromEmail( email: String, fieldIndex: Int )
    {
        ( modelAdapter.getAdapterItem( fieldIndex ) as? ModeFormItem )?.model?.let { checkbox ->

            if( checkbox.fieldType != FieldType.Checkbox ) return
            // The method has already returned if the row above is not a checkbox.
            val currentValue = checkbox.stringValue
            // The values are the strings "true" and "false", the form the getters compare against.
            // For example, an address of "  " gives "false".
            val newValue = if( email.isBlank() ) false.toString() else true.toString()

            // The row is rebound only when the value actually flips, so typing further characters
            // into a filled address does not notify it again.
            if( newValue != currentValue )
            {
                checkbox.stringValue = newValue
                fastAdapter.notifyAdapterItemChanged(fieldIndex )
            }
        }
    }

    /**
     * The general rows go in first, then the per-party sections, and only then does the base class
     * receive totalCount.
     */
    override fun onDataLoaded( totalCount: Int )
    {
        addGeneralFields()
        addMandatoryEmailFields()
        super.onDataLoaded(totalCount)
    }

    private fun scrollToSummary()
    {
        // This finds the first section header. It scrolls only while the page is read-only,
        // landing three rows past the header. For example, a header at 5 scrolls to 8.
        val index = modelAdapter.adapterItems.indexOfFirst { it is SectionHeaderItem }
        if( index != -1 && !isEditable() )
            recyclerView.smoothScrollToPosition(index + 3 )
    }

    override fun setupRecyclerView(view: View?, savedState: Bundle?) {

        super.setupRecyclerView(view, savedState)

        // The bottom padding is 60dp converted to pixels, or a raw 60 when resources are null.
        recyclerView.setPadding( 0, 0, 0, App.compositionRoot.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60f,
                it.displayMetrics).toInt() } ?: 60 )
    }

    /**
     * Each SectionHeaderItem tagged with an "index" is replaced by a compact checkbox row for that
     * group. The "sectionNumber" tag lets updateSummaryTitles turn it back into a header.
     */
    private fun applySectionSpans()
    {
        val list = modelAdapter.adapterItems

        for( i in list.indices )
        {
            val item = list[i] as? SectionHeaderItem ?: continue
            // A header without an integer "index" stops the whole loop. A missing group on the
            // next line skips only that row.
            val sectionNumber = (item.tag as? Map<*, *>)?.get("index") as? Int ?: break
            val fieldGroup = items.getOrNull(sectionNumber) ?: continue

            modelAdapter.set(i, ModeFormItem(
                fieldGroup.emailCheckBoxField,
                FieldLayout.Style.Compact,
                null )
                .withTag(mapOf(
                    "span" to fieldGroup.getFieldIndexAt(0),
                    "sectionNumber" to sectionNumber,
                    "index"    to 0)))
        }
    }

    /**
     * This reverses applySectionSpans. Checkbox rows whose name starts with the section title
     * become headers again, tagged "index" with their sectionNumber and given a negative
     * identifier. For example, position 4 gets -1004.
     */
    private fun updateSummaryTitles()
    {
        val list = modelAdapter.adapterItems
        val numberTag = "sectionNumber"

        for( i in list.indices )
        {
            val item = list[i] as? ModeFormItem ?: continue
            val fieldItem = item.model
            if( fieldItem.fieldType != FieldType.Checkbox ) continue

            if( fieldItem.fieldName.startsWith(stringRes(R.string.email_to_section_title)) ) {
                // A matching checkbox row that lacks an integer "sectionNumber" ends the whole
                // method, which skips the delayed scroll as well.
                val sectionNumber = (item.tag as? Map<*, *>)?.get(numberTag) as? Int ?: return

                modelAdapter.set( i,
                    SectionHeaderItem(stringRes(R.string.email_to_section_title))
                        .withTag(mapOf( "index" to sectionNumber))
                        .withIdentifier( -( 1000 + i ).toLong() ) )
            }
        }

        // scrollToSummary runs after a short delay through postWithDelay, and only while the
        // fragment has a context.
        context?.let {
            it.postWithDelay(0.1f) {
                scrollToSummary() }
        }
    }

    fun addNewItem()
    {
        val group = EmailFieldGroup()
        // Naming the checkbox with the section title is what lets updateSummaryTitles recognise
        // this group's row by its prefix.
        group.emailCheckBoxField.fieldName = stringRes(R.string.email_to_section_title)
        addGroup(group)
        // The options menu is invalidated so the host rebuilds it after a group is added.
        hostActivity.invalidateOptionsMenu()
    }

    override fun onEditModeChanged( editable: Boolean, isReload: Boolean )
    {
        isSavable = false

        editableFields = true

        // Every group's emailCheckEnabled is set to isReadOnly.
        items.forEach { it.emailCheckEnabled = isReadOnly }

        if (reloadPending) {

            reloadPending = false

            if (!editable) {

                // This collects the "index" tags of the headers still in the adapter.
                val usedIndices = modelAdapter.adapterItems.mapNotNull {
                    (it as? SectionHeaderItem)?.tag?.let { tag -> (tag as? Map<*, *>)?.get("index") as? Int }
                }.toSet()

                // Groups whose position is not among the collected tags are dropped, and the
                // survivors are renumbered by position. For example, tags {0, 2} over three groups
                // keep the first and third.
                items = items.filterIndexed { index, _ -> usedIndices.contains( index ) }.toMutableList()
                listener?.onActionTracked()
            }

            super.reloadFields()
        }

        // Headers are turned into checkbox rows after any reload, followed by a full rebind.
        applySectionSpans()

        fastAdapter.notifyAdapterDataSetChanged()
    }

    override fun bindViewHolder( holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any> )
    {
        super.bindViewHolder(holder, position, payloads)

        if (holder is SelectionViewHolder) {
            // Selection rows get a fixed height of 50dp, or a raw 50 pixels when resources are
            // null.
            holder.itemView.layoutParams.height = App.compositionRoot.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, it.displayMetrics).toInt()} ?: 50
        }

        // The signature row is dimmed to 0.6 alpha while the docket is read-only.
        val alpha = if( isReadOnly ) 0.6f else 1f

        (holder as? ImageFieldItem.ViewHolder)?.itemView?.alpha = alpha
    }

    override fun onModeChanged( isEditMode: Boolean )
    {
        super.onModeChanged( isEditMode )

        // After the base handling, the groups are re-enabled from isReadOnly and the checkbox rows
        // are turned back into section headers.
        items.forEach { it.emailCheckEnabled = isReadOnly }

        updateSummaryTitles()
    }

    override fun onItemInserted( index: Int, item: IItem<*>, position: Int )
    {
        // The position is shifted by one before the base class sees it.
        super.onItemInserted( index, item, position + 1 )
    }

    override fun onItemSelected( item: IItem<*>, position: Int )
    {
        super.onItemSelected(item, position)

        // The position is stored before launching, because onActivityResult writes the new
        // signature into the row at focusedPosition.
        focusedPosition = position

        if (item is ImageFieldItem)
        {
            context?.let {

                if( isEditable() )
                    startActivityForResult(SignatureActivity.createIntent( it, order?.signature ), signatureRequestCode)
            }
        }
    }

    fun scrollToSignatureAndWobble()
    {
        // Position 2 is used both for the scroll and for finding the signature holder. If no
        // holder is laid out there, only the toast appears.
        scrollToPosition( 2 ) {

            context?.let {

                val wobbleAnimation =  AnimationUtils.loadAnimation( it, R.anim.vertical_wobble )
                (recyclerView.findViewHolderForLayoutPosition(2) as? ImageFieldItem.ViewHolder)?.itemView?.startAnimation( wobbleAnimation )

                it.showToast(stringRes(R.string.tap_the_signature_to_delivery_the_docket))
            }
        }
    }

    override fun onActivityResult( requestCode: Int, resultCode: Int, data: Intent? )
    {
        super.onActivityResult( requestCode, resultCode, data )

        // Result code with which the signature screen returns a new signature.
        if( resultCode == 100 )
        {
            data?.let { data0 ->

                if( requestCode == signatureRequestCode )
                {
                    // The new signature is read as a Task parcelable under "NEW_SIGNATURE", and a
                    // missing extra ends handling.
                    data0.getParcelableExtra<Task>( "NEW_SIGNATURE" )?.let { file ->

                        activity?.let {
                            loadAttachmentDrawables(it, listOf(file))
                        }

                        // The docket's signature is replaced, so isReadOnly now depends on whether
                        // this file is a DownloadableFile.
                        order?.signature = file

                        // This relies on focusedPosition still being the signature row set in
                        // onItemSelected. With no focused row, only the docket is updated.
                        focusedPosition?.let {
                            (modelAdapter.getAdapterItem( it ) as? ImageFieldItem )?.model?.transferableFile = file
                            fastAdapter.notifyAdapterItemChanged(it )
                        }
                    }
                }
            }
        }
    }
}

// The forms of the list and row members this page calls.
private fun ListSection.Companion.fromFields(fields: List<FieldModel>, key: (FieldModel) -> String?, collapsible: (FieldModel) -> Boolean) =
    groupItems(fields, { key(it as FieldModel).orEmpty() }, { collapsible(it as FieldModel) }).toMutableList()
/**
 * The item is returned through apply, so tag and identifier calls can be chained during
 * construction.
 */
private fun <T : IItem<*>> T.withTag(tag: Any?): T = apply { this.tag = tag }
private fun <T : IItem<*>> T.withIdentifier(identifier: Long): T = apply { this.identifier = identifier }
