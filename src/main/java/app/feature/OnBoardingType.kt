/*
 * Lists the onboarding topics, each with a string key, and resolves for each a localized title, a
 * body text and a drawable through exhaustive when expressions. The title and text getters call
 * getString on every access, so the strings are looked up again each time instead of being stored
 * in the constant. fromKey turns a key string back into a constant, which OnBoardingFragmentData
 * can then read title, text and icon from. The key usually matches the constant's name, but not
 * always, so lookups by key must go through fromKey rather than valueOf.
 */
package app.feature

import com.ixrozo.norvano.R
import com.ixrozo.norvano.ViewEffectsUtils.getString

/**
 * key is the only value stored per constant; every other property is derived from the constant
 * itself in the getters below.
 */
enum class OnBoardingType (val key: String) {

    PRODUCT_TAGS("PRODUCT_TAGS"),
    PRODUCT_NOTE_ATTACHMENTS("PRODUCT_NOTE_ATTACHMENTS"),
    /**
     * This key differs from the constant name. fromKey("LIVE_OPERATION_ADDITIONS") returns
     * LIVE_ADDITIONS, while fromKey("LIVE_ADDITIONS") returns null.
     */
    LIVE_ADDITIONS("LIVE_OPERATION_ADDITIONS"),
    LIVE_VESSEL_CREATION("LIVE_VESSEL_CREATION"),
    LIVE_BLOCK_CREATION("LIVE_BLOCK_CREATION"),
    HARVEST_WORK_FLOW("HARVEST_WORK_FLOW"),
    FRUIT_INTAKE_BIN_MODE("FRUIT_INTAKE_BIN_MODE"),
    LIVE_OPERATION_FERMENT_ACTIVITY("LIVE_OPERATION_FERMENT_ACTIVITY"),
    LIVE_OPERATION_PRESS("LIVE_OPERATION_PRESS"),
    FRUIT_EXTRACTION_ALL_UNCRUSHED("FRUIT_EXTRACTION_ALL_UNCRUSHED"),
    WORKORDER_JOBS_ATTACHMENTS("WORKORDER_JOBS_ATTACHMENTS"),
    SEND_DELIVERY_DOCKET("SEND_DELIVERY_DOCKET"),
    BACK_DATE_LAB_RESULTS("BACK_DATE_LAB_RESULTS"),
    BACK_DATE_LIVE_OPERATIONS("BACK_DATE_LIVE_OPERATIONS"),
    BLOCK_ASSESSMENTS("BLOCK_ASSESSMENTS"),
    MOVE_BARRELS("MOVE_BARRELS"),
    BLOCK_TAGS("BLOCK_TAGS"),
    LAB_BARCODES("LAB_BARCODES"),
    INVENTORY_STOCK("INVENTORY_STOCK"),
    UPDATE_LANGUAGE("UPDATE_LANGUAGE"),
    DIP_CALC("DIP_CALC"),
    /**
     * The semicolon ends the constant list and is required before the enum declares members.
     */
    EMPTY_VESSELS("EMPTY_VESSELS");

    /**
     * The when has no else branch, so it must cover every constant. Adding a constant fails
     * compilation until a branch is added here, in text and in iconRes.
     */
    val title: String
        get() = when (this) {

            PRODUCT_TAGS -> getString(R.string.onboarding_title_product_tags)
            PRODUCT_NOTE_ATTACHMENTS -> getString(R.string.onboarding_title_product_note_attachment)
            LIVE_ADDITIONS -> getString(R.string.onboarding_title_lo_additions)
            LIVE_VESSEL_CREATION -> getString(R.string.onboarding_title_vessel_creation)
            LIVE_BLOCK_CREATION -> getString(R.string.onboarding_title_block_creation)
            HARVEST_WORK_FLOW -> getString(R.string.onboarding_title_harvest_workflow)
            FRUIT_INTAKE_BIN_MODE -> getString(R.string.onboarding_title_fruit_intake_bin_mode)
            LIVE_OPERATION_FERMENT_ACTIVITY -> getString(R.string.onboarding_title_ferment_activity)
            LIVE_OPERATION_PRESS -> getString(R.string.onboarding_title_press)
            FRUIT_EXTRACTION_ALL_UNCRUSHED -> getString(R.string.onboarding_title_fe_all_uncrushed)
            WORKORDER_JOBS_ATTACHMENTS -> getString(R.string.onboarding_title_wo_job_attach)
            SEND_DELIVERY_DOCKET -> getString(R.string.onboarding_title_send_delivery_docket)
            BACK_DATE_LAB_RESULTS -> getString(R.string.onboarding_title_back_date_lab_results)
            BACK_DATE_LIVE_OPERATIONS -> getString(R.string.onboarding_title_back_date_live_ops)
            BLOCK_ASSESSMENTS -> getString(R.string.onboarding_title_block_assessments)
            MOVE_BARRELS -> getString(R.string.onboarding_title_move_barrels)
            BLOCK_TAGS -> getString(R.string.onboarding_title_block_tags)
            LAB_BARCODES -> getString(R.string.onboarding_title_lab_barcodes)
            INVENTORY_STOCK -> getString(R.string.onboarding_title_inventory_stock)
            UPDATE_LANGUAGE -> getString(R.string.onboarding_title_update_language)
            DIP_CALC -> getString(R.string.onboarding_title_dip_calc)
            EMPTY_VESSELS -> getString(R.string.onboarding_title_empty_vessels)
        }

