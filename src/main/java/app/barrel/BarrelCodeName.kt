/*
 * Pairs a barrel's optional code with its name, which BarrelFinder matches against.
 */
package app.barrel

data class BarrelCodeName(val code: String?, val name: String)
