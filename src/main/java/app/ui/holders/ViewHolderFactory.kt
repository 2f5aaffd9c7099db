/*
 * Creates the screen's view holders, each built on the one shared LayoutInflater and returned
 * through an interface type. Some holders receive the caller's parent ViewGroup. Others are given
 * null as their second argument. createCompositeHolder first calls createToolbarHolder, so each
 * composite holder gets its own new toolbar holder.
 */
package app.ui.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import app.onboarding2.FooterHolder
import app.onboarding2.OnboardingScreenView
import app.tooltip.SearchHolder
import app.tooltip.TooltipOverlayView
import app.ui.card.CardViewHolder
import app.ui.card.CardViewHolderImpl
import app.ui.composite.CompositeHolder
import app.ui.composite.CompositeHolderImpl
import app.ui.form.IntegerInputCallbacks
import app.ui.form.IntegerInputView
import loading.LoadingIndicator
import app.ui.toolbar.ToolbarHolderImpl
import ui.picker.PageHolder
import ui.picker.ValuePickerView

/**
 * Factory for view holders bound to [layoutInflater].
 *
 * @property layoutInflater The [LayoutInflater] used to inflate view layouts.
 */
class ViewHolderFactory(private val layoutInflater: LayoutInflater)
{

    /** Creates a [CardViewHolder] bound to [layoutInflater] and [parent]. */
    fun createCardHolder(parent: ViewGroup): CardViewHolder
    {
        return CardViewHolderImpl(layoutInflater, parent)
    }

    /** Creates an [IntegerInputView] bound to [layoutInflater] and [parent]. */
    fun createListHolder(parent: ViewGroup): IntegerInputCallbacks
    {
        // Returns an IntegerInputView typed as IntegerInputCallbacks.
        return IntegerInputView(layoutInflater, parent)
    }

    /**
     * Takes no parent and passes null in its place.
     */
    fun createFooterHolder(): FooterHolder = OnboardingScreenView(layoutInflater, null)

    fun createPageHolder(parent: ViewGroup): PageHolder{
        return ValuePickerView(layoutInflater, parent)
    }

    fun createCompositeHolder(): CompositeHolder {
        // A new toolbar holder is created on every call, so composites never share one.
        val toolbarHolder = createToolbarHolder()
        return CompositeHolderImpl(toolbarHolder, layoutInflater, null)
    }

    fun createToolbarHolder(): LoadingIndicator
    {
        // The ToolbarHolderImpl is exposed only as a LoadingIndicator, which is the type the
        // composite holder receives.
        return ToolbarHolderImpl(layoutInflater, null)
    }

    fun createSearchHolder(parent: ViewGroup): SearchHolder = TooltipOverlayView(layoutInflater, parent)
}
