package com.ixrozo.norvano.product

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model2.ProductBatch
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.TestSession.awaitMain
import com.ixrozo.norvano.activity.ProductActivity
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
import org.robolectric.shadows.ShadowDialog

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

    private fun RecyclerView.click(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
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
}
