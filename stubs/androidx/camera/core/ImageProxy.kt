// Stand-in for CameraX (androidx.camera:camera-core) ImageProxy and ImageInfo: one analysed frame.
package androidx.camera.core

interface ImageProxy {
    val imageInfo: ImageInfo
}

interface ImageInfo {
    val rotationDegrees: Int
}
