package com.ixrozo.norvano.fragments

/**
 * Marker interface for items of a fields form model.
 */
interface IFieldsFormModelItem {
}
