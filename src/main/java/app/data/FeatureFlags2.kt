/*
 * Picks the onboarding features to offer for a server version, up to a count. It also stores
 * features that were due but unsupported, so they can be offered once the session supports them.
 * computeFeatures loads that stored set, walks the active map in ascending key order, retries the
 * stored features and saves the set again. Features it takes from the stored set go into
 * pendingRemoval, which lives only in memory; clearPending removes them, so it should follow
 * computeFeatures.
 */
package app.data

import app.feature.OnBoardingType
import app.features.ServerFeatures
import com.ixrozo.norvano.App
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.SessionManager

object FeatureFlags2 {
    /**
     * Maps each version key to its features and is used while the session state is not synced;
     * each list is taken in order, so if the cap is hit part-way through a key, its later entries
     * are skipped.
     */
    private val allFeatures = mapOf(
        109 to listOf(
            OnBoardingType.SEND_DELIVERY_DOCKET,
            OnBoardingType.WORKORDER_JOBS_ATTACHMENTS
        ),
        112 to listOf(
            OnBoardingType.BACK_DATE_LIVE_OPERATIONS
        ),
        103 to listOf(
            OnBoardingType.FRUIT_INTAKE_BIN_MODE
        ),
        111 to listOf(
            OnBoardingType.BACK_DATE_LAB_RESULTS
        ),
        175 to listOf(
            OnBoardingType.MOVE_BARRELS
        ),
        202 to listOf(
            OnBoardingType.BLOCK_ASSESSMENTS
        ),
        99 to listOf(
            OnBoardingType.LIVE_VESSEL_CREATION,
            OnBoardingType.LIVE_BLOCK_CREATION
        ),
        303 to listOf(
            OnBoardingType.BLOCK_TAGS
        ),
        304 to listOf(
            OnBoardingType.LAB_BARCODES
        ),
        98 to listOf(
            OnBoardingType.LIVE_ADDITIONS
        ),
        391 to listOf(
            OnBoardingType.INVENTORY_STOCK
        ),
        937 to listOf(
            OnBoardingType.EMPTY_VESSELS,
            OnBoardingType.DIP_CALC
        ),
        106 to listOf(
            OnBoardingType.LIVE_OPERATION_PRESS
        ),
        107 to listOf(
            OnBoardingType.FRUIT_EXTRACTION_ALL_UNCRUSHED
        ),
        105 to listOf(
            OnBoardingType.LIVE_OPERATION_FERMENT_ACTIVITY
        ),
        409 to listOf(
            OnBoardingType.UPDATE_LANGUAGE
        ),
        93 to listOf(
            OnBoardingType.PRODUCT_TAGS,
            OnBoardingType.PRODUCT_NOTE_ATTACHMENTS
        )
    )

    /**
     * Used once the session state is synced: it has no 98, 937 or 93 keys, drops
     * WORKORDER_JOBS_ATTACHMENTS from 109 and adds HARVEST_WORK_FLOW under 99.
     */
    private val limitedFeatures = mapOf(
        109 to listOf(OnBoardingType.SEND_DELIVERY_DOCKET),
        112 to listOf(OnBoardingType.BACK_DATE_LIVE_OPERATIONS),
        103 to listOf(OnBoardingType.FRUIT_INTAKE_BIN_MODE),
        111 to listOf(OnBoardingType.BACK_DATE_LAB_RESULTS),
        175 to listOf(OnBoardingType.MOVE_BARRELS),
        202 to listOf(OnBoardingType.BLOCK_ASSESSMENTS),
        99 to listOf(
            OnBoardingType.LIVE_VESSEL_CREATION,
            OnBoardingType.LIVE_BLOCK_CREATION,
            OnBoardingType.HARVEST_WORK_FLOW
        ),
        303 to listOf(OnBoardingType.BLOCK_TAGS),
        304 to listOf(OnBoardingType.LAB_BARCODES),
        391 to listOf(OnBoardingType.INVENTORY_STOCK),
        106 to listOf(OnBoardingType.LIVE_OPERATION_PRESS),
        107 to listOf(OnBoardingType.FRUIT_EXTRACTION_ALL_UNCRUSHED),
        105 to listOf(OnBoardingType.LIVE_OPERATION_FERMENT_ACTIVITY),
        409 to listOf(OnBoardingType.UPDATE_LANGUAGE)
    )

    // 记录的暂未支持功能，以及其中待移除的功能
    private val enabledFeatures = mutableSetOf<OnBoardingType>()
    /**
     * Features that computeFeatures returned from the stored set; clearPending empties it.
     */
    private val pendingRemoval = mutableSetOf<OnBoardingType>()
    /**
     * Default for maxCount, read on each call that omits it; a null value means no cap.
     */
    private var defaultLimit: Int? = 10

