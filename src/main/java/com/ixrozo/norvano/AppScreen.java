/*
 * Names nine screens as plain constants that carry no values, ending with Unknown. ENTRIES holds
 * them in declaration order.
 */
package com.ixrozo.norvano;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AppScreen {


    WineLoadup,


    NewFruitReceival,


    WorkOrderAttachments,


    BackdateOperation,


    BlockHistory,


    AddBlockObservation,


    StockInventory,


    LanguageSelection,


    Unknown;

    private static final EnumEntries ENTRIES=EnumEntriesKt.enumEntries(values());
}
