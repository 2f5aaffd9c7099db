/*
 * Shows quick search results as RecyclerView rows of ExtractionDetailsProcess2 records, with
 * footer rows past totalResultCount, using the same count-from-listener and weak listener scheme
 * as EntryListAdapter. Each row holder builds its own nested chip list and reads a feature flag
 * once when created. Binding fills four text lines with the searched text bolded, picks badge or
 * icon artwork by badge type, colours the text by actionable and pending state, refills the tag
 * chips and finally notifies the listener.
 */
package app.pager

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model2.ExtractionDetailsProcess2
import app.model2.ExtractionDetailsProcess2.BadgeType
import app.model2.ProductTag
import app.model2.QuickSearchResults
import app.ui.binding.LabelBinding
import app.ui.binding.ListScreenBinding
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.boldRange
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.indexOfIgnoreCase
import com.ixrozo.norvano.animatePulse
import com.ixrozo.norvano.setGoneWhen
import providers.FeatureProvider
import decoration.SpacingDecoration
import featureflags.FeatureFlag
import featureflags.FeatureFlagRepository
import dagger.hilt.android.EntryPointAccessors
import java.lang.ref.WeakReference

class SearchResultsAdapter(
    private val context: Context,
    var dataSource: QuickSearchResults?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object

    /**
     * Held weakly so the adapter does not keep the listener alive; once it is cleared the count is
     * 0 and no listener callbacks run.
     */
    var listenerRef: WeakReference<RecyclerItemListener>? = null

    override fun getItemCount(): Int {
        // The count comes from the listener, so footers appear only when it reports more positions
        // than totalResultCount.
        return listenerRef?.get()?.getItemCount2() ?: 0
    }

    // positions past the loaded results show the footer row
    override fun getItemViewType(position: Int): Int {
        // With totalResultCount 20, positions 0 to 19 are result rows and 20 upward are footers; a
        // null data source makes every position a footer.
        return if (position < (dataSource?.totalResultCount ?: 0)) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.getItemViewType() == 1) {
            (holder as SearchFooterViewHolder).bind()
        } else if (holder is SearchRowViewHolder) {
            // The nullable cast lets a missing record through, and the holder binds it as a hidden
            // row with empty texts.
            val record = dataSource?.getItemAt(position) as ExtractionDetailsProcess2?
            holder.bind(context, record, listenerRef?.get(), position)
        }

        // Runs after the holder's own binding, so the listener's changes override it.
        listenerRef?.get()?.run {
            bindItemHolder(position, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            // Inflation uses App.appContext; the constructor's context is only passed on to bind
            // for colours and icons.
            SearchFooterViewHolder(LabelBinding.inflate(LayoutInflater.from(App.appContext), parent, false))
        } else {
            SearchRowViewHolder(ListScreenBinding.inflate(LayoutInflater.from(App.appContext), parent, false), )
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listenerRef?.get()?.onItemRemoved(holder.getAdapterPosition())
    }

    class SearchFooterViewHolder internal constructor(private val binding: LabelBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.tagContainer.text
        }
    }

    class SearchRowViewHolder (
        private val binding: ListScreenBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        private val titleView: AutoSizeTextView = binding.headerDescription
        private val subtitleView: TextView = binding.lvHeaderTitleText
        private val iconView: ImageView = binding.lvHeaderIconIcon
        /**
         * Each holder owns its own TagAdapter and nested chip list, set up once here rather than
         * on every bind.
         */
        private val chipAdapter = TagAdapter()
        private val featureFlags: FeatureFlagRepository
        /**
         * Read once when the holder is created, so holders already made keep the old value if the
         * flag changes later.
         */
        private val emptyVesselsEnabled: Boolean

        init {
            val ctx = App.appContext
            val chipLayout = ChipsLayoutManager.newBuilder(ctx)
            chipLayout.setChildGravity(3)
            chipLayout.setScrollingEnabled(false)
            chipLayout.setGravityResolver { _ -> 7 }
            chipLayout.setRowBreaker { _ -> false }
            chipLayout.setOrientation(1)
            chipLayout.setRowStrategy(1)
            val layoutManager = chipLayout.build()
            // chip spacing is 4dp
            var propertyIndentPixels = 4
            // Without resources the spacing stays at 4 raw pixels; otherwise 4dp is converted and
            // truncated, e.g. 6px at density 1.5 or 5px at 1.33.
            val resources: Resources? = ctx.resources
            if (resources != null) {
                propertyIndentPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4F,
                    resources.displayMetrics
                ).toInt()
            }
            val chipDecoration = SpacingDecoration(
                propertyIndentPixels,
                0
            )
            // Added in init so the decoration is attached once per holder and does not stack on
            // rebinds.
            binding.list.addItemDecoration(chipDecoration)
            binding.list.setLayoutManager(layoutManager)
            binding.list.setAdapter(chipAdapter)

            // Holders are not injected, so the flag repository is fetched through the Hilt entry
            // point on the application context.
            val featureProvider = EntryPointAccessors.fromApplication(ctx, FeatureProvider::class.java)
            featureFlags = featureProvider.featureFlagRepository
            emptyVesselsEnabled = featureFlags.isEnabled(FeatureFlag.EMPTY_VESSELS)
        }

        fun bind(context: Context, item: ExtractionDetailsProcess2?, listener: RecyclerItemListener?, position: Int) {
            itemView.setOnClickListener { view -> onRowClicked(item, listener, position, view) }

            // Missing fields become empty strings, so a null item still binds every text view.
            val mainLabelStr = item?.name()?:""
            val subtitleStr = item?.subtitle()?:""
            val line3Str = item?.description()?:""
            val line4Str = item?.detail()?:""
            val searchedText = item?.searchedText()?:""

            // Each line gets its own match position, while all four use the searched text's length
            // as the bold span length.
            val start1 = indexOfIgnoreCase(searchedText,mainLabelStr)
            val start2 = indexOfIgnoreCase(searchedText,subtitleStr)
            val start3 = indexOfIgnoreCase(searchedText,line3Str)
            val start4= indexOfIgnoreCase(searchedText,line4Str)

            titleView.text = mainLabelStr.boldRange(start1, searchedText.length)
            subtitleView.text = subtitleStr.boldRange(start2, searchedText.length)
            binding.lvHeaderMetaDate.text = line3Str.boldRange(start3, searchedText.length)
            binding.lvHeaderMetaTime.text = line4Str.boldRange(start4, searchedText.length)

            if (item != null) {
                itemView.alpha = 1f

                // With a badge, every handled type hides the icon and shows the picture view with
                // its background tinted to the badge's background colour.
                val badge = item.badge()
                if (badge != null) {
                    val resourceType = badge.type

                    // Placeholder and Blank show no image, only the badge text in the badge's text
                    // colour.
                    if (resourceType is BadgeType.Placeholder || resourceType is BadgeType.Blank) {
                        iconView.visibility = View.INVISIBLE
                        binding.lvHeaderPicPhoto.visibility = View.VISIBLE
                        // The safe cast skips tinting if the background is not a GradientDrawable.
                        val thumbDrawable = binding.lvHeaderPicPhoto.background as? GradientDrawable
                        thumbDrawable?.setColor(badge.backgroundColor)
                        binding.lvHeaderPicPhoto.setImageDrawable(null)
                        binding.lvHeaderMetaCount.setTextColor(badge.textColor)
                        binding.lvHeaderMetaCount.text = badge.text
                    } else if (resourceType is BadgeType.Glyph) {

                        iconView.visibility = View.INVISIBLE
                        binding.lvHeaderPicPhoto.visibility = View.VISIBLE

                        val thumbDrawable = binding.lvHeaderPicPhoto.background as? GradientDrawable
                        thumbDrawable?.setColor(badge.backgroundColor)
                        // Glyph shows the beaker drawable tinted with the badge text colour and
                        // clears the count text.
                        val drawable = R.drawable.ic_beaker.getDrawableWithTint(badge.textColor)
                        binding.lvHeaderPicPhoto.setImageDrawable(drawable)
                        binding.lvHeaderMetaCount.setTextColor(badge.textColor)
                        binding.lvHeaderMetaCount.text = null
                    } else if (resourceType is BadgeType.Numeric) {
                        iconView.visibility = View.INVISIBLE
                        binding.lvHeaderPicPhoto.visibility = View.VISIBLE

                        val thumbDrawable = binding.lvHeaderPicPhoto.background as? GradientDrawable
                        thumbDrawable?.setColor(badge.backgroundColor)
                        // Numeric sets an image only when the count has a value, tinted like the
                        // glyph, and clears the count text.
                        val value = resourceType.count.value
                        if (value != null) {
                            val drawable = value.getDrawableWithTint(badge.textColor)
                            binding.lvHeaderPicPhoto.setImageDrawable(drawable)
                        }
                        binding.lvHeaderMetaCount.setTextColor(badge.textColor)
                        binding.lvHeaderMetaCount.text = null
                    } else if (resourceType is BadgeType.Exclamation || resourceType is BadgeType.Alert) {
                        iconView.visibility = View.INVISIBLE
                        binding.lvHeaderPicPhoto.visibility = View.VISIBLE

                        val thumbDrawable = binding.lvHeaderPicPhoto.background as? GradientDrawable
                        thumbDrawable?.setColor(badge.backgroundColor)
                        binding.lvHeaderPicPhoto.setImageDrawable(null)
                        // Exclamation and Alert show no image and a "!" in a fixed colour resource
                        // rather than the badge's text colour.
                        binding.lvHeaderMetaCount.setTextColor(ContextCompat.getColor(itemView.getContext(), 2131034240))
                        binding.lvHeaderMetaCount.text = "!"
                    }
                } else {
                    // Without a badge the icon comes from the item and the count view shows the
                    // item's label.
                    iconView.visibility = View.VISIBLE
                    binding.lvHeaderPicPhoto.visibility = View.INVISIBLE
                    iconView.visibility = View.VISIBLE
                    iconView.setImageResource(item.iconRes(context))
                    binding.lvHeaderMetaCount.text = item.label()
                }
            } else {
                // A null item keeps the row's space but hides it entirely and clears the count
                // text.
                itemView.alpha = 0f
                iconView.visibility = View.INVISIBLE
                binding.lvHeaderMetaCount.text = ""
            }

            // Both flags are false for a null item, so it gets the default colours.
            val isActionable = item?.isActionable?:false
            val isPending = item?.isPending?:false
            // pending rows are only highlighted when the empty vessels feature is on
            val customColor = isActionable || (isPending && emptyVesselsEnabled)

            // Title and date share primaryText, subtitle and time share secondaryText, and both
            // use the same resource when customColor is false; e.g. pending but not actionable
            // with the flag off gives false and the default colour.
            val primaryText = ContextCompat.getColor(context, if (!customColor) 2131034260 else 2131034186)
            val secondaryText = ContextCompat.getColor(context, if (!customColor) 2131034260 else 2131035383)

            titleView.setTextColor(primaryText)
            binding.lvHeaderMetaDate.setTextColor(primaryText)
            subtitleView.setTextColor(secondaryText)
            binding.lvHeaderMetaTime.setTextColor(secondaryText)

            // INVISIBLE keeps the marker's space so rows align whether or not it is shown.
            binding.lvHeaderBadgeFishType.visibility = if (isActionable) View.VISIBLE else View.INVISIBLE

            // Cleared first so a recycled holder does not keep the previous item's tags; one
            // notifyDataSetChanged follows the whole refill.
            chipAdapter.tags.clear()
            item?.tags()?.forEach{
                // Each tag is wrapped together with the current searched text.
                chipAdapter.tags.add(ProductTag(it, searchedText))
            }
            chipAdapter.notifyDataSetChanged()

            // The chip list leaves the layout when there are no tags, including for a null item.
            binding.list.setGoneWhen(chipAdapter.tags.isEmpty())

            // Passes the whole itemView, while EntryListAdapter passes its content layout.
            listener?.onItemViewAttached(position, itemView)
        }

        companion object {
            private fun onRowClicked(item: ExtractionDetailsProcess2?, listener: RecyclerItemListener?, position: Int, view: View) {
                // Only actionable rows pulse, but selection is reported for every row, including
                // null items.
                if (item?.isActionable == true) {
                    view.animatePulse(0.3f, duration = 90L)
                }
                listener?.onItemSelected(position)
            }
        }
    }
}
