// Stand-in for CameraX (androidx.camera:camera-core) ImageCapture. There is no camera device here:
// takePicture writes a plain frame (left half blue, right half orange, so a mirrored copy can be
// told apart) as a JPEG to the file the app asks for, then calls onImageSaved on the executor.
// The metadata is kept with the options but not applied to the frame.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

class ImageCapture private constructor(var flashMode: Int, var targetRotation: Int) : UseCase() {

    class Metadata {
        var isReversedHorizontal: Boolean = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()

            fun setMetadata(metadata: Metadata) = apply { this.metadata = metadata }

            fun build() = OutputFileOptions(file, metadata)
        }
    }

    /** For a file output savedUri is null, as in CameraX 1.0. */
    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)

        fun onError(exc: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            if (camera == null) {
                callback.onError(ImageCaptureException("Not bound to a valid Camera"))
                return@execute
            }
            val frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888)
            frame.eraseColor(Color.BLUE)
            for (x in FRAME_WIDTH / 2 until FRAME_WIDTH) for (y in 0 until FRAME_HEIGHT) frame.setPixel(x, y, ORANGE)
            try {
                options.file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            } catch (e: IOException) {
                callback.onError(ImageCaptureException("Cannot save capture result to specified location"))
                return@execute
            }
            callback.onImageSaved(OutputFileResults(null))
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var targetRotation = 0

        fun setCaptureMode(captureMode: Int) = this

        fun setFlashMode(flashMode: Int) = apply { this.flashMode = flashMode }

        fun setTargetRotation(rotation: Int) = apply { targetRotation = rotation }

        fun setTargetResolution(size: Size) = this

        fun build() = ImageCapture(flashMode, targetRotation)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        private const val FRAME_WIDTH = 64
        private const val FRAME_HEIGHT = 48
        private const val ORANGE = 0xFFFF8000.toInt()
    }
}
