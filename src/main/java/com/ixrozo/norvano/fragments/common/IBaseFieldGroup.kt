/*
 * Indexed access to a group of FieldModel entries, with index mapping and membership checks.
 */
package com.ixrozo.norvano.fragments.common

import app.model2.FieldModel

interface IBaseFieldGroup {
    fun getSize(): Int
    operator fun get(index: Int): FieldModel?
    fun getFieldIndexAt(index: Int): Int
    fun containsField(field: FieldModel): Boolean
}
