/*
 * Creates uniquely named temporary .jpg files under a Temp folder in the app's cache. When
 * external storage is mounted it uses the first external cache directory, and otherwise the
 * internal cache. Both create methods do the same work for an Activity or a plain Context: each
 * picks the root cache, passes it through ensureSubDir for Temp and then for the Pictures name,
 * and hands the result to File.createTempFile.
 */
package com.ixrozo.norvano

import android.app.Activity
import android.content.Context
import android.os.Environment
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException

///Creates temporary image files inside the app's cache folders.

abstract class TempImageFiles {
    companion object {
        /// Creates an image file in the Pictures folder under the activity's temporary cache folder.
        @Throws(IOException::class)
        fun createImageFileForActivity(activity: Activity): File {
            val tempDir = getCacheDirForActivity(activity)?.let {
                it.ensureSubDir(Environment.DIRECTORY_PICTURES)
            }
            return newTempFile(tempDir, "Image", ".jpg")
        }

        @Throws(IOException::class)
        fun createImageFileForContext(context: Context): File {
            val tempDir = getCacheDirForContext(context)?.let {
                it.ensureSubDir(Environment.DIRECTORY_PICTURES)
            }
            return newTempFile(tempDir, "Image", ".jpg")
        }

        @Throws(IOException::class)
        private fun newTempFile(directory: File?, type: String, extension: String) : File {
            // If the directory is null, File.createTempFile falls back to the system temp
            // directory; the file name is the prefix, then a random part, then the extension.
            return File.createTempFile( "Sample_Temp_" + type + "_", extension, directory)
        }
        fun getCacheDirForActivity(activity: Activity): File? {
            // firstOrNull yields null when no external cache directory is reported, and then this
            // returns null.
            val rootCacheDir =
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) ContextCompat.getExternalCacheDirs(
                    activity
                ).firstOrNull() else activity.cacheDir
            return rootCacheDir?.let { cacheDir -> cacheDir.ensureSubDir("Temp") }
        }

        fun getCacheDirForContext(context: Context) : File? {
            val rootCacheDir =
                if(Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) ContextCompat.getExternalCacheDirs(context).firstOrNull() else context.cacheDir
            return rootCacheDir?.let { cacheDir -> cacheDir.ensureSubDir("Temp") }
        }



    }
}
