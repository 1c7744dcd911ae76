// Stand-in for CameraX (androidx.camera:camera-lifecycle) ProcessCameraProvider. There is no camera
// device here: binding marks the use cases as bound to the chosen lens (ImageCapture then writes a
// plain frame), and getInstance returns a future that is already done.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) {
        useCases.forEach {
            it.camera = cameraSelector
            bound.add(it)
        }
    }

    fun unbindAll() {
        bound.forEach { it.camera = null }
        bound.clear()
    }

    /** Stands in for the ListenableFuture CameraX returns: the two members the app calls. */
    class Future internal constructor(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

        fun get() = provider
    }

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context) = Future(instance)
    }
}
