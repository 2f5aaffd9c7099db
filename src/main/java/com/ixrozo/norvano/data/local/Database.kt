package com.ixrozo.norvano.data.local

import dao.WorkOrderDao
import x2.q_2

/**
 * Subclasses must supply the WorkOrderDao through dao.
 */
abstract class Database : q_2() {
    abstract val dao: WorkOrderDao
}
