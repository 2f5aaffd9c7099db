/*
 * Base for wrappers around a thunk, used as observed keys.
 */
package app.node

sealed class ThunkHolder private constructor(val thunk: () -> Any?)
