package app.items

import android.view.View
import app.model2.BookingSummary
import com.mikepenz.fastadapter.items.ModelAbstractItem

/** A booking summary as a row of the bookings list; the summary lays out and fills the row. */
class BookingRowItem(model: BookingSummary) : ModelAbstractItem<BookingSummary, BookingSummary.BookingViewHolder>(model) {
    override val type: Int get() = model.getRowType()
    override val layoutRes: Int get() = model.getRowLayoutId()

    override fun getViewHolder(v: View): BookingSummary.BookingViewHolder = model.createViewHolder(v)

    override fun bindView(holder: BookingSummary.BookingViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        model.bindViewHolder(holder, payloads)
    }
}
