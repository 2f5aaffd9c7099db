package app.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.features.ServerFeatures
import app.model2.ProductBatch
import com.ixrozo.norvano.DataLoader
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.fragments.JobListFragment
import com.ixrozo.norvano.fragments.ProductAnalysisFragment
import com.ixrozo.norvano.fragments.ProductCompositionFragment
import com.ixrozo.norvano.fragments.ProductDetailsFragment
import com.ixrozo.norvano.fragments.ProductNotesFragment

class ProductPagerAdapter(fm: FragmentManager, private var product: ProductBatch): FragmentStatePagerAdapter(fm){

    private lateinit var _currentFragment: Fragment
    private var currentPosition: Int? = null

    //This map stores the fragment associated with its position in the view pager
    private val positionFragments = mutableMapOf<Int, Any>()

    /**
     * Build the fragments dynamically depending on the product and the server features
     */
    private fun buildFragments(): List<Fragment> {
        return mutableListOf<Fragment>().apply {
            add(ProductDetailsFragment.newInstance(product))
            if(SessionManager.supports(ServerFeatures.FeatureKey.PRODUCT_JOBS_LIST)){
                add(JobListFragment.newInstance(product))
            }
            add(ProductAnalysisFragment.newInstance(product))
            if (product.canAccessNotes) {
                add(ProductNotesFragment.newInstance(product))
            }
            add(ProductCompositionFragment.newInstance(product))
        }
    }

    /**
     * Affects only fragments and counts built after this call.
     */
    fun setProduct(product: ProductBatch) {
        this.product = product
    }

    /**
     * The product changed: every page built so far gets it and drops its cached data, so each
     * reloads when it is shown.
     */
    fun refreshProduct(product: ProductBatch) {
        setProduct(product)
        positionFragments.values.forEach { page ->
            if (page is ProductDetailsFragment) page.loadProduct(product)
            (page as? DataLoader)?.run {
                submit(product)
                refresh()
            }
        }
    }

    /**
     * Must count the same pages that buildFragments adds: details, analysis and composition
     * always, plus jobs list and notes when enabled. For example, both enabled gives 3 + 1 + 1 =
     * 5.
     */
    override fun getCount(): Int {
        val jobsListCount = if(SessionManager.supports(ServerFeatures.FeatureKey.PRODUCT_JOBS_LIST)){
            1
        }else{
            0
        }

        //3 for product details, analytical values & composition
        return if (product.canAccessNotes) {
            3 + 1 + jobsListCount
        } else {
            3 + jobsListCount
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val created = super.instantiateItem(container, position)
        if (created is Fragment) {
            // Records each created fragment under its position so that a fragment's position can
            // be looked up later.
            positionFragments[position] = created
        }
        return created
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        //Checking the current fragment and storing its position in the adapter
        if (obj is Fragment) {
            //Finds the position associated with the current fragment
            if (currentPosition != null) { //Check for initial run
                // obj is the fragment now being shown. find compares by equality and yields null
                // if that fragment was never recorded.
                currentPosition = positionFragments.entries.find { it.value == obj }?.key
            } else {
                // currentPosition is null only before the first fragment is seen. The position
                // passed in is used directly on that first call.
                currentPosition = position
            }
            _currentFragment = obj
        }
        super.setPrimaryItem(container, position, obj)
    }

    override fun getItem(position: Int): Fragment {
        // Rebuilds the whole list on every call and keeps one fragment, using the current product
        // and feature support.
        return buildFragments()[position]
    }

    /**
     * Throws UninitializedPropertyAccessException if called before any fragment has been passed to
     * o.
     */
    fun getCurrentFragment(): Fragment {
        return _currentFragment
    }

    fun getPositionFragments(): Map<Int, Any> {
        return positionFragments
    }

    fun getCurrentPosition(): Int? {
        return currentPosition
    }
}
