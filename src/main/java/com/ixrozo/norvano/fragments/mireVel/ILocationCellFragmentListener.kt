/*
 * Declares a contract for exposing one FieldModel through the cell property.
 */
package com.ixrozo.norvano.fragments.mireVel

import app.model2.FieldModel

interface ILocationCellFragmentListener {

    val cell: FieldModel
}
