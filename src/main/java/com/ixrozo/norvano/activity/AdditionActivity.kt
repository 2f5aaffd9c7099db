/*
 * Runs the addition operation, in which additive doses are applied across a set of vessels, as a
 * paged flow of vessel selection, additives and a confirmation summary. The operation arrives in
 * the launching Intent, and the pager's fragments are found by page ordinal to read the current
 * selection and doses. On the way into the confirmation page, each vessel gets its share of every
 * dose, scaled by its part of the selected volume. On submit, the doses and per-vessel groups are
 * written back into the operation and sent through ApiClient.saveAddition.
 */
package com.ixrozo.norvano.activity

import additives.SelectedAdditive
import additives.VesselWithAdditives
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.IAdditiveListener
import com.ixrozo.norvano.fragments.NewAdditiveFragment
import com.ixrozo.norvano.fragments.additionOperationFragments.AdditionConfirmationSummaryFragment
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import app.item.DetailItem
import app.labels.ListType
import app.main.OperationActivity
import app.model2.Operation
import app.model2.OperationType
import app.model2.RateFieldGroup
import app.operation.AdditionOperation
import app.pager.AdditionPagerAdapter
import app.pager.AdditionPagerAdapter.AdditionPage
import app.ui.list.SubmitSummaryItem
import com.mikepenz.fastadapter.GenericItem
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ViewEffectsUtils

