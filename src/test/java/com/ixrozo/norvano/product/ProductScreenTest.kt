package com.ixrozo.norvano.product

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model2.ProductBatch
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.TestSession.awaitMain
import com.ixrozo.norvano.activity.ProductActivity
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.ProductDetailsFragment
import norvano.server.NorvanoServer
import norvano.server.i
import norvano.server.l
import norvano.server.o
import norvano.server.objs
import norvano.server.s
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** J11–J16: the product screen, opened as a scan opens a batch, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class ProductScreenTest {
    private lateinit var server: NorvanoServer

    @Before fun signIn() { server = NorvanoServer(port = 0).start(); TestSession.logIn(server) }
    @After fun stop() = server.stop()

    /** The batch read by its code, then its screen opened as MainActivity.openBatch does. */
    private fun open(code: String): ProductActivity {
        var product: ProductBatch? = null
        ApiClient.searchProductByBarcode(code) { p, _ -> product = p }
        awaitMain { product != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductActivity::class.java).putExtra("Product", product)
        return Robolectric.buildActivity(ProductActivity::class.java, intent).setup().get().also { awaitMain { true } }
    }

    private inline fun <reified F> ProductActivity.page(): F {
        val pager = findViewById<ViewPager>(R.id.pager2)
        pager.currentItem = (0 until pageAdapter.count).first { pageAdapter.getItem(it) is F }
        awaitMain { true }
        return pageAdapter.getPositionFragments()[pager.currentItem] as F
    }

    /** Lets the screen's delayed steps run. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    private fun RecyclerView.click(position: Int) {
        layOut()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun j11_fieldEditedThroughThePicker() {
        val details = open("22CHD01").page<ProductDetailsFragment>()
        val list = details.getRecyclerView()
        val field = details.product.fieldPairs.indexOfFirst { it.field == "Grading" }
        list.click(list.adapter!!.itemCount - details.product.fieldPairs.size + field)
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<android.widget.NumberPicker>(R.id.numberPicker).value = 1 // "A Grade", after the empty choice
        picker.findViewById<View>(R.id.decrementButton).performClick()
        awaitMain { server.store.received.any { it.s("path") == "product-update" } }
        assertEquals(1, server.store.product(102)!!.o("props")!!.i("Grading"))
    }

    @Test
    fun j12_tagAddedAndRemoved() {
        val activity = open("22CHD01")
        val list = activity.page<ProductDetailsFragment>().getRecyclerView()
        list.layOut()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        awaitMain { true }
        val search = activity.supportFragmentManager.fragments.filterIsInstance<LiveSearchFragment>().single()
        later() // the panel's opening search runs out before the text is typed
        awaitMain { search.searchJob == null }
        search.view!!.findViewById<EditText>(R.id.searchInput).setText("Exp")
        val results = search.view!!.findViewById<RecyclerView>(R.id.resultsList)
        awaitMain { results.layOut(); results.findViewHolderForAdapterPosition(0)?.javaClass?.simpleName == "EntryViewHolder" }
        results.click(0)
        awaitMain { server.store.product(102)!!.l("tags").map { "$it" } == listOf("3") }
        later() // the row is added after a short delay
        list.layOut()
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.close).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.firstButton).performClick()
        awaitMain { server.store.product(102)!!.l("tags").isEmpty() }
    }
}
