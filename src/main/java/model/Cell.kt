package model

import app.model2.FieldModel

/** The building field a location cell page works on. */
typealias Cell = FieldModel
