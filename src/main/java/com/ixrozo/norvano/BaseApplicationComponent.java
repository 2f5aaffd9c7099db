package com.ixrozo.norvano;

import field.BaseFieldItem;

/**
 * Subclass of BaseFieldItem that adds no members of its own.
 */
public abstract class BaseApplicationComponent extends BaseFieldItem {
}
