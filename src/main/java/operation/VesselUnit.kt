package operation

/** A vessel as a form row holds it: the pick-list entry of the vessel (id, name, code, amount). */
typealias VesselUnit = app.model2.PickListItem
