package com.ixrozo.norvano.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.model2.Task
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * The note editor: a note's text with its attachments, opened in the host's navigation graph under
 * "NOTE_CONFIG". Saving hands the note to the host. Where the graph goes on from the editor to the
 * summary (a stock note, sent on its own), the summary uploads the files and submits the note;
 * otherwise (an operation's note) the host keeps it and the editor closes.
 */
class NorvanoNoteFragment : Fragment(R.layout.fragment_norvano_note) {

    interface INorvanoNoteFragmentListener {
        /** The editor's contents, as saved. */
        fun onNoteConfigSaved(config: Config)

        /** A note the host keeps: the editor closes through navigateBack once the host has it. */
        fun saveNote(config: Config, navigateBack: () -> Unit) {
            onNoteConfigSaved(config)
            navigateBack()
        }
    }

    @Parcelize
    data class NoteMeta(
        val showsAuthor: Boolean,
        val title: String?,
        val who: String?,
        val dateTime: Date?
    ) : Parcelable

    @Parcelize
    class AttachmentMeta : Parcelable

    @Parcelize
    data class LocationMeta(
        val hasLocation: Boolean,
        val hasIncorrectPermission: Boolean,
        val hasGPSAccessPermission: Boolean,
        val hasGPSMeta: Boolean
    ) : Parcelable

    @Parcelize
    data class Config(
        var note: String,
        val date: NoteMeta,
        val attachments: ArrayList<Task>,
        val attachmentsMeta: AttachmentMeta,
        val location: LocationMeta,
        val isReadOnly: Boolean = false,
        val noteContext: String? = null,
        val isEditing: Boolean = true,
        val defaultActionText: String? = null,
        val isDraft: Boolean = true,
        val canEditAttachmentName: Boolean = false,
        val canEditNote: Boolean = true,
        val title: String? = null,
        val canDecodeBarcode: Boolean = false,
        val id: Int? = null
    ) : Parcelable

    private lateinit var config: Config

    private val isEditable get() = !config.isReadOnly && config.isEditing && config.canEditNote

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = requireNotNull(requireArguments().getParcelable("NOTE_CONFIG")) { "a note needs its NOTE_CONFIG" }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.note_title).text = config.title ?: config.noteContext ?: getLocalizedString(R.string.notes)
        view.findViewById<TextView>(R.id.note_meta).apply {
            text = listOfNotNull(config.date.who, config.date.dateTime?.toString()).joinToString(" ")
            setGoneWhen(!config.date.showsAuthor || text.isEmpty())
        }
        val noteText = view.findViewById<EditText>(R.id.note_text).apply {
            setText(config.note)
            isEnabled = isEditable
        }
        view.findViewById<TextView>(R.id.note_attachments).apply {
            text = config.attachments.joinToString("\n") { it.name }
            setGoneWhen(config.attachments.isEmpty())
        }
        view.findViewById<Button>(R.id.note_save).apply {
            text = if (isEditable) getLocalizedString(R.string.save) else config.defaultActionText ?: getLocalizedString(R.string.done)
            setOnClickListener { if (isEditable) save(noteText.text.toString()) else findNavController().navigateUp() }
        }
    }

    private fun save(text: String) {
        config.note = text
        val listener = activity as? INorvanoNoteFragmentListener ?: return
        val navController = findNavController()
        val toSummary = R.id.action_noteFragment_to_operationSummarySubmitFragment
        if (navController.currentDestination?.getAction(toSummary) != null) {
            listener.onNoteConfigSaved(config)
            navController.navigate(toSummary, bundleOf("DATA_CONFIG" to OperationSummarySubmitFragment.Config(config.title)))
        } else {
            listener.saveNote(config) { navController.navigateUp() }
        }
    }
}
