/*
 * Edits one note's text, photo attachments and place, then hands the result to a host for saving.
 * onCreate reads the Config from the arguments and finds the host, trying the activity before the
 * parent fragment. onCreateView fills the page from that Config and embeds an AttachmentFragment
 * in the footer. Edits are written back into the same Config: attachment additions and removals as
 * they happen, the place when a lookup resolves, and the text only at save. The first edit sets
 * hasChanges and tells the host once, and close() uses that flag to decide whether to ask before
 * leaving.
 */
package com.ixrozo.norvano.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.data.LocationHelper
import app.data.MyLocation
import app.model.site.ReportBlock
import app.model.site.SiteAddress
import app.model2.AttachmentSource
import app.model2.ItemCategory
import app.model2.Task
import app.ui.binding.DetailFormBinding2
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ImageCaptureHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import request.RequestCodes
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date

/**
 * The note editor: the note's text, its attachments (photos from the camera or the gallery, shown
 * by AttachmentFragment) and, where the server records it, the place. It is opened through the
 * host's navigation graph with its Config under "NOTE_CONFIG"; the host saves the note.
 */
class NorvanoNoteFragment : Fragment(), AttachmentFragment.NoteAttachmentListener, LocationHelper.LocationListener {

    @Parcelize
    class NoteMeta(val canEdit: Boolean, val title: String?, val who: String?, val date: Date?) : Parcelable {
        /** The block screen's form: the assessment's author heads the note. */
        constructor(who: String?, where: MyLocation?, assessBy: String?, date: Date?) : this(true, assessBy, who, date)

        /** The add-assessment screen's form: the note starts from the assessment's place. */
        constructor(who: String?, location: MyLocation?, onDate: String?, vintage: Int) : this(true, onDate, who, null) {
            // Set after the primary constructor runs, because location is a body property and not
            // a constructor parameter.
            this.location = location
        }

        /** The place the note carries; Config.noteMeta brings the one picked in the editor. */
        @IgnoredOnParcel
        var location: MyLocation? = null
    }

    @Parcelize
    class AttachmentMeta(val canAddAttachments: Boolean = true) : Parcelable

    /**
     * Location settings for the page: hasGPSMeta decides whether the place row is shown. where is
     * a constructor property, so unlike NoteMeta.location it survives parceling, and it is the
     * place the editor reads, updates and clears.
     */
    @Parcelize
    class LocationMeta(
        val hasLocation: Boolean,
        val hasIncorrectPermission: Boolean,
        val hasGPSAccessPermission: Boolean,
        val hasGPSMeta: Boolean,
        var where: MyLocation? = null
    ) : Parcelable {
        /** The add-assessment screen's names, in the same order. */
        constructor(enableLocation: Boolean, canGeolocate: Boolean, updateFileTag: Boolean, canLocate: Boolean) :
            this(enableLocation, canGeolocate, updateFileTag, canLocate, null)
    }

    /**
     * The editor's whole state, passed in and handed back to the host. text is rewritten on save,
     * attachments grows and shrinks with the attachment list, and locationMeta.where follows the
     * chosen place. isReadOnly disables the text field and hides the save button and the attach
     * action.
     */
    @Parcelize
    class Config(
        var text: String,
        val meta: NoteMeta,
        val attachments: ArrayList<Task>,
        val attachmentMeta: AttachmentMeta,
        val locationMeta: LocationMeta,
        val isReadOnly: Boolean = false,
        val noteId: Int? = null
    ) : Parcelable {
        /** The block screen's form: a note that may not be applied opens read-only. */
        constructor(
            note: String, noteMeta: NoteMeta, harvestList: ArrayList<Task>, attachmentMeta: AttachmentMeta,
            locationMeta: LocationMeta, isFromNewAssessment: Boolean, isNew: Boolean, allowApply: Boolean,
            historyId: Int? = null
        ) : this(note, noteMeta, harvestList, attachmentMeta, locationMeta, !allowApply, historyId)

        /** The add-assessment screen's form: noteId is the note's text; the editor starts at its place. */
        constructor(
            noteId: String, noteMeta: NoteMeta, attachments: ArrayList<Task>, attachmentMeta: AttachmentMeta,
            locationMeta: LocationMeta, currentVesselId: Int?, canDelete: Boolean
        ) : this(noteId, noteMeta, attachments, attachmentMeta, locationMeta) {
            // NoteMeta.location is not parceled, so its place is copied into locationMeta.where,
            // which is; a place already in locationMeta is kept instead.
            if (locationMeta.where == null) locationMeta.where = noteMeta.location
        }

        /** The note's meta, with the place as the editor left it. */
        val noteMeta: NoteMeta
            get() = meta.also { it.location = locationMeta.where }
    }

    /** The screen that opens the editor hears of changes and saves the note. */
    interface INorvanoNoteFragmentListener {
        /** The edited note is kept by the host (operations keep it until they are submitted). */
        fun onNoteConfigSaved(config: Config) {}

        /** Saves the note; navigateBack closes the editor once it is saved. */
        fun saveNote(config: Config, navigateBack: () -> Unit) {
            // Default order: the host keeps the Config first, and only then is the editor closed.
            onNoteConfigSaved(config)
            navigateBack()
        }

