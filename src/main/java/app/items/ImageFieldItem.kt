/*
 * Binds an image form field: a title, a mandatory marker, a progress bar and a thumbnail that is
 * loaded with Glide from a server endpoint or from a local file. updateView runs on each bind. It
 * cancels the earlier thumbnail request, sets the texts and the progress bar, starts the load that
 * fits the file type, and then animates a switch between two constraint layouts: one with no file
 * and one with a file. Every load callback hides the progress bar, so it stays visible only while
 * a request is running.
 */
package app.items

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.model2.DownloadableFile
import app.model2.ImageEditItem
import app.model2.UploadableFile
import app.ui.binding.LoadingBinding
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.mikepenz.fastadapter.GenericItem
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.Glide
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import java.io.File

class ImageFieldItem(model: ImageEditItem) : ModelAbstractItem<ImageEditItem, ImageFieldItem.ViewHolder>(model), IFieldsFormModelItem {

    override val type: Int get() = R.id.define_image_field_item
    override val layoutRes: Int get() = R.layout.loading

    override fun getViewHolder(v: View): ViewHolder =
        ViewHolder(LoadingBinding.bind(v))

    class ViewHolder(binding: LoadingBinding) : FastAdapter.ViewHolder<GenericItem>(binding.root) {

        private val container: ConstraintLayout = binding.container
        private val titleView: TextView = binding.titleText
        private val onHandIcon: ImageView = binding.avatarImage
        private val mandatoryView: TextView = binding.detailText
        private val progressBar: ProgressBar = binding.loader
        // Target of the latest server thumbnail request, kept so the next bind can cancel it;
        // local-file loads go into the image view directly, and Glide ties those requests to the
        // view itself.
        private var thumbTarget: CustomTarget<Bitmap>? = null

        override fun bindView(item: IItem<*>, payloads: List<Any>) {
            updateView(item as ImageFieldItem, payloads)
        }


        fun updateView(item: ImageFieldItem, payloads: List<Any>) {
            val model = item.model
            // Cancelling first stops a late bitmap from an earlier bind reaching a recycled row;
            // the cleared target's onLoadCleared hides the bar, and the progress bar call just
            // below shows it again when a file exists.
            thumbTarget?.let { Glide.with(itemView.context).clear(it) }
            // For example, a title name of Photo is shown as Photo: in the title view.
            val titleText = model.titleName + ":"

            // The file is copied to a local val so the when below can smart-cast it.
            val file = model.transferableFile
            titleView.text = titleText
            mandatoryView.setGoneWhen(!model.isMandatory)
            // The progress bar shows whenever a file exists; it is hidden again when a load ends or
            // when no load runs.
            progressBar.setInvisibleWhen(model.transferableFile == null)

            // Cloning the container's current constraints means only the connections changed below
            // differ; because a holder is reused, each branch sets the title's bottom edge and the
            // icon's top edge again.
            val constraintSet = ConstraintSet()
            constraintSet.clone(container)
            if (model.transferableFile == null) {
                // No file: large title pinned to the bottom, icon pinned to the top
                onHandIcon.setImageDrawable(null)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                constraintSet.connect(titleView.id, ConstraintSet.BOTTOM, container.id, ConstraintSet.BOTTOM)
                constraintSet.connect(onHandIcon.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
            } else {

                // Server files load a bitmap by URL; uploadable files load from their local path;
                // any other type loads nothing.
                when (file) {
                    is DownloadableFile -> {
                        // The thumbnail endpoint is turned into a full URL by ApiClient.buildUrl.
                        val url = ApiClient.buildUrl(file.thumbEndpoint)
                        // A timestamp signature bypasses the image cache
                        thumbTarget = Glide.with(itemView.context)
                            .asBitmap()
                            .load(url)
                            .apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis().toString())))
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    progressBar.setInvisibleWhen(true)
                                    onHandIcon.setImageBitmap(resource)
                                }

                                // Also called when the clear at the start of updateView cancels
                                // this request.
                                override fun onLoadCleared(placeholder: Drawable?) {
                                    progressBar.setInvisibleWhen(true)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    progressBar.setInvisibleWhen(true)
                                }
                            })
                    }
                    else -> when (val uploadedFile = file as? UploadableFile) {
                        // A file that is neither downloadable nor uploadable loads no thumbnail,
                        // so the progress bar is hidden.
                        null -> {
                            progressBar.setInvisibleWhen(true)
                        }
                        else -> {
                            // With no thumbnail path no request starts and no callback arrives, so
                            // the bar is hidden here at once.
                            if (uploadedFile.thumbEndPoint == null) progressBar.setInvisibleWhen(true)
                            // The URI's path is opened as a java.io.File, so the thumbnail is read
                            // from the device.
                            uploadedFile.thumbEndPoint?.let { uri ->
                                Glide.with(itemView.context).load(File(uri.path))
                                    .apply(
                                        RequestOptions().signature(
                                            ObjectKey(
                                                System.currentTimeMillis().toString()
                                            )
                                        )
                                    )
                                    .listener(object : RequestListener<Drawable> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Drawable>,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            progressBar.setInvisibleWhen(true)
                                            // Returning false lets Glide continue its normal
                                            // failure handling on the image view.
                                            return false
                                        }

                                        override fun onResourceReady(
                                            resource: Drawable,
                                            model: Any,
                                            target: Target<Drawable>?,
                                            dataSource: DataSource,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            progressBar.setInvisibleWhen(true)
                                            // Returning false lets Glide put the drawable into
                                            // onHandIcon as usual.
                                            return false
                                        }
                                    }
                                    ).into(onHandIcon)
                            }

                        }
                    }
                }
                // With a file: small title, icon placed below it
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                // Removing the bottom link frees the title from the container's bottom, which the
                // no-file branch sets.
                constraintSet.clear(titleView.id, ConstraintSet.BOTTOM)
                constraintSet.connect(onHandIcon.id, ConstraintSet.TOP, titleView.id, ConstraintSet.BOTTOM)
            }
            // The 250 ms AutoTransition animates the move between the two layouts.
            val set = AutoTransition().apply { duration = 250 }
            // beginDelayedTransition must come before applyTo so the transition captures the
            // constraint change.
            TransitionManager.beginDelayedTransition(container, set)
            constraintSet.applyTo(container)

        }

        override fun unbindView(item: IItem<*>) {
            onUnbindItem(item as ImageFieldItem)
        }

        fun onUnbindItem(item: ImageFieldItem) {

        }


    }
}
