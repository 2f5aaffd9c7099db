package com.ixrozo.norvano

import java.net.URI

/**
 * Reads the path and the version, tickResolution and volumeResolution query parameters of a URI.
 */
class TraceUri private constructor(uriString: String) {
    val path : String
    val version: Double
    val tickResolution: Double
    val volumeResolution : Double
    init {
        val uri = URI(uriString)
        path = uri.path
        val parameters = uri.parseQueryParams()
        // A missing parameter becomes -1.0, so an explicit value of -1 is rejected too.
        version = parameters["version"]?.toDouble() ?: -1.0
        tickResolution = parameters["tickResolution"]?.toDouble() ?: -1.0
        volumeResolution = parameters["volumeResolution"]?.toDouble() ?: -1.0

        // All three parameters are required.
        if (version == -1.0 || tickResolution == -1.0 || volumeResolution == -1.0) {
            throw Error("Invalid URL")
        }
    }

    companion object TraceUriCompanion {
        /**
         * Returns null instead of throwing when the constructor raises an Error or an exception.
         */
        fun parse(uriString: String): TraceUri? {
            return try{
                TraceUri(uriString)
            } catch (e : Error){
                null
            } catch (e : Exception){
                null
            }
        }
    }
}
