/*
 * Takes a thumbnail bitmap, its Uri and an attachment source, and hands all three unchanged to the
 * strongly held fragment to attach.
 */
package com.ixrozo.norvano.fragments

import app.model2.AttachmentSource

import android.graphics.Bitmap
import android.net.Uri

internal class PickMultipleMediaCallback(
    private val fragment: NorvanoNoteFragment
) : (Bitmap, Uri, AttachmentSource) -> Unit {
    override fun invoke(thumb: Bitmap, uri: Uri, source: AttachmentSource) {
        attach(thumb, uri, source)
    }

    private fun attach(thumb: Bitmap, uri: Uri, source: AttachmentSource) {
        fragment.attachImageFor(thumb, uri, source)
    }
}
