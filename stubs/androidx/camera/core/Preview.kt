// Stand-in for CameraX (androidx.camera:camera-core) Preview: holds the surface provider of the
// view that shows the preview (no frames: there is no camera device here).
package androidx.camera.core

import android.util.Size

class Preview private constructor() : UseCase() {
    private var surfaceProvider: SurfaceProvider? = null

    interface SurfaceProvider

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun setTargetRotation(rotation: Int) = this

        fun setTargetResolution(size: Size) = this

        fun build() = Preview()
    }
}
