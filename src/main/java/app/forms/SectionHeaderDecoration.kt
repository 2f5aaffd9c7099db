/*
 * Reserves space for section headers in a RecyclerView and paints their text above the items.
 * getItemOffsets asks the HeaderProvider which adapter positions start a section and pads their
 * top. On each draw pass, drawHeaders inflates one header view, measures it to the list, and
 * paints it above every visible child whose header text differs from the previous child's or that
 * starts a section. afterScroll chooses between painting under the items in onDraw and over them
 * in onDrawOver, where headers are also held below a minimum top.
 */
package app.forms

import android.graphics.Canvas
import android.graphics.Rect
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FramedTextBinding
import app.ui.setTextSizeSp
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R

class SectionHeaderDecoration(
    private val padding: Int,
    private val textSize: Float?,
    private val isList: Boolean,
    private val afterScroll: Boolean,
    private val bannerOffset: Int,
    private val sectionCallback: HeaderProvider
):
      RecyclerView.ItemDecoration() {


    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // apply makes the adapter position `this`; a view being removed can report NO_POSITION
        // (-1), and that value is passed to isHeader as is.
        parent.getChildAdapterPosition(view).apply {
            if (sectionCallback.isHeader(this)) {
                outRect.top = padding
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        if (!afterScroll) {
            drawHeaders(c, parent)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (afterScroll) {
            drawHeaders(c, parent)
        }
    }

    private fun drawHeader(c: Canvas, child: View, headerView: View) {
        // Saving and restoring the canvas keeps this translation from shifting later headers and
        // other drawing.
        c.save()
        // The header sits directly above its child, so a 60px header over a child at top 200 is
        // drawn from y 140.
        var top = child.top - headerView.height

        if (afterScroll) {
            // Headers drawn over the list are kept at least 130dp from the top
            val minTop = App.compositionRoot.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    130f,
                    it.displayMetrics
                ).toInt()
            } ?: 130

            // At density 2, 130dp is 260px, so a header computed at y 140 is pushed down to 260;
            // without resources the floor falls back to 130 raw pixels.
            top = top.coerceAtLeast(minTop)
        }
        c.translate(0f, top.toFloat())
        headerView.draw(c)
        c.restore()
    }

    private fun measureAndLayout(section: View, parent: ViewGroup) {
        // The specs start from the whole list size, and getChildMeasureSpec then subtracts the
        // list padding and applies the header's own layout params, as a parent layout would.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            parent.width,
            View.MeasureSpec.EXACTLY
        )
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            parent.height,
            View.MeasureSpec.EXACTLY
        )

        val childWidth = ViewGroup.getChildMeasureSpec(
            widthMeasureSpec,
            parent.paddingLeft + parent.paddingRight,
            section.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightMeasureSpec,
            parent.paddingTop + parent.paddingBottom,
            section.layoutParams.height
        )

        section.measure(childWidth, childHeight)
        // The header is laid out at the origin; drawHeader positions it by translating the canvas
        // instead.
        section.layout(0, 0, section.measuredWidth, section.measuredHeight)
    }

    private fun drawHeaders(
        c: Canvas,
        recyclerView: RecyclerView
    ) {

        val sectionBinding = FramedTextBinding.inflate(
            LayoutInflater.from(recyclerView.context),
            recyclerView,
            false
        )
        sectionBinding.text.apply {
            autoResize = false
            typeface = ResourcesCompat.getFont(
                recyclerView.context,
                if (isList) R.font.source_sans_pro_bold else R.font.news_gothic_mt_std_bold
            )

            setTextSizeSp(this@SectionHeaderDecoration.textSize ?: 24f)
            // Only the top padding is replaced, by bannerOffset, while left, right and bottom keep
            // the layout's values.
            setPadding(
                paddingLeft,
                bannerOffset,
                paddingRight,
                paddingBottom
            )
        }

        measureAndLayout(sectionBinding.root, recyclerView)

        // A header is drawn when the section text changes or the item starts a section
        var previousHeader: CharSequence = ""
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val childPosition = recyclerView.getChildAdapterPosition(child)
            val nextHeader = sectionCallback.getHeaderText(childPosition)
            sectionBinding.text.text = nextHeader
            if (previousHeader != nextHeader || sectionCallback.isHeader(childPosition)) {
                drawHeader(c, child, sectionBinding.root)
                previousHeader = nextHeader
            }
        }
    }
}
