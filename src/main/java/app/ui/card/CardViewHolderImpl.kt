package app.ui.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrozo.norvano.R
import views.BaseView

/** The card holder that ViewHolderFactory makes: the card layout, inflated into [parent]'s params. */
class CardViewHolderImpl(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    BaseView(layoutInflater, parent), CardViewHolder {

    override val rootView: View = layoutInflater.inflate(R.layout.card, parent, false)
}
