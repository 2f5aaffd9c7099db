package loadup

/** The text row model of a form's info line under the name the vessel pages use. */
typealias BaseInfoHolder = app.loadup.ActionInfo
