package com.ixrozo.norvano.fragments.newFruitReceival

import app.model2.VintageSummaryItem

/** The net weight's summary row on the truck scale page: the same row the bin scale page shows. */
typealias WeightValueField = VintageSummaryItem

/** A bin group as it travels between the bin scale page and the add-bins screen. */
typealias BinState = android.os.Parcelable
