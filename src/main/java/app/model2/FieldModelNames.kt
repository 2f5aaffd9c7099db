package app.model2

/** A field's mandatory flag under the name the field groups set it by. */
var FieldModel.mandatory: Boolean
    get() = isMandatory
    set(value) { isMandatory = value }

/** Whether the field holds no value, under the name the intake screens ask it by. */
fun FieldModel.isEmpty2() = isEmpty

/** The same, read as a property. */
@get:JvmName("isEmpty2Value")
val FieldModel.isEmpty2: Boolean get() = isEmpty
