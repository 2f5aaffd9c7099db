// Stand-in for CameraX's MlKitAnalyzer (androidx.camera:camera-mlkit-vision, not served here): an
// image analyzer that runs each ML Kit detector on a camera frame and hands their results, per
// detector, to the consumer on the given executor. With a target coordinate system other than
// the original one, frames are passed to the detectors with the transform that the camera
// controller sets.
package androidx.camera.mlkit.vision

import android.graphics.Matrix
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.util.Consumer
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.interfaces.Detector
import java.util.concurrent.Executor

class MlKitAnalyzer(
    private val detectors: List<Detector<*>>,
    private val targetCoordinateSystem: Int,
    private val executor: Executor,
    private val consumer: Consumer<Result>,
) : ImageAnalysis.Analyzer {

    private var transform: Matrix? = null

    class Result internal constructor(private val values: Map<Detector<*>, Any?>) {
        @Suppress("UNCHECKED_CAST")
        fun <T> getValue(detector: Detector<T>): T? = values[detector] as T?
    }

    override fun getTargetCoordinateSystem(): Int = targetCoordinateSystem

    override fun updateTransform(matrix: Matrix?) {
        transform = matrix?.let { Matrix(it) }
    }

    override fun analyze(image: ImageProxy) {
        val frame = image.image
        if (frame == null) {
            image.close()
            return
        }
        val rotation = image.imageInfo.rotationDegrees
        val matrix = transform.takeIf { targetCoordinateSystem != ImageAnalysis.COORDINATE_SYSTEM_ORIGINAL }
        val tasks = detectors.map { if (matrix != null) it.process(frame, rotation, matrix) else it.process(frame, rotation) }
        Tasks.whenAllComplete(tasks).addOnCompleteListener(executor) {
            image.close()
            val values = detectors.zip(tasks).associate { (detector, task) -> detector to (if (task.isSuccessful) task.result else null) }
            consumer.accept(Result(values))
        }
    }
}