        fun onNotesAttachmentAdded(fromCamera: Boolean) {}

        fun onNoteChanged(hasChanges: Boolean) {}

        fun onNoteClosed() {}

        fun onDiscard() {}

        fun onDismiss() {}

        /** Shows the note, then navigateBack returns from it. */
        fun showNoteWithCallback(config: Config, navigateBack: () -> Unit) = navigateBack()
    }

    private lateinit var binding: DetailFormBinding2
    private lateinit var config: Config
    private var listener: INorvanoNoteFragmentListener? = null
    private val imageCapture = ImageCaptureHelper()
    /**
     * Created on first use by getLocationTracker and reused afterwards.
     */
    private var locationTracker: LocationHelper? = null
    /**
     * Set by the first edit and never cleared; close() asks before discarding only while it is
     * true.
     */
    private var hasChanges = false

    /**
     * Finds the child that onCreateView placed in footerLayout; null before that transaction or if
     * another kind of fragment sits there.
     */
    private val attachmentFragment: AttachmentFragment?
        get() = childFragmentManager.findFragmentById(binding.footerLayout.id) as? AttachmentFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the arguments carry no Config under NOTE_CONFIG.
        config = requireArguments().getParcelable("NOTE_CONFIG")!!
        // With no host found, saving just closes the editor and change reports go nowhere.
        listener = (activity as? INorvanoNoteFragmentListener) ?: (parentFragment as? INorvanoNoteFragmentListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DetailFormBinding2.inflate(inflater, container, false)
        // A null title falls back to the generic note title.
        binding.titleText.text = config.meta.title ?: getLocalizedString(R.string.title_note)
        // Joins whichever of author and formatted date are present with " · ": with only an author
        // it shows just the name, with neither it is empty.
        binding.subtitleText.text = listOfNotNull(config.meta.who,
            config.meta.date?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(it) })
            .joinToString(" · ")
        // The text is set before the watcher is attached, so filling in the existing note does not
        // count as a change.
        binding.inputEdit.setText(config.text)
        binding.inputEdit.isEnabled = !config.isReadOnly
        binding.counterText.text = config.text.length.toString()
        binding.inputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit refreshes the character count and marks the note changed.
                binding.counterText.text = (s?.length ?: 0).toString()
                setChanged()
            }
        })

        // Attaching needs both an editable note and permission from the attachment settings.
        val canAttach = !config.isReadOnly && config.attachmentMeta.canAddAttachments
        binding.actionLayout.visibility = if (canAttach) View.VISIBLE else View.GONE
        binding.hintText.text = getLocalizedString(R.string.add_attachment)
        binding.actionLayout.setOnClickListener { chooseAttachmentSource() }

        binding.fab.visibility = if (config.isReadOnly) View.GONE else View.VISIBLE
        binding.fab.contentDescription = getLocalizedString(R.string.save_note)
        binding.fab.setOnClickListener { save() }

        // The place is shown only where the server records it with the files.
        val showLocation = config.locationMeta.hasGPSMeta
        binding.valueLayout.visibility = if (showLocation) View.VISIBLE else View.GONE
        binding.enableSwitch.visibility = if (showLocation) View.VISIBLE else View.GONE
        binding.labelText.text = getLocalizedString(R.string.location)
        // A hidden place row gets no click handler.
        binding.valueLayout.setOnClickListener(if (showLocation) View.OnClickListener { onLocationClicked() } else null)
        binding.enableSwitch.setOnCheckedChangeListener { _, isChecked -> SwitchCheckUpdateAction(WeakReference(this), isChecked)() }
        // Shows the stored place's address, or the select-location prompt when none is stored.
        showPlaceNameFor(config.locationMeta.where?.address?.let { SiteAddress(it) })

        // Only on first creation; after a recreation the fragment manager restores the child
        // itself. commitNow makes the child findable through attachmentFragment right away.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(binding.footerLayout.id, AttachmentFragment.newInstance(config.attachments))
                .commitNow()
        }
        // An empty, editable note starts editing once the field has been laid out.
        if (config.text.isEmpty() && !config.isReadOnly) binding.inputEdit.post(StartEditingAction(WeakReference(this)))
        return binding.root
    }

    private fun setChanged() {
        // Reports only the first change, so the host hears onNoteChanged(true) once per editor.
        if (hasChanges) return
        hasChanges = true
        listener?.onNoteChanged(true)
    }

    fun getListener(): INorvanoNoteFragmentListener? = listener

    fun getNavController(): NavController = NavHostFragment.findNavController(this)

    fun getLocationContainer(): View = binding.valueLayout

    fun getLocationTracker(): LocationHelper = locationTracker ?: LocationHelper(this).also { locationTracker = it }

    /** Saves the note through the host, which closes the editor once the note is stored. */
    private fun save() {
        // The typed text reaches the Config only here; until save it lives in the field alone.
        config.text = binding.inputEdit.text.toString()
        val ref = WeakReference(this)
        // With no host the editor closes without storing anything.
        val host = listener ?: return navigateBack()
        // The host gets the close callback through a weak reference, so if it runs the callback
        // after the fragment is gone, nothing happens.
        host.saveNote(config) { ref.get()?.navigateBack() }
    }

    fun navigateBack() {
        // Leaves the screen first, then tells the host it closed.
        getNavController().navigateUp()
        listener?.onNoteClosed()
    }

    /** Leaving with unsaved changes asks first. */
    fun close() {
        // An unchanged or read-only note closes at once; otherwise the discard dialog closes it
        // only when confirmed.
        if (!hasChanges || config.isReadOnly) return CloseNoteFragmentAction { navigateBack() }()
        DialogHelper.confirmDialog(requireContext(), getLocalizedString(R.string.discard_changes),
            getLocalizedString(R.string.discard_changes_message), getLocalizedString(R.string.discard),
            false, ConfirmCancelEditAction { navigateBack() }).show()
    }

    private fun chooseAttachmentSource() {
        DialogHelper.actionSheet(requireContext(), getLocalizedString(R.string.add_attachment), null, listOf(
            getLocalizedString(R.string.open_camera) to CancelEditAction {
                // The helper builds the camera intent and request code, and the fragment starts it
                // so the result returns to this fragment's onActivityResult.
                imageCapture.launchCamera(requireContext()) { intent, code -> startActivityForResult(intent, code) }
            },
            getLocalizedString(R.string.choose_from_gallery) to CancelEditNestedAction { openGallery() }
        )).show()
    }

    private fun openGallery() {
        // Picks images of any type from the gallery; several may be chosen at once.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(intent, RequestCodes.EXTERNAL_CONTENT_REQUEST_CODE.code())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, camera or gallery, goes through the capture helper, which is given this
        // fragment to report back to.
        imageCapture.handleActivityResult(requestCode, resultCode, data, PickMultipleMediaCallback(this))
    }

    /** A picked or taken photo joins the attachments. */
    fun attachImageFor(thumb: Bitmap, uri: Uri, source: AttachmentSource) {
        // The photo is tagged with the place currently held in locationMeta.where, which may be
        // null.
        attachmentFragment?.addPhoto(thumb, uri, ItemCategory.Photo, false, false, config.locationMeta.where, source)
        // Tells the host whether the photo came from the camera.
        listener?.onNotesAttachmentAdded(source == AttachmentSource.Camera)
        setChanged()
    }

    private fun onLocationClicked() {
        // The place row is disabled while a lookup is under way; OnLocationClickedAction runs
        // after the current frame.
        getLocationContainer().isEnabled = false
        updateLocationTracking()
        getLocationContainer().post(OnLocationClickedAction(WeakReference(this)))
    }

    /** Reads the device's place and shows its address. */
    fun updateLocationTracking() {
        val helper = getLocationTracker()
        // Nothing happens when location services are off or no place is stored; otherwise the
        // stored coordinates are turned into an address, with the answer arriving through
        // AddressLookupCallback.
        if (!helper.isLocationEnabled()) return
        val where = config.locationMeta.where ?: return
        helper.reverseGeocode(where.latitude, where.longitude, AddressLookupCallback(WeakReference(this)))
    }

    fun showPlaceNameFor(site: SiteAddress?) {
        binding.valueText.text = site?.formattedAddress ?: getLocalizedString(R.string.select_location)
    }

    override fun onLocationResolved(latitude: Double, longitude: Double, address: Address?) {
        // Replaces the stored place with the resolved coordinates and formatted address; with no
        // address the place keeps only coordinates and the row shows the prompt.
        config.locationMeta.where = MyLocation(latitude, longitude, address?.let { SiteAddress(it).formattedAddress })
        showPlaceNameFor(address?.let { SiteAddress(it) })
        setChanged()
    }

    /**
     * The stored place is left as it was; only the row falls back to the prompt.
     */
    override fun onLocationUnavailable() = showPlaceNameFor(null)

    override fun onLocationUpdatesRequested() {}

    /** Clears the place; isSave keeps the cleared place in the note. */
    fun resetLocation(isSave: Boolean) {
        // Without isSave the stored place stays and the row is just redrawn from it.
        if (isSave) config.locationMeta.where = null
        showPlaceNameFor(config.locationMeta.where?.address?.let { SiteAddress(it) })
    }

    // ---- attachments (AttachmentFragment) ------------------------------------------------------

    override fun onItemSelected(position: Int) {
        // An out-of-range position leaves the list untouched.
        if (position in config.attachments.indices) config.attachments.removeAt(position)
        RemoveAttachmentAction(WeakReference(this), this)()
    }

    override fun confirmRemove(location: MyLocation?, currentBlock: ReportBlock, position: Int): Boolean {
        // The attachment leaves the visible list and the note counts as changed; the answer is
        // true in every case.
        attachmentFragment?.removeAttachment(position, location)
        setChanged()
        return true
    }

    override fun onAttachmentAdded(attachment: Task) {
        // New attachments go into the Config so that save hands them to the host.
        config.attachments.add(attachment)
    }

    override fun onAttachmentCountChanged(count: Int) {}
}
