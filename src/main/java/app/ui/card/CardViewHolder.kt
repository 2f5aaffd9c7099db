package app.ui.card

import views.MvpView

/** A card shown as one screen part. */
interface CardViewHolder : MvpView