    /**
     * Each constant's body text uses the same suffix as its title resource, for example
     * onboarding_text_press beside onboarding_title_press. Keep the two getters in step when
     * adding or renaming a topic.
     */
    val text: String
        get() = when (this) {

            PRODUCT_TAGS -> getString(R.string.onboarding_text_product_tags)
            PRODUCT_NOTE_ATTACHMENTS -> getString(R.string.onboarding_text_product_note_attachment)
            LIVE_ADDITIONS -> getString(R.string.onboarding_text_lo_additions)
            LIVE_VESSEL_CREATION -> getString(R.string.onboarding_text_vessel_creation)
            LIVE_BLOCK_CREATION -> getString(R.string.onboarding_text_block_creation)
            HARVEST_WORK_FLOW -> getString(R.string.onboarding_text_harvest_workflow)
            FRUIT_INTAKE_BIN_MODE -> getString(R.string.onboarding_text_fruit_intake_bin_mode)
            LIVE_OPERATION_FERMENT_ACTIVITY -> getString(R.string.onboarding_text_ferment_activity)
            LIVE_OPERATION_PRESS -> getString(R.string.onboarding_text_press)
            FRUIT_EXTRACTION_ALL_UNCRUSHED -> getString(R.string.onboarding_text_fe_all_uncrushed)
            WORKORDER_JOBS_ATTACHMENTS -> getString(R.string.onboarding_text_wo_job_attach)
            SEND_DELIVERY_DOCKET -> getString(R.string.onboarding_text_send_delivery_docket)
            BACK_DATE_LAB_RESULTS -> getString(R.string.onboarding_text_back_date_lab_results)
            BACK_DATE_LIVE_OPERATIONS -> getString(R.string.onboarding_text_back_date_live_ops)
            BLOCK_ASSESSMENTS -> getString(R.string.onboarding_text_block_assessments)
            MOVE_BARRELS -> getString(R.string.onboarding_text_move_barrels)
            BLOCK_TAGS -> getString(R.string.onboarding_text_block_tags)
            LAB_BARCODES -> getString(R.string.onboarding_text_lab_barcodes)
            INVENTORY_STOCK -> getString(R.string.onboarding_text_inventory_stock)
            UPDATE_LANGUAGE -> getString(R.string.onboarding_text_update_language)
            DIP_CALC -> getString(R.string.onboarding_text_dip_calc)
            EMPTY_VESSELS -> getString(R.string.onboarding_text_empty_vessels)
        }

    /**
     * The result is a drawable resource id, not a string. Several constants share one drawable, so
     * this value cannot identify a type on its own.
     */
    val iconRes: Int
        get() = when (this) {

            PRODUCT_TAGS -> R.drawable.check_tag
            PRODUCT_NOTE_ATTACHMENTS -> R.drawable.check_note
            LIVE_ADDITIONS -> R.drawable.bottiglia
            LIVE_VESSEL_CREATION -> R.drawable.ic_icon_add_halo_thin_purple
            LIVE_BLOCK_CREATION -> R.drawable.ic_grape_small_purple_icon
            HARVEST_WORK_FLOW -> R.drawable.harvester_icon_black
            FRUIT_INTAKE_BIN_MODE -> R.drawable.intake_icon_black
            LIVE_OPERATION_FERMENT_ACTIVITY -> R.drawable.ferment_icon_black
            LIVE_OPERATION_PRESS -> R.drawable.press_icon_black
            FRUIT_EXTRACTION_ALL_UNCRUSHED -> R.drawable.fruit_extraction_icon_black
            WORKORDER_JOBS_ATTACHMENTS -> R.drawable.ic_job_attachment
            SEND_DELIVERY_DOCKET -> R.drawable.ic_send
            BACK_DATE_LAB_RESULTS -> R.drawable.test_tube
            BACK_DATE_LIVE_OPERATIONS -> R.drawable.history
            BLOCK_ASSESSMENTS -> R.drawable.grapes
            MOVE_BARRELS -> R.drawable.forklift
            // BLOCK_TAGS uses the same grapes drawable as BLOCK_ASSESSMENTS.
            BLOCK_TAGS -> R.drawable.grapes
            LAB_BARCODES -> R.drawable.barcode
            INVENTORY_STOCK -> R.drawable.ic_inventory_material
            UPDATE_LANGUAGE -> R.drawable.ic_earth
            DIP_CALC -> R.drawable.dipping_stick
            // EMPTY_VESSELS shares the dipping_stick drawable with DIP_CALC.
            EMPTY_VESSELS -> R.drawable.dipping_stick
        }

    companion object {

        /**
         * Scans the entries in declaration order and compares the text exactly, including case. It
         * returns null for an unknown, empty or differently cased string, for example
         * "product_tags". All keys are distinct, so at most one constant can match.
         */
        fun fromKey(text: String): OnBoardingType? {
            return entries.firstOrNull { it.key == text }
        }
    }
}
