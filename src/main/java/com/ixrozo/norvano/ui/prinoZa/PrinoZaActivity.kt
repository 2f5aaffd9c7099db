/*
 * Hosts a move flow of type MireVel inside a navigation graph and relays callbacks from child
 * fragments to two activity-scoped view models. Live search, note and attachment callbacks become
 * intents on SelectLocationViewModel, and submitted files become a submit intent on
 * BralaZaViewModel. Summary items, step number and attachments are read from the view models'
 * current state whenever they are asked for. onCreate attaches the analytics data source and logs
 * the operation start before the layout is built.
 */
package com.ixrozo.norvano.ui.prinoZa

import app.analytics.usecase.AnalyticsUseCases
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import app.model2.Task
import androidx.navigation.fragment.NavHostFragment
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel
import app.ui.binding.FragmentHostBinding3
import app.item.DetailItem
import java.util.Date
import app.labels.ListType
import app.model2.OperationDataHolder
import app.model2.OperationType
import app.model2.SimpleSearchResult
import app.ui.list.SubmitSummaryItem
import com.mikepenz.fastadapter.GenericItem

class PrinoZaActivity : PrinoZaActivityBase(),
    OperationDataHolder,
    LiveSearchFragment.OnLiveSearchInteractionListener,
    NorvanoNoteFragment.INorvanoNoteFragmentListener,
    OperationSummarySubmitFragment.OnProcessSummaryListener {

    /**
     * Must be assigned before onCreate runs, or the first use there throws
     * UninitializedPropertyAccessException.
     */
    lateinit var analyticsUseCases: AnalyticsUseCases

    private lateinit var binding: FragmentHostBinding3

    /**
     * Scoped to this activity, so each view model is created on first access and kept across
     * configuration changes.
     */
    private val bralaZaViewModel: BralaZaViewModel by viewModels()
    private val selectLocationViewModel: SelectLocationViewModel by viewModels()

    override fun getOperationType() = OperationType.MireVel

    override fun onSearchResultSelected(result: SimpleSearchResult?) {
        // A null result is ignored, and the location view model gets no intent.
        if (result != null)
            selectLocationViewModel.onIntent(
                SelectLocationViewModel.Intent.OnLiveSearchResultSelected(
                    id = result.id,
                    name = result.name
                )
            )
    }

    override fun onNoteConfigSaved(config: NorvanoNoteFragment.Config) {
        selectLocationViewModel.onIntent(
            SelectLocationViewModel.Intent.OnNotesChange(
                note = config.text,
                noteAttachments = config.attachments
            )
        )
    }

    override fun onNotesAttachmentAdded(fromCamera: Boolean) {
        selectLocationViewModel.onIntent(SelectLocationViewModel.Intent.OnNotesAttachmentAdded)
    }

    override fun onSearchTextChanged(isPopulated: Boolean) {
        selectLocationViewModel.onIntent(SelectLocationViewModel.Intent.OnLiveSearchPopulated(isPopulated))
    }

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        bralaZaViewModel.onIntent(
            BralaZaViewModel.BralaZaIntent.OnSubmitBarrelLocation(
                confirmedUserActions = confirmedExceptions.takeIf { it.isNotEmpty() }?.map { it.toString() }
            )
        )
    }

    /**
     * Returns a snapshot of the current state, not a live view: the number of checked barrels.
     */
    override fun getStepNumber() = bralaZaViewModel.state.value.numberOfSelectedBarrels

    /**
     * The move is one screen, not a stepper.
     */
    override fun getCurrentStep() = ListType.SingleStep

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsUseCases.setAnalyticsDataSource.attach(this)
        analyticsUseCases.logOperationStart.execute()
        binding = FragmentHostBinding3.inflate(layoutInflater)
        setContentView(binding.root)
        // The move screens run in their navigation graph, hosted in the container; a recreated
        // activity gets the host back from the fragment manager.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.move_barrel_graph)
            // commitNow runs the transaction at once, so the host exists when onCreate returns.
            // Making it the primary navigation fragment lets it take back presses before the
            // activity does.
            supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
    }

    /**
     * The screen provides no action bar to the base class.
     */
    override fun provideActionBar(): ActionBar? = null

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    /** The files attached to the move's notes, uploaded before it is submitted. */
    override fun getFileItemsList(): MutableList<Task>? = selectLocationViewModel.state.value.notesAttachments

    /**
     * A new list is built on each call and holds exactly one disabled summary row.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem> = ArrayList<GenericItem>()
        .apply {
            val icon = R.drawable.barrel_type_normal
            // The moved-barrel count is passed twice: once to pick the plural form and once as the
            // format argument. For 3 barrels, the plural form for 3 is chosen and 3 is substituted
            // into it.
            val title = getLocalizedQuantityString(
                R.plurals.MOVE_BARRELS_barrelsMoved,
                bralaZaViewModel.state.value.numberOfMovedBarrels,
                bralaZaViewModel.state.value.numberOfMovedBarrels
            )
            add(
                SubmitSummaryItem(
                    DetailItem(
                        badge = icon,
                        title = title,
                        enabled = false
                    )
                )
            )
        }

    /**
     * A new Date is made on each call, so the start date is the moment it is requested, not when
     * the screen opened.
     */
    override fun getStartDate() = Date()

    companion object
}
