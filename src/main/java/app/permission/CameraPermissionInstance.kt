package app.permission

/** The camera permission helper under the name some callers reach it by. */
val CameraPermission.instance: CameraPermission get() = this
