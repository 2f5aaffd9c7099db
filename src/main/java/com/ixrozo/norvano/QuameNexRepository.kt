/*
 * Caches dip tables fetched from the notes endpoint in Realm, and converts between dip readings
 * (tik) and volumes by linear interpolation between stored levels. TraceUri parses endpoint
 * strings into a path and a version. A table is keyed by path and looked up by path plus version.
 * fetchIfMissing checks the cache before calling fetchQuameNex, which reuses a running request for
 * the same path through attachListener and tracks new requests in pendingRequests. formatVolume
 * and parseTik need the table to be cached already and throw otherwise.
 */
package com.ixrozo.norvano

import app.model2.whenRemoved
import com.ixrozo.norvano.QuameNexError.DipOutOfRangeError
import com.ixrozo.norvano.QuameNexError.InvalidDipError
import com.ixrozo.norvano.QuameNexError.TargetDipOutOfRangeError
import io.realm.Realm
import io.realm.Sort
import java.util.Locale
import kotlin.math.abs
import network.RequestHandle
import storage.RealmStore

object QuameNexRepository : QuameNexManagerProtocol {
  /**
   * Holds fetches in flight; each handle removes itself when finished, through whenRemoved in
   * fetchQuameNex.
   */
  private var pendingRequests: HashSet<RequestHandle> = HashSet()

  /**
   * Returns the running request whose URL path equals url, and queues the callback to report
   * isCached for the given version once that request is removed. Matching is by path only. When
   * nothing is pending or no path matches, it returns null, the callback is not registered, and
   * the caller then starts its own fetch.
   */
  fun attachListener(url: String, version: Double, callback: ((Boolean) -> Unit)?): RequestHandle? {
    if (pendingRequests.isEmpty()) {
      return null
    }

    val pending = pendingRequests.firstOrNull { it.url.path == url }
    // Report the cache state once the running request for this table is finished
    pending?.whenRemoved {
      val cached = isCached(url, version)
      callback?.invoke(cached)
    }

    return pending
  }

  /**
   * Reports false and returns null for an unparseable endpoint. Reports true and returns null when
   * this exact path and version is already cached. Otherwise it hands off to fetchQuameNex, which
   * owns the callback from then on.
   */
  fun fetchIfMissing(endpointURL: String, callback: ((Boolean) -> Unit)? = null): RequestHandle? {
    val endpoint = TraceUri.parse(endpointURL)
    if (endpoint == null) {
      callback?.invoke(false)
      return null
    }
    if (!isCached(endpoint.path, endpoint.version)) {
      return fetchQuameNex(endpoint.path, endpoint.version, callback)
    }
    callback?.invoke(true)
    return null
  }

  fun prepareStorage() {
    RealmStore.save(DipLevelCache())
    RealmStore.save(QuameNexCache())
  }

  /**
   * Ignores null, and removing a handle that is not in the set leaves the set unchanged.
   */
  fun removePending(handle: RequestHandle?) {
    if (handle != null) {
      pendingRequests.remove(handle)
    }
  }

  /**
   * Deletes every cached version for this path, first the levels through their parent key and then
   * the tables. Failures are only printed, so callers carry on.
   */
  fun removeCachedTable(url: String) {
    try {
      RealmStore.delete(DipLevelCache()) { equalTo("quameNex.key", url) }
      RealmStore.delete(QuameNexCache()) { equalTo("key", url) }
    } catch (error: Exception) {
      print("Error removing dip table from cache ${error.message}")
    }
  }

  /**
   * @param url - the notes endpoint for the dip table
   * @param version - dip table version
   *
   * @return the request already running for this table or the newly started one, or null if none was started
   */
  fun fetchQuameNex(url: String, version: Double, callback: ((Boolean) -> Unit)?): RequestHandle? {
    // When a request for this path is already running, it takes the callback instead of a second
    // fetch starting.
    val existingListener = attachListener(url, version, callback)
    if (existingListener is RequestHandle) {
      return existingListener
    }
    val handle = ApiClient.getListAt(url) { notes, error ->
      if (notes != null && error == null) {
        // Clearing all versions of this path before saving keeps one table per path, so a newly
        // fetched version replaces the old one.
        removeCachedTable(url)

        // Cache dip levels in database
        try {
          val tableCache = QuameNexCache()
          tableCache.key = url
          tableCache.version = version
          tableCache.unit = notes.unitAbbreviation
          tableCache.scaleFactor = notes.tankCapacity
          // Each level stores the notes' tick as tik alongside its volume, and scaleFactor stores
          // the tank capacity that later counts as the full volume.
          notes.dipLevels.forEach { level ->
            val dipLevelCache = DipLevelCache()
            dipLevelCache.tik = level.tick
            dipLevelCache.volume = level.volume
            tableCache.dipLevels.add(dipLevelCache)
          }

          // Save dip table
          RealmStore.saveOrUpdate(tableCache)

          // Call completion block
          callback?.invoke(true)
        } catch (error: Exception) {
          print("Error caching dip table ${error.message}")
          callback?.invoke(false)
        }
      } else {
        callback?.invoke(false)
        print("Error fetching dip table: ${error?.message}")
      }
    }
    // Removal tracking is registered before the handle joins pendingRequests. A null handle is
    // never tracked, and null is then returned.
    handle?.whenRemoved {
      removePending(handle)
    }

    if (handle != null) {
      pendingRequests.add(handle)
    }

    return handle
  }

