/*
 * Lets a constant supply its attribute name as plain text.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

interface IAttributeTypeEnum {
    fun getAttributeName(): String
}
