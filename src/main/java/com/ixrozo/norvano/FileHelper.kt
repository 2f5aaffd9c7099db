/*
 * Returns the named child directory, creating one level if absent, or null.
 */
package com.ixrozo.norvano

import java.io.File

fun File.ensureSubDir(subDir: String): File? = resolve(subDir).let { subFolder ->
    if (subFolder.exists() || subFolder.mkdir()) {
        subFolder
    } else {
        null
    }
}