  fun findCachedTable(endpoint: TraceUri): QuameNexCache? {
    return RealmStore.queryFirst(QuameNexCache()) {
      equalTo("key", endpoint.path)
        .and()
        .equalTo("version", endpoint.version)
    }
  }

  /**
   * Returns null for an unparseable endpoint as well as for a path and version that are not
   * cached.
   */
  fun getCachedTable(forTankWithEndpoint: String): QuameNexCache? {
    val endpoint = TraceUri.parse(forTankWithEndpoint) ?: return null

    return findCachedTable(endpoint)
  }

  fun getMaxVolume(forTankWithEndpoint: String): Double? {
    val quameNex = getCachedTable(forTankWithEndpoint) ?: return null

    return quameNex.scaleFactor
  }

  fun getUnit(forTankWithEndpoint: String): String? {
    val quameNex = getCachedTable(forTankWithEndpoint) ?: return null

    return quameNex.unit
  }

  /**
   * Gives the stored tik span used in out-of-range errors, or null if the endpoint fails to parse
   * or the table has no levels.
   */
  private fun tikRange(forTankWithEndpoint: String): ClosedRange<Double>? {
    val min = this.minTik(forTankWithEndpoint)
    val max = this.maxTik(forTankWithEndpoint)
    return if (min != null && max != null) min..max else null
  }

  /**
   * Takes the smallest tik among levels whose parent table matches both path and version, or null
   * when there are none.
   */
  private fun minTik(forTankWithEndpoint: String): Double? {
    val endpoint = TraceUri.parse(forTankWithEndpoint) ?: return null

    return DipLevelCache().realmMin("tik") {
      equalTo("quameNex.key", endpoint.path)
        .and()
        .equalTo("quameNex.version", endpoint.version)

    }?.toDouble()
  }

  private fun maxTik(forTankWithEndpoint: String): Double? {
    val endpoint = TraceUri.parse(forTankWithEndpoint) ?: return null
    val min = DipLevelCache().realmMax("tik") {
      equalTo("quameNex.key", endpoint.path)
        .and()
        .equalTo("quameNex.version", endpoint.version)

    }
    return min?.toDouble()
  }

  /**
   * True only when exactly one table has this path and version. None, duplicates or a failed query
   * all give false. The Realm instance is closed in finally on every path.
   */
  private fun isCached(url: String, version: Double): Boolean {
    val realm = Realm.getDefaultInstance()
    return try {
      val count = realm.where(QuameNexCache::class.java)
        .equalTo("key", url)
        .and()
        .equalTo("version", version).count()
      count == 1L
    } catch (error: Exception) {
      print("Could not fetch. ${error.message}, Stack trace follows:")
      false
    } finally {
      realm.close()
    }
  }

