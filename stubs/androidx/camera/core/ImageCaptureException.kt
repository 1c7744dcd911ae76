// Stand-in for CameraX (androidx.camera:camera-core) ImageCaptureException: a failed capture.
package androidx.camera.core

class ImageCaptureException(message: String) : Exception(message)
