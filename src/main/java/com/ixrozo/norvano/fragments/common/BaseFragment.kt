/*
 * A generic fragment base that builds its view from a ViewBinding through the inflate function
 * passed to the constructor. onCreateView calls onPreInflate, then registers for an options menu
 * if shouldShowOptionsMenu allows it, then inflates without attaching to the container and hands
 * the binding to onBindingCreated. The host activity serves as IBaseFragmentListener between
 * onAttach and onDetach; through it, updateActionBar sets the title and home indicator whenever
 * the options menu is created.
 */
package com.ixrozo.norvano.fragments.common

import androidx.viewbinding.ViewBinding
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixrozo.norvano.getTintedDrawable

abstract class BaseFragment<T : ViewBinding>(private val inflateMethod: (LayoutInflater, ViewGroup?, Boolean) -> T) : Fragment() {
    /**
     * Non-null only while attached to a host that implements IBaseFragmentListener.
     */
    private var listener: IBaseFragmentListener? = null
    protected fun getListener(): IBaseFragmentListener? {
        return listener
    }

    /**
     * Lazy: the activity read on first access is kept for all later calls.
     */
    protected val parentActivity: FragmentActivity?
        get() = parentActivityLazy.value

    protected abstract val screenTitle: String?
    protected abstract fun shouldShowOptionsMenu(): Boolean

    protected abstract val navIconRes: Int?
    abstract fun onPreInflate()
    protected open fun updateActionBar(
        menu: Menu?, inflater: MenuInflater?
    ) {

        val title = screenTitle
        // A null title leaves the action bar's current title in place.
        if (title != null)
            listener?.provideActionBar()?.setTitle(title)

        val navIcon: Drawable?
        val navIconRes = navIconRes
        navIcon = if (navIconRes == null) {
            null
        } else {
            navIconRes.getTintedDrawable(2131035400)
        }
        // The indicator is always set, so a null navIconRes clears any earlier icon.
        listener?.provideActionBar()?.setHomeAsUpIndicator(navIcon)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IBaseFragmentListener) {
            listener = context
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Runs only after setHasOptionsMenu(true), that is, when shouldShowOptionsMenu returned
        // true.
        updateActionBar(menu,inflater)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private val parentActivityLazy = lazy { activity }

    abstract fun onBindingCreated(binding: T)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  {

        onPreInflate()
        setHasOptionsMenu(shouldShowOptionsMenu())
        // Passing false lets the fragment manager attach the root instead of the inflater.
        val mBinding = inflateMethod(inflater, container, false)
        _binding = mBinding
        if (_binding != null) {
            onBindingCreated(mBinding)
            return mBinding.root
        }
        else
            return null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    private var _binding: T? = null
}
