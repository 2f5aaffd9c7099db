package com.ixrozo.norvano.fragments.press

val TransferDestinationModelFragment.totalAmount: Double get() = getTotalAmount()