  /**
   * Turns a volume into a dip reading. A volume of 0.0 becomes the empty label and a volume
   * exactly equal to scaleFactor becomes the full label. Throws if the endpoint cannot be parsed
   * or the table is not cached, even for those two labels.
   */
  override fun formatVolume(forTankWithEndpoint: String, volume: Double, target: Boolean, extra: Boolean): String {
    val endpoint = TraceUri.parse(forTankWithEndpoint) ?: throw Error("Invalid dip table endpoint")
    val quameNex = findCachedTable(endpoint) ?: throw Error("Table not cached")

    if (volume == 0.0) {
      return ViewEffectsUtils.getString(R.string.er_empty).uppercase(Locale.getDefault())
    }
    if (volume == quameNex.scaleFactor) {
      return ViewEffectsUtils.getString(R.string.er_full).uppercase(Locale.getDefault())
    }

    // Find exact match
    val minBoundary = DipLevelCache().realmFindFirst {
      equalTo("quameNex.key", endpoint.path)
        .and()
        .equalTo("quameNex.version", endpoint.version)
        .and()
        .greaterThanOrEqualTo("volume", volume)
        .sort("volume", Sort.ASCENDING)
    }
    // minBoundary holds the level with the smallest volume at or above the input, so an equal
    // volume returns its tik unchanged.
    if (minBoundary != null && minBoundary.volume == volume) {
      // Found an exact match
      return formatNumberWithRounding(minBoundary.tik)
    }

    // Find min and max boundaries of the field in the cache
    val maxBoundary = DipLevelCache().realmFindFirst {
      equalTo("quameNex.key", endpoint.path)
        .and()
        .equalTo("quameNex.version", endpoint.version)
        .and()
        .lessThanOrEqualTo("volume", volume)
        .sort("volume", Sort.DESCENDING)
    }
    // maxBoundary holds the largest volume at or below the input. Both must exist, otherwise the
    // volume lies outside the table and an error carrying the tik span is thrown,
    // TargetDipOutOfRangeError when target is set. Without an exact match the two volumes differ,
    // so the division below is never by zero.
    if (maxBoundary != null && minBoundary != null) {
      // Find the slope
      val isAscending = maxBoundary.tik > minBoundary.tik

      // Use linear interpolation to determine displayed value
      val percentageRun = abs(volume - maxBoundary.volume) / abs(maxBoundary.volume - minBoundary.volume)
      val run = abs(maxBoundary.tik - minBoundary.tik) * percentageRun
      // isAscending means tik falls as volume rises, so the run is subtracted from the lower
      // level's tik. Example: a lower level of volume 100 at tik 10 and an upper level of volume
      // 200 at tik 20, with input 150, give percentageRun 0.5, run 5 and tik 10 + 5 = 15.
      val computedTick = if (isAscending) {
        maxBoundary.tik - run
      } else {
        maxBoundary.tik + run
      }
      // Rounds to the nearest multiple of tickResolution; with 0.5, a computed 15.3 becomes
      // round(30.6) × 0.5 = 15.5.
      val snappedTick = Math.round(computedTick/endpoint.tickResolution)*endpoint.tickResolution
      return formatNumberWithRounding(snappedTick)
    } else {
      val range = tikRange(forTankWithEndpoint)
      if (target)
        throw TargetDipOutOfRangeError(range)
      else
        throw DipOutOfRangeError(range)
    }
  }

  /**
   * Converts typed dip text back to a volume. The word checks come first, so MT, E or EMPTY give
   * 0.0 and F or FULL give scaleFactor in any letter case. Any other text must parse as a Double,
   * or InvalidDipError is thrown.
   */
  override fun parseTik(forTankWithEndpoint: String, fromTikText: String): Double {
    val endpoint = TraceUri.parse(forTankWithEndpoint) ?: throw Error("Invalid dip table endpoint")
    val quameNex = findCachedTable(endpoint) ?: throw Error("Table not cached")

    when (fromTikText.uppercase()) {
      "MT", "E", "EMPTY" -> return 0.0
      "F", "FULL" -> return quameNex.scaleFactor
    }

    val raisedTik = fromTikText.toDoubleOrNull() ?: throw InvalidDipError(null)
    // Find exact match
    val minBoundary = DipLevelCache().realmFindFirst {
      equalTo("quameNex.key", endpoint.path)
        .and()
        .equalTo("quameNex.version", endpoint.version)
        .and()
        .greaterThanOrEqualTo("tik", raisedTik)
        .sort("tik", Sort.ASCENDING)
    }
    // minBoundary is the level with the smallest tik at or above the input, so an equal tik
    // returns its stored volume directly.
    if (minBoundary!= null && minBoundary.tik == raisedTik) {
      // Found an exact match
      return minBoundary.volume
    }

    val maxBoundary = DipLevelCache().realmFindFirst {
      equalTo("quameNex.key", endpoint.path)
        .and()
        .equalTo("quameNex.version", endpoint.version)
        .and()
        .lessThanOrEqualTo("tik", raisedTik)
        .sort("tik", Sort.DESCENDING)
    }

    // Without a level on both sides of the tik, the reading is outside the table and is reported
    // with the stored tik span.
    if (maxBoundary == null || minBoundary == null) {
      val range = tikRange(forTankWithEndpoint)
      throw DipOutOfRangeError(range)
    }

    // Find the slope
    val isAscending = maxBoundary.volume > minBoundary.volume

    // Use linear interpolation to determine displayed value
    val percentageRun = abs(raisedTik - maxBoundary.tik) / abs(maxBoundary.tik - minBoundary.tik)
    val run = abs(maxBoundary.volume - minBoundary.volume) * percentageRun

    // Same interpolation as formatVolume with tik and volume swapped. Example: a lower tik of 10
    // at volume 100 and an upper tik of 20 at volume 300, with input 12, give percentageRun 0.2,
    // run 40 and volume 100 + 40 = 140.
    var computedVolume = if (isAscending) {
      maxBoundary.volume - run
    } else {
      maxBoundary.volume + run
    }
    // Snaps the result to the nearest multiple of volumeResolution, the same way formatVolume
    // snaps ticks.
    return Math.round(computedVolume/endpoint.volumeResolution)*endpoint.volumeResolution
  }
}