    // 功能支持性检查
    private fun isFeatureSupported(feature: OnBoardingType): Boolean = when (feature) {
        // With no else branch, the compiler requires every OnBoardingType value here, so a new
        // value needs its own branch; this one needs both session checks.
        OnBoardingType.BLOCK_ASSESSMENTS ->
            SessionManager.hasBlockAssessments() && SessionManager.hasBlockAssessmentLocation()
        OnBoardingType.BACK_DATE_LAB_RESULTS -> SessionManager.hasBackDateLabResults()
        OnBoardingType.SEND_DELIVERY_DOCKET -> SessionManager.hasSendDeliveryDocket()
        OnBoardingType.MOVE_BARRELS -> SessionManager.hasMireVel()
        OnBoardingType.LIVE_OPERATION_FERMENT_ACTIVITY -> SessionManager.hasLiveOperationFermentActivity()
        OnBoardingType.LIVE_OPERATION_PRESS -> SessionManager.hasLiveOperationPress()
        OnBoardingType.BACK_DATE_LIVE_OPERATIONS -> SessionManager.hasBackDateLiveOperations()
        // DIP_CALC, EMPTY_VESSELS and UPDATE_LANGUAGE count as supported whenever their key is
        // reached.
        OnBoardingType.DIP_CALC -> true
        OnBoardingType.EMPTY_VESSELS -> true
        OnBoardingType.FRUIT_EXTRACTION_ALL_UNCRUSHED -> SessionManager.hasFruitExtractionAllUncrushed()
        OnBoardingType.LIVE_ADDITIONS -> SessionManager.supports(ServerFeatures.FeatureKey.LIVE_OPERATION_ADDITIONS)
        OnBoardingType.LIVE_BLOCK_CREATION,
        OnBoardingType.HARVEST_WORK_FLOW -> SessionManager.supports(ServerFeatures.FeatureKey.LIVE_BLOCK_CREATION)
        OnBoardingType.LIVE_VESSEL_CREATION -> SessionManager.supports(ServerFeatures.FeatureKey.LIVE_VESSEL_CREATION)
        OnBoardingType.BLOCK_TAGS -> SessionManager.hasBlockTags()
        OnBoardingType.LAB_BARCODES -> SessionManager.hasLabBarcodes()
        OnBoardingType.INVENTORY_STOCK -> SessionManager.hasInventoryStock()
        OnBoardingType.UPDATE_LANGUAGE -> true
        OnBoardingType.FRUIT_INTAKE_BIN_MODE ->SessionManager.supports(ServerFeatures.FeatureKey.FRUIT_INTAKE_BIN_MODE)
        OnBoardingType.WORKORDER_JOBS_ATTACHMENTS ->SessionManager.hasWorkorderJobAttachments()
        OnBoardingType.PRODUCT_TAGS -> SessionManager.supports(ServerFeatures.FeatureKey.PRODUCT_TAGS)
        OnBoardingType.PRODUCT_NOTE_ATTACHMENTS ->SessionManager.supports(ServerFeatures.FeatureKey.PRODUCT_NOTE_ATTACHMENTS)
    }

    /**
     * Chosen again on each computeFeatures call, so a change in isStateSynced takes effect on the
     * next call.
     */
    private fun getActiveMap(): Map<Int, List<OnBoardingType>> =
        if (SessionManager.isStateSynced) limitedFeatures else allFeatures

    // 加载本地存储的功能记录
    private fun loadEnabled() {
        // Clearing first makes the stored set the only source; pending entries not yet cleared
        // were saved by computeFeatures, so they load again.
        enabledFeatures.apply {
            clear()
            val shelved = PrefsStore.getShelvedFeatures(
                PrefsStore.getPreferences(App.compositionRoot)
            )
            // Stored keys that fromKey does not map are dropped.
            addAll(shelved.mapNotNull { OnBoardingType.fromKey(it) })
        }
    }

    // 保存功能记录
    private fun saveEnabled() {
        PrefsStore.setShelvedFeatures(
            PrefsStore.getPreferences(App.compositionRoot),
            enabledFeatures.map { it.key }.toSet()
        )
    }

    // 清除待移除的功能
    fun clearPending() {
        // Works on the in-memory set that computeFeatures loaded, then overwrites the stored set
        // with it.
        enabledFeatures -= pendingRemoval
        pendingRemoval.clear()
        saveEnabled()
    }

    /**
     * 计算可用功能集合（核心逻辑）
     * @param serverVersion 服务器版本号
     * @param maxCount 功能数量限制 (null表示无限制)
     * @return 可用功能集合
     */
    fun computeFeatures(
        serverVersion: Int,
        maxCount: Int? = defaultLimit
    ): Set<OnBoardingType> {
        val result = mutableSetOf<OnBoardingType>()
        loadEnabled() // 加载历史状态

        // Keys run ascending, so lower keys fill the cap first. Example: serverVersion 110,
        // maxCount 2, allFeatures, all supported: keys up to 110 are skipped, 111 and 112 fill the
        // cap, and every later feature is skipped.
        getActiveMap().toSortedMap().forEach { (version, features) ->
            // 跳过低版本功能
            if (version <= serverVersion) return@forEach

            // This return@forEach skips only the current feature; the loops keep going, so past
            // the cap features are neither returned nor recorded, and a null maxCount never
            // matches.
            features.forEach { feature ->
                // 数量限制检查
                if (maxCount == result.size) return@forEach // 达到上限

                if (isFeatureSupported(feature)) {
                    result += feature // 直接启用支持的功能
                } else {
                    // Unsupported features are kept for a later call instead of being dropped.
                    enabledFeatures += feature // 记录不支持的功能
                }
            }
        }

        // 处理此前记录且当前支持的功能
        if (enabledFeatures.isNotEmpty()) {
            // Uses the same cap, in insertion order: loaded features first, then those recorded
            // above; a feature already in result adds nothing to the size but is still marked.
            enabledFeatures.forEach { feature ->
                if (maxCount == result.size) return@forEach // 达到上限
                if (isFeatureSupported(feature)) {
                    result += feature
                    // Until clearPending runs, the feature stays stored and is offered again.
                    pendingRemoval += feature // 标记待移除
                }
            }
        }

        // Saves newly recorded features together with those still pending removal.
        saveEnabled()
        return result
    }
}
