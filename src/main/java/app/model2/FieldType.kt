/*
 * Maps each field-type key string to the view id and layout id used to display it, with
 * Unsupported as the fallback for unknown keys.
 */
package app.model2

/**
 * layoutId is not unique: MultiLineText, Number, Dip and Routing share one layout, as do several
 * pickers, so entries must be told apart by key or viewId.
 */
enum class FieldType constructor(val key: String, val viewId: Int, val layoutId: Int) {
    MultiField("multiField", 2131296299, 2131493204),
    MultiLineText("multilineText", 2131296300, 2131493215),
    SingleText("singleText", 2131296327, 2131493214),
    Number("number", 2131296302, 2131493215),
    Dip("dip", 2131296284, 2131493215),
    Information("information", 2131296291, 2131493207),
    TransferAmount("transfer", 2131296335, 2131493216),
    Checkbox("checkbox", 2131296279, 2131493205),
    PickList("pickList", 2131296307, 2131493211),
    FillState("filledState", 2131296893, 2131493211),
    LiveSearch("liveSearch", 2131296293, 2131493209),
    QuickSearch("quickSearch", 2131297566, 2131493209),
    Addition("addition", 2131296259, 2131493203),
    Routing("routing", 2131296315, 2131493215),
    DatePicker("datePicker", 2131296283, 2131493211),
    TimePicker("timePicker", 2131296333, 2131493211),
    DurationPicker("durationPicker", 2131296286, 2131493211),
    IntegerPicker("integerPicker", 2131296292, 2131493208),
    ConfirmAndPick("confirmAndPick", 2131296281, 2131493206),
    EmailText("emailText", 2131296842, 2131493214),
    Metrics("metrics", 2131296862, 2131493015),
    Details("details", 2131296795, 2131492935),
    OneTextLayer("oneTextLayer", 2131297431, 2131492939),
    LotSelection("lotSelection", 2131297160, 2131493074),
    Unsupported("", 2131296336, 2131493217);

    companion object LOOKUP {
        /**
         * Scans entries in declaration order and returns the first whose key equals text exactly;
         * matching is case-sensitive, so "MultiField" returns Unsupported while "multiField"
         * returns MultiField.
         */
        fun fromKey(text: String): FieldType {
            for(type in FieldType.entries)
                if(type.key == text)
                    return type
            return FieldType.Unsupported
        }
    }
}
