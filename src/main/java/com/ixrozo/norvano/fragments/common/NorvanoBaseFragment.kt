package com.ixrozo.norvano.fragments.common

import network.RequestHandle
import com.ixrozo.norvano.ActivityComponent
import di.ControllerCompositionRoot
import app.main.NorvanoBaseActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.activity.DataHolder
import theme.ColorResolver
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.UUID

/**
 * All Fragment must extend this parent Fragment where:
 *      - [FragmentListener] is the expected listener bound to the context.
 *      - [CONFIG] is the object containing the information needed for the fragment to perform.
 *      - [DATA] is the only object supported by [IConfigData] at the moment.
 *
 * The sub-class must provide the following:
 *      - The expected [host] must be specified, which must be set at [onAttach] lifecycle.
 *      - The content layout resource ID must be specified in constructor call.
 *      - The final representing [config] object that are used throughout the fragment lifespan.
 *      - Implement mandatory methods for [onViewReady], [onRestoreState] and [onFragmentResult].
 *
 * Additionally, it really depends based on the sub-class needs to also override the [onNavigateUp].
 */
abstract class NorvanoBaseFragment<FragmentListener, CONFIG, DATA : Parcelable>(@LayoutRes private val layoutId: Int) :
    Fragment(layoutId) where CONFIG : NorvanoBaseFragment.IConfigData<DATA>, CONFIG : Parcelable {

    /**
     * Needs an attached activity that is a VActivity: requireActivity() throws before attach, and
     * the cast throws for any other activity type.
     */
    private val activityComponent: ActivityComponent by lazy { (requireActivity() as SpotlightActivity).activityHelper }
    protected val controllerCompositionRoot by lazy { ControllerCompositionRoot(this.activityComponent) }

    @get:JvmName("listenerHost")
    protected var host: FragmentListener? = null
        private set
    protected lateinit var config: CONFIG
    /**
     * Fresh per instance. restoreConfig replaces it with the saved value in UUID mode.
     */
    protected var configUuid: String = UUID.randomUUID().toString()
        private set

    /**
     * Easy switcher when you want to persist using bundle
     */
    protected open val isParcelableConfig = true

    /**
     * Setup the action bar only when needed.
     */
    private fun setupActionBar(menu: Menu) {
        val activity = activity ?: return
        config.softInputMode?.let {
            activity.window.setSoftInputMode(it)
        }
        (activity as? SpotlightActivity)?.supportActionBar?.run {
            if (config.hasActionBar()) {
                config.toolbarConfig?.run {
                    setTitle(this.title)
                    setBackgroundDrawable(ColorResolver.colorDrawable(this.backgroundColor))
                    setHomeAsUpIndicator(
                        indicatorDrawable?.let {
                            // The indicator value is used as a resource id after toInt(). Null is
                            // passed when no indicator drawable is set.
                            it.toInt().getTintedDrawable(indicatorColorRes
                            )
                        }
                    )
                }
                configureOptionsMenu(menu)
            }
        }
    }

    /**
     * Manual menu modifier. Only invoked when action bar is enabled (based on [IConfigData.hasActionBar] definition).
     */
    protected open fun configureOptionsMenu(menu: Menu) = menu.clear()

    /**
     * Restore the raw config or UUID pointer (if we save the object as Bundle's parcelable)
     * This will throw a [IllegalArgumentException] if the config isn't provided at constructor (We don't have default object creation).
     */
    @CallSuper
    protected open fun restoreConfig(savedInstanceState: Bundle?) {
        // The arguments config is always read first. Saved state can only override it in
        // parcelable mode.
        config = arguments?.getParcelable(KEY_FRAGMENT_CONFIG)
            ?: throw IllegalArgumentException("You must pass fragment data config")

        savedInstanceState?.also { bundle ->
            if (!isParcelableConfig) {
                // In UUID mode only the key is restored, so config stays the one from arguments
                // and configUuid keeps the same value across recreation.
                bundle.getString(KEY_FRAGMENT_CONFIG_BUNDLE)?.also {
                    configUuid = it
                }
            } else {
                bundle.getParcelable<CONFIG>(KEY_FRAGMENT_CONFIG)?.also {
                    config = it
                }
            }

            // Runs only on recreation, after config is set, so subclasses see the restored config
            // here.
            onRestoreState(bundle)
        }
    }

    /**
     * Override this when you want to execute whenever the state is recreated (When the instance state is NOT null).
     * Note that the config here might be the one you want to alter.
     */
    protected abstract fun onRestoreState(bundle: Bundle)

    /**
     * Override when you want to handle more than the default handled result code.
     * Just make sure to call super() first before cast the result data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 100 with non-null data is forwarded. Any other code, such as RESULT_OK
        // (-1), is left to subclasses.
        if (resultCode == 100 && data != null) onFragmentResult(requestCode, data)
    }

    /**
     * Override when you want to handle more than the default handled result code.
     * Nice way to parse down the values found in bundles.
     */
    protected abstract fun onFragmentResult(requestCode: Int, data: Intent)

    /**
     * The expected host of this view is binded here, supposedly the attaching must be at least a Context AND the listener.
     * If the context isn't matched with the declared generic type, you might see the IllegalArgumentException catched
     */
    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is NorvanoBaseFragment's own first type argument, followed down through the
        // subclasses' type arguments: a subclass's first argument need not be the listener.
        val hostType = listenerType()
        try {
            val hostClass = (hostType as? ParameterizedType)?.rawType ?: hostType
            if (hostClass is Class<*> && !hostClass.isInstance(context)) throw ClassCastException()
            @Suppress("UNCHECKED_CAST")
            host = context as FragmentListener
        } catch (e: Exception) {
            throw IllegalArgumentException(
                "You must implement " +
                        hostType.javaClass +
                        " on your activity"
            )
        }
    }

    private fun listenerType(): Type {
        val arguments = mutableMapOf<Type, Type>()
        var type = javaClass.genericSuperclass
        while (type is ParameterizedType) {
            val raw = type.rawType as Class<*>
            raw.typeParameters.zip(type.actualTypeArguments).forEach { (param, arg) -> arguments[param] = arguments[arg] ?: arg }
            if (raw == NorvanoBaseFragment::class.java) break
            type = raw.genericSuperclass
        }
        return arguments[NorvanoBaseFragment::class.java.typeParameters[0]] ?: Any::class.java
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing config is only logged. config then stays uninitialized, setHasOptionsMenu is
        // skipped, and later reads of config throw.
        try {
            restoreConfig(savedInstanceState)
            // The options menu is requested only when hasActionBar() is true. setupActionBar runs
            // from onCreateOptionsMenu, so toolbar and soft input settings apply only to
            // action-bar fragments.
            setHasOptionsMenu(config.hasActionBar())
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    @CallSuper
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // setupActionBar runs before super. With the default configureOptionsMenu it clears the
        // menu before any later handling.
        setupActionBar(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Always cleanup the possible binded data found in the [DataHolder]
     */
    @CallSuper
    override fun onDestroyView() {
        // Cleanup bound object for configuration recreation
        DataHolder.deleteByKeys(KEY_FRAGMENT_CONFIG_BUNDLE)
        super.onDestroyView()
    }

    /**
     * Host must be null whenever there is no context binded
     */
    @CallSuper
    override fun onDetach() {
        super.onDetach()
        // host stays non-null until after the framework detach completes.
        host = null
    }

    /**
     * Attaches options menu's back arrow behaviour to execute the [onNavigateUp]
     */
    @CallSuper
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is routed to onNavigateUp only with an action bar. Otherwise every item goes to the
        // default handling.
        return if (config.hasActionBar()) {
            when (item.itemId) {
                android.R.id.home -> {
                    onNavigateUp()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Execute when the user trigger the expected navigate-up action for this fragment.
     */
    @CallSuper
    protected open fun onNavigateUp() = navigateBack()

    /**
     * Execute when the user triggers the expected navigate-up action for this fragment.
     * @param keepBackStack (boolean), decides whether back stack will be dropped or not.
     * @param requestProcess (RequestHandle), additional handling if you want to cancel any related processes.
     */
    @CallSuper
    fun navigateBack(keepBackStack: Boolean = false, requestProcess: RequestHandle? = null) {
        // Cancels the request even when the fragment is no longer attached.
        requestProcess?.cancel()
        val activity = activity ?: return
        if (!keepBackStack) activity.supportFragmentManager.popBackStack()
        // Rebuilds the options menu so the visible fragment's action bar settings are applied
        // again.
        if (config.hasActionBar()) activity.invalidateOptionsMenu()
    }

    /**
     * Save the parcellable based on the flag
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (isParcelableConfig) {
            // Parcelable mode stores the whole config. UUID mode stores only the key string, and
            // the config comes back from arguments.
            outState.putParcelable(KEY_FRAGMENT_CONFIG, config)
        } else {
            outState.putString(KEY_FRAGMENT_CONFIG_BUNDLE, configUuid)
        }
    }

    /**
     * Must only caps the view creation lifecycle, so we're sure if the [config] property is initialized
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreate has restored config, so onViewReady can read it unless restoring
        // failed.
        onViewReady()
    }

    /**
     * The expected view preparation for this [host]. Always make sure to check if the [config] value will be used in here.
     */
    protected abstract fun onViewReady()

    /**
     * The contract for returning the required data for the UI to be configured during creation.
     */
    interface IConfigData<DATA : Parcelable> {

        /**
         * Return the expected configuration for the ActionBar here.
         */
        val toolbarConfig: NorvanoBaseActivity.ActionBarConfig?

        /**
         * Decide if the options menu will be available and set whether back arrow will be available or not.
         */
        fun hasActionBar(): Boolean

        /**
         * Intercept whether the layout will resize or pan when soft input shows up. Return null if you want to keep the system's behaviour.
         */
        val softInputMode: Int?

    }

    companion object {

        private const val KEY_FRAGMENT_CONFIG = "FRAGMENT_CONFIG"
        private const val KEY_FRAGMENT_CONFIG_BUNDLE = "UUID_FRAGMENT_CONFIG_BUNDLE"
    }

}
