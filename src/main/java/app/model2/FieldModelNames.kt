package app.model2

/** A field's mandatory flag under the name the field groups set it by. */
var FieldModel.mandatory: Boolean
    get() = isMandatory
    set(value) { isMandatory = value }
