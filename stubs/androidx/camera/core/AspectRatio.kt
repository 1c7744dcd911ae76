// Stand-in for CameraX (androidx.camera:camera-core) AspectRatio: a camera needs a device, so
// only the constants the app reads are here, with CameraX's values.
package androidx.camera.core

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}
