/*
 * Turns a photo's EXIF orientation into a clockwise angle and rotates a bitmap by such an angle,
 * so feeding getExifRotation into rotateBitmap makes the picture upright.
 */
package com.gm.powersave.carefree.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.IOException

object ImageRotationUtils {

    /** The clockwise angle (0, 90, 180 or 270) the photo's EXIF orientation asks for; 0 if unreadable. */
    fun getExifRotation(path: String?): Int {
        if (path == null) return 0
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            // A missing or unreadable file yields 0 instead of an exception.
            return 0
        }
        // Mirrored and transposed orientations fall through to 0.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
