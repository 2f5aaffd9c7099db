/*
 * Empty abstract base type with no members, for model classes to extend.
 */
package com.ixrozo.norvano;

public abstract class BaseModel {
}
