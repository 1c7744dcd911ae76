// Stand-in for CameraX (androidx.camera:camera-core) ImageAnalysis: keeps the analyzer it is given
// (no frames reach it: there is no camera device here).
package androidx.camera.core

import android.util.Size
import java.util.concurrent.Executor

class ImageAnalysis private constructor() : UseCase() {
    private var analyzer: Analyzer? = null

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = analyzer
    }

    class Builder {
        fun setTargetResolution(size: Size) = this

        fun setTargetRotation(rotation: Int) = this

        fun build() = ImageAnalysis()
    }
}
