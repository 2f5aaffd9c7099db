/*
 * Parsed storage location: area name and id required; bay, stack and level optional.
 */
package app.barcode.location

data class LocationDetails(val storageArea: String, val storageAreaId: Int, val bay: String?, val stack: String?, val level: String?)
