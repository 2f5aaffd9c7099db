package app.model2

import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getLocalizedString

/**
 * Enum defining category types for Items, each identified by a string code
 */
enum class ItemCategory(val code: String) {
    ReceivedFruit("RECEIVED_FRUIT"),
    Photo("PHOTO"),
    /**
     * The code differs from the enum name, so parse codes with fromCode rather than valueOf.
     */
    Document("DOCUMENTATION"),
    Other("OTHER");
    
    /**
     * Get the display label for this category from string resources
     */
    fun getLabel(): String {
        return when (this) {
            ReceivedFruit -> ResourceUtils.getLocalizedString(R.string.itemCategoryReceivedFruit)
            Photo -> ResourceUtils.getLocalizedString(R.string.itemCategoryPhoto)
            Document -> ResourceUtils.getLocalizedString(R.string.itemCategoryDocument)
            Other -> ResourceUtils.getLocalizedString(R.string.itemCategoryOther)
        }
    }
    
    companion object {
        /**
         * Parse a category code string into an ItemCategory enum
         * 
         * @param text The category code
         * @return The matching ItemCategory, defaults to Other if no match
         */
        fun fromCode(text: String): ItemCategory {
            // Matching is exact and case-sensitive. Any unrecognised code maps to Other, so this
            // never throws, but an unknown code cannot be recovered afterwards.
            return when (text) {
                ReceivedFruit.code -> ReceivedFruit
                Photo.code -> Photo
                Document.code -> Document
                Other.code -> Other
                else -> Other  // Default fallback
            }
        }
    }
}
