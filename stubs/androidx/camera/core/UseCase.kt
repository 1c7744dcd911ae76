// Stand-in for CameraX (androidx.camera:camera-core) UseCase: the base of Preview, ImageCapture and
// ImageAnalysis; it knows the camera it is bound to (null while unbound).
package androidx.camera.core

abstract class UseCase {
    internal var camera: CameraSelector? = null
}