class AdditionActivity : OperationActivity<Operation>(),
                         IVesselSelectionOperationListener,
                         IAdditiveListener {

  companion object {
    /**
     * Builds the launch Intent; loadOperation reads both extras back under the same keys.
     */
    fun create(
      context: Context,
      vessels: AdditionOperation,
      vesselCode: String?,
    ) =
      Intent(
        context,
        AdditionActivity::class.java,
      ).apply {
        putExtra(
          "LIVE_OPERATION_DATA",
          vessels,
        )
        putExtra(
          "KEY_VESSEL_CODE",
          vesselCode,
        )
      }
  }

  private val vesselViewType = IVesselSelectionOperationListener.VesselViewType.Uneditable

  /**
   * Created only on first access, so the adapter is not built before pagerAdapter is first read.
   */
  private val stateHolder = lazy {
    AdditionPagerAdapter(fragmentManager)
  }

  private var isLoading = false

  /**
   * Counter handed to the base class in place of the arrow and footer visibility arguments; the
   * tabs getter resets it to 2.
   */
  private var loadingDepth = 0

  /**
   * Per-vessel dose groups from the last successful rebuild; they are kept when a later rebuild
   * finds no additives.
   */
  private var additiveGroups: List<VesselWithAdditives>? = null

  private var pendingRefresh = false

  /**
   * The isLoading flag makes repeated calls add only one extra segment, and endLoading removes
   * only that one.
   */
  private fun beginLoading() {
    if (!isLoading) {
      loadingDepth++
      isLoading = true
      segmentedControl.addSegment(R.drawable.empty_background)
    }
  }

  private fun endLoading() {
    if (isLoading) {
      loadingDepth--
      isLoading = false
      segmentedControl.removeLastSegment()
    }
  }

  /**
   * Throws when the operation extra is missing, so the activity cannot run without an
   * AdditionOperation.
   */
  @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
  override fun loadOperation(newOperation: Boolean) {
    val operation = this.intent.getParcelableExtra<AdditionOperation>("LIVE_OPERATION_DATA")
      ?: throw DataHolder.ConfigStorageErrors.ActivityInitException

    this.operationData = operation

    val containerCode = this.intent.getStringExtra("KEY_VESSEL_CODE")

    this.headerText = containerCode
  }

  override val pagerAdapter get() = stateHolder.value

  override fun getOperationType() = OperationType.Addition

  fun finishLoading() {
    showOperationNote()
  }

  /**
   * Reading tabs resets loadingDepth to 2 as a side effect.
   */
  override val tabs get() =
    run {
      loadingDepth = 2
      listOf(
        R.drawable.ic_path_list,
        R.drawable.ic_additive,
      )
    }

  override fun getViewType() = vesselViewType

  override fun onSelectionCleared() {
    val vesselsFragment = findVesselFragment() ?: return

    val vesselCount = vesselsFragment.getSelectedVesselCount()

    val caption = ViewEffectsUtils.getLocalizedQuantityString(
      R.plurals.n_selected_fmt,
      vesselCount,
      vesselCount
    )
    captionLabel.text = caption

    val totalVolume = vesselsFragment.getSelectedVolume()

    labelView.text = getLocalizedString(
      R.string.add_volume_fmt,
      formatNumberWithRounding(totalVolume),
      vesselsFragment.getFirstVesselDescription()
    )

    val additiveFragment = findAdditiveFragment()

    // Installs an empty change callback on the additive page.
    additiveFragment?.setOnChangeCallback {
    }

    // The extra segment is shown only while more than one vessel can be selected.
    if (getSelectableVessels().size > 1) beginLoading()
    else endLoading()
  }

  /**
   * With isRebuilt false, this does work only when the confirmation page is current;
   * transitionStep and onPageChanged rely on that.
   */
  private fun rebuildAdditiveGroups(isRebuilt: Boolean) {
    val vesselsFragment = findVesselFragment()

    val additiveQuantity = vesselsFragment?.getSelectedVolume() ?: 0.0

    if (isRebuilt || (currentFragment is AdditionConfirmationSummaryFragment)) {
      val groups = mutableListOf<VesselWithAdditives>()
      val confirmationFragment = currentFragment as? AdditionConfirmationSummaryFragment

      val additiveFragment = findAdditiveFragment()

      val additiveGroups = additiveFragment?.rateGroups()
      // With no additive groups, the confirmation list is cleared and this.additiveGroups keeps
      // its earlier value.
      if (additiveGroups.isNullOrEmpty()) {
        confirmationFragment?.clearVessels()
        return
      }

      for (vesselUnit in getSelectableVessels()) {
        val vessel = vesselUnit.vessel

        // Writes the current volume into the shared vessel object; getSummaryItemsList later sums
        // these strings.
        vessel.amount = vesselUnit.currentVolume.toString()
        vessel.unit = vesselUnit.unit

        val scaledAdditives = mutableListOf<SelectedAdditive>()

        // Each vessel gets the dose in proportion to its share of the selected volume
        val scaleFactor = vesselUnit.currentVolume / additiveQuantity

        // Example: vessels of 300 and 700 with 1000 selected give factors 0.3 and 0.7, so a
        // 10-unit dose becomes 3 and 7.
        for (group in additiveGroups) {
          val result = group.additive.searchResult
          val additiveId = result?.id
          val additiveName = result?.name ?: ""
          // Additives without a search-result name are left out, so every vessel gets the same
          // filtered list.
          if (additiveName.isEmpty()) continue

          val precision = group.additive.volume?.precision ?: 2
          // A dose that does not parse stays null rather than being scaled.
          val baseDose = group.amount.stringValue.toDoubleOrNull()
          val scaledDose = baseDose?.times(scaleFactor)
          val lotNumber = group.amount.unit

          scaledAdditives +=
            SelectedAdditive(
              additiveId,
              additiveName,
              scaledDose,
              lotNumber,
              precision,
            )
        }

        groups += VesselWithAdditives(vessel, scaledAdditives)
      }

      this.additiveGroups = groups

      confirmationFragment?.setData(groups)
    }
  }

  /**
   * The `as?` casts give null when the fragment at that page ordinal is not of the expected type.
   */
  private fun findConfirmationFragment() =
    pagerAdapter.getInstantiatedFragments()[AdditionPage.VesselConfirmation.ordinal] as? AdditionConfirmationSummaryFragment

  private fun findVesselFragment() =
    pagerAdapter.getInstantiatedFragments()[AdditionPage.VesselSelection.ordinal] as? VesselSelectionFragment

  private fun findAdditiveFragment(): NewAdditiveFragment? =
    pagerAdapter.getInstantiatedFragments()[AdditionPage.Additives.ordinal] as? NewAdditiveFragment

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Uses the same key as the launch Intent extra.
    outState.putParcelable("LIVE_OPERATION_DATA", operationData as Parcelable)
  }

  override fun onTextSubmitted(text: String) {
    // Enum valueOf throws IllegalArgumentException for a text that is not a page name; any page
    // other than Additives goes to step 0.
    val additiveSelected = AdditionPage.valueOf(text) == AdditionPage.Additives
    this.postWithDelay(0.1f) { transitionStep(if (additiveSelected) 1 else 0) }
  }

  override val firstTabTag: String get() {
    val baseName = VesselSelectionFragment::class.java.simpleName
    // For example, VesselSelectionFragment becomes VesselSelectionTab.
    return baseName.replace("Fragment", "Tab")
  }

  override fun onSegmentValidated() {
    super.onSegmentValidated()

    findAdditiveFragment()?.let {
      // Segment 1 is highlighted when any additive group reports warnings.
      segmentedControl.setSegmentHighlight(
        1,
        it.rateGroups().firstOrNull { group -> group.hasWarnings() } != null
      )
    }
  }

  override fun getStatusFor(segmentIndex: Int) =
    when (segmentIndex) {
      0 ->
        ListType.Sources

      1 ->
        ListType.Additives

      2 ->
        ListType.Destinations

      else ->
        null
    }

  override val actionBarTitle: String get() =
    getLocalizedString(R.string.addition_mode_header)

  override val subtitle: String? get() {
    // Returns null when currentIndex is outside the page list.
    val page = AdditionPage.values().getOrNull(currentIndex)
    return page?.title
  }

  override fun getVesselCode() = headerText

  override val summaryTitle get() = getLocalizedString(R.string.addition_mode_summary_header)

  override fun getSummaryItemsList(): MutableList<GenericItem>? {
    val groups =
      if (currentFragment is AdditionConfirmationSummaryFragment) findConfirmationFragment()?.vessels
      else {
        rebuildAdditiveGroups(true)
        additiveGroups
      }

    if (groups.isNullOrEmpty()) return mutableListOf()

    // The count comes from the first group, since each rebuilt group holds the same additive list.
    val additivesCaption = ViewEffectsUtils.getQuantityHtmlString(
      R.plurals.additives_caption_fmt,
      groups[0].selectedAdditives.size,
      groups[0].selectedAdditives.size,
    ).trim()

    val additivesItem = SubmitSummaryItem(
      DetailItem(
        R.drawable.ic_additive,
        additivesCaption,
        enabled = true,
        tag = "Additives",
      )
    )

    val vessels = groups.map { it.vessel }

    // Vessel amounts are strings; a missing amount counts as 0.0.
    val totalQuantity = formatNumberWithRounding(vessels.sumOf { it.amount?.toDouble() ?: 0.0 })

    val vesselsCaption = ViewEffectsUtils.getQuantityHtmlString(
      R.plurals.vessels_caption_fmt,
      groups.size,
      groups.size,
      totalQuantity,
      groups[0].vessel.unit
    ).trim()

    return mutableListOf<GenericItem>(
      additivesItem,
      SubmitSummaryItem(
        DetailItem(
          R.drawable.ic_vessels,
          vesselsCaption,
          enabled = true,
          tag = "VesselSelection",
        )
      )
    )
  }

  override val additiveQuantity: Double get() {
    val volumeFragment = findVesselFragment()

    return volumeFragment?.let {
      val additiveCount = it.getSelectedVolume()
      return@let additiveCount
    } ?: 0.0
  }

  override val additives get() =
    (operationData as AdditionOperation).additives

  override fun getVesselUnits() =
    (operationData as AdditionOperation).vessels

  override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
    super.onFilesSubmitted(confirmedExceptions)

    val additionOperation = (operationData as AdditionOperation)

    val newAdditives = findAdditiveFragment()?.rateGroups()

    // Stores the additive page's groups in the operation, or an empty list when that page is not
    // instantiated.
    additionOperation.additives = (newAdditives as MutableList<RateFieldGroup>?) ?: mutableListOf()

    val newAdditiveGroups = if (currentFragment is AdditionConfirmationSummaryFragment) {
      findConfirmationFragment()?.vessels
    } else additiveGroups

    additionOperation.vesselWithAdditives = (newAdditiveGroups ?: listOf())

    registerSubmitCallback()
  }

  private fun registerSubmitCallback() {
    // A weak reference keeps the pending save from holding the activity alive; the callback does
    // nothing once it is collected or finishing.
    val activityRef = WeakReference(this)

    ApiClient.saveAddition(
      operationData as AdditionOperation,
    ) { _, ex ->
      val activity = activityRef.get() ?: return@saveAddition

      if (activity.isFinishing) return@saveAddition

      when {
        ex != null -> activity.summaryFragment?.finish(ex)

        else -> {
          activity.showSubmitCompleteFragment {
            val data = Intent()

            data.putExtra("FETCH_PRODUCT", true)

            // Returns result code 100 with FETCH_PRODUCT so the caller can reload.
            activity.setResult(100, data)
          }
        }
      }
    }
  }

  override fun transitionStep(step: Int, forward: Boolean, arrowVisibility: Int, smooth: Boolean) {
    // Set when leaving any page other than confirmation, so onPageChanged rebuilds the groups on
    // arrival at the confirmation page.
    pendingRefresh = currentFragment !is AdditionConfirmationSummaryFragment
    super.transitionStep(step, forward, this.loadingDepth, smooth)
  }

  override fun onPageChanged(requestReview: Boolean) {
    super.onPageChanged(requestReview)

    if (pendingRefresh) rebuildAdditiveGroups(false)
  }

  override fun updateFooterButtons(flag: Boolean, visibility: Int) {
    super.updateFooterButtons(flag, this.loadingDepth)
  }

  override val isTabbed get() = true
}
