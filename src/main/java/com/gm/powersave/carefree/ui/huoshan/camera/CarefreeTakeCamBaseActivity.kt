/*
 * Runs a full-screen CameraX capture screen. Once the preview view is laid out, it binds preview,
 * still-capture and analysis use cases to the activity lifecycle, and the shutter button asks for
 * storage permissions before taking a photo. A saved photo replaces the preview on screen, then
 * saveImage may mirror or rotate the file, may register it with the media store, returns its path
 * as the activity result and finishes. Lens choice, flash mode and the capture use case are shared
 * fields, so toggling the lens or the flash rebuilds or updates the same capture object. The event
 * bus and display listener registered in initView are released in onDestroy.
 */
package com.gm.powersave.carefree.ui.huoshan.camera

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.gm.powersave.carefree.ext.ActivityActionHelper
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.ui.huoshan.dialog.CarefreePermissionsTipDialog
import com.gm.powersave.carefree.util.FileUtils
import com.gm.powersave.carefree.util.ImageRotationUtils
import com.gm.powersave.carefree.util.PermissionUtils
import com.gm.powersave.carefree.util.PreferenceStore
import com.gm.powersave.carefree.util.RoundedCornersTransform
import com.gm.powersave.carefree.util.TryAgainClickBinder
import com.tbruyelle.rxpermissions2.RxPermissions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.properties.Delegates

class CarefreeTakeCamBaseActivity : BaseCarefreeActivity() {

    /**
     * Single background thread for the image analyzer and the capture callbacks; created in
     * initView and shut down in onDestroy, so it must exist before startCamera or takePicture run.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every startCamera call and null until the first bind, which is why the flash and
     * shutter paths guard it with ?. or an early return.
     */
    internal var imageCapture: ImageCapture? = null
    /**
     * Created on first need and then reused, so the activity holds at most one permission dialog.
     */
    private var wmPermissionsDialog: CarefreePermissionsTipDialog? = null
    /**
     * Starts on the front camera; toggleCamera flips it, and takePicture and saveImage compare
     * against it to choose mirroring.
     */
    private var lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Both storage permissions are requested together before each capture.
     */
    val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
    var intentType = 1
    /**
     * Set from the capture result in onImageSaved, then handed to saveImage on the UI thread.
     */
    var savedUri: Uri? = null
    /**
     * Read from the launching intent; when true, saveImage also announces the file to the media
     * store before returning the path.
     */
    var isTake: Boolean = false
    private var preview: Preview? = null
    /**
     * Stays -1 until the preview view is attached; the display listener ignores changes on any
     * other display.
     */
    private var displayId: Int = -1
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    /**
     * Gallery paths filled by getSystemPhotoList; its first entry becomes the gallery thumbnail.
     */
    private val dataList = mutableListOf<String>()

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Without read permission the list stays empty and no thumbnail is loaded below.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            //已经获取了读取权限
            getSystemPhotoList(this)
        }
        isTake = intent.getBooleanExtra("isTake", false)

        intentType = intent.getIntExtra("type", 1)
        val showTakePermissionCount =
            PreferenceStore.getInt("comera_dialog_count")
        // The stored counter goes up by one per launch and stops at 10.
        if (showTakePermissionCount < 10) {
            PreferenceStore.put("comera_dialog_count", showTakePermissionCount + 1)
        }

        // Created before the camera starts because the analyzer and the capture callbacks are
        // submitted to it.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // Assigning through the observable delegate also sets the flash icon, so the button shows
        // the off state from the start.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Posting defers the work until the view is attached and its display is no longer null;
        // the display id is recorded before the first bind so the listener can match it.
        findViewById<PreviewView>(R.id.previewView).post {
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }
        // True only when getSystemPhotoList ran above and found at least one existing image.
        if (dataList.size > 0) {
            val str = dataList[0]
            val transformation = RoundedCornersTransform(this, dip2px(this, 10))
            transformation.setCorners(false, false, false, false)
            Glide.with(this).load(str).transform(transformation)
                .into(findViewById<ImageView>(R.id.iv_gallery))
        }
        // The new mode goes to the field, which updates the icon and is used by the next
        // startCamera, and to the live capture use case if one exists.
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            ActivityActionHelper.runActivityAction(this) {
                flashMode = if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                    ImageCapture.FLASH_MODE_OFF
                } else ImageCapture.FLASH_MODE_ON
                imageCapture?.flashMode = flashMode
            }

        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // Switching lenses rebinds every use case through toggleCamera.
        findViewById<ImageView>(R.id.tv_switch_camera).let {
            TryAgainClickBinder.bind(it, object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    ActivityActionHelper.runActivityAction(this@CarefreeTakeCamBaseActivity) {
                        toggleCamera()
                    }
                }
            })
        }
        // The photo is taken only after the combined permission request answers granted.
        findViewById<ImageView>(R.id.iv_take_picture).let {
            TryAgainClickBinder.bind(it, object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    checkAndRequestPermission()
                }

            })
        }

    }

    /**
     * Every assignment, even of the same value, resets the icon; ON shows the lit icon and any
     * other mode shows the plain one.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        findViewById<ImageView>(R.id.iv_light).setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_camera_title_light_on else R.mipmap.ic_camera_title_light)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_take_camera_huoshan
    }

    override fun initData() {
    }

    /**
     * A new RxPermissions is made on each call; a denial leads to showPermissionDialog, whose
     * confirm button either calls this method again or opens the app settings.
     */
    private fun checkAndRequestPermission() {
        val rxPermission = RxPermissions(this)
        // requestEachCombined emits one answer for all of permissions, so one photo is taken when both are
        // granted and one dialog opens otherwise.
        rxPermission.requestEachCombined(*this.permissions)
            .subscribe { permission ->
                if (permission.granted) {
                    takePicture()
                } else {
                    // True when the user denied without choosing never ask again, so asking again
                    // can still work; otherwise only the settings screen can grant it.
                    if (permission.shouldShowRequestPermissionRationale) {
                        showPermissionDialog(1)
                    } else {
                        showPermissionDialog(2)
                    }
                }
            }
    }

    /**
     * Adds 0.5 for rounding but returns a Float, so 10 dp at density 3.0 gives 30.5 rather than
     * 31.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f)
    }

    /**
     * Type 1 means ask again and any other value opens app settings; the listener is replaced on
     * every call, so the dialog acts on the latest type.
     */
    private fun showPermissionDialog(type: Int) {
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = CarefreePermissionsTipDialog(this)
        }
        wmPermissionsDialog?.let {
            it.setOnSelectButtonListener(object :
                CarefreePermissionsTipDialog.OnSelectQuitListener {
                override fun sure() {
                    if (type == 1) {
                        checkAndRequestPermission()
                    } else {
                        PermissionUtils.openAppSettings(this@CarefreeTakeCamBaseActivity)
                    }
                }
            })
            it.show()
        }
    }

    /**
     * Walks every row of the external images table and keeps paths with a jpg, png, jpeg or bmp
     * ending whose file still exists. It returns dataList itself, or null when the query gave no
     * cursor or no rows, in which case dataList stays empty because it was cleared first.
     */
    fun getSystemPhotoList(context: Context): List<String>? {
        dataList.clear()
        val fileList = mutableListOf<String>()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver
        val mCursor = mContentResolver.query(
            mImageUri,
            null,
            null,
            null,
            null
        )
        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                // Throws if the cursor has no DATA column.
                val path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The type is the lowercased text after the last dot, so "IMG_1.JPG" gives "jpg".
                val type = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
                if (type == "jpg" || type == "png" || type == "jpeg" || type == "bmp") {
                    val file = File(path)
                    if (!file.exists()) {
                        continue
                    }
                    fileList.add(path)
                }
            }
            mCursor.close()
            // Rows a.jpg, b.gif, c.png give fileList [a.jpg, c.png] and dataList [c.png, a.jpg],
            // so the last matching row becomes the thumbnail.
            fileList.reversed().forEach {
                dataList.add(it)
            }
            return dataList

        }
        // Reached on a null or empty cursor; the close only matters for the empty case.
        mCursor?.close()
        return null
    }

    /**
     * Keeps the capture rotation in step with the screen, so later shots get the current
     * orientation without a rebind.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Yields Unit when the preview view lookup gives null, matching the interface's return
        // type.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.previewView)?.let { view ->
            if (displayId == this@CarefreeTakeCamBaseActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit

    }

    /**
     * The body runs on the main thread once the provider future completes. Each call builds fresh
     * use cases, unbinds everything and binds again, which is how toggleCamera switches lenses. If
     * getting the provider fails, a toast is shown and nothing is bound.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@Runnable
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@Runnable
            }
            val displayMetrics = DisplayMetrics()
            findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(displayMetrics)
            aspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)
            // Rotation is read once here; later screen rotations reach only the capture use case,
            // through displayListener.
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation
            val cameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")
            preview = Preview.Builder().setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920)).build()
            // Flash mode is taken from the field, so a mode chosen before a rebind carries over to
            // the new capture object.
            imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode).setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920)).build()

            val imageAnalyzer = ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920)).setTargetRotation(rotation)
                .build().also {
                    it.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { imageProxy ->
                        imageProxy.imageInfo.rotationDegrees
                    })
                }
            // Unbind use cases before rebinding
            cameraProvider.unbindAll()

            try {
                // Binding ties camera start and stop to this activity's lifecycle; a failure here
                // is only logged.
                cameraProvider.bindToLifecycle(
                    /* lifecycleOwner= */ this,
                    //选择使用的相机
                    lensFacing,
                    preview!!,
                    imageCapture!!, imageAnalyzer
                )
                // The surface provider is attached only after a successful bind.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Computed once, on first use, as the root path, a slash and the app name string.
     */
    private val outputDirectory by lazy {
        FileUtils.getRootPath().path + "/" + this.resources.getString(
            R.string.app_name
        )
    }


    private fun takePicture() {

        // Does nothing if pressed before startCamera has built the capture use case.
        val imageCapture = imageCapture ?: return
        val metadata: ImageCapture.Metadata = ImageCapture.Metadata()
        // Horizontal flip is the inverse of the stored mirror flag: it defaults to true for the
        // back camera, so no flip, and to false for the front camera, so a flip unless the user
        // stored true.
        if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !PreferenceStore.getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !PreferenceStore.getBoolean("camera_mirror", false)
        }

        // The folder is created on demand, and a millisecond timestamp keeps file names distinct
        // between shots.
        val directory = File(outputDirectory)
        if (!directory.exists())
            directory.mkdirs()
        val file = File(outputDirectory, System.currentTimeMillis().toString() + ".png")

        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        // Callbacks run on cameraExecutor, so view changes in onImageSaved go through
        // runOnUiThread; on error only a log is written and the screen stays on the preview.
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                exc.printStackTrace()
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                // Falls back to the file's own URI when the result carries none.
                if (output.savedUri == null) {
                    savedUri = Uri.fromFile(file)
                } else {
                    savedUri = output.savedUri
                }
                runOnUiThread {
                    // Hides the preview and controls and shows the captured image before saveImage
                    // finishes the activity.
                    findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE
                    Glide.with(this@CarefreeTakeCamBaseActivity).load(savedUri)
                        .into(findViewById<ImageView>(R.id.iv_take_image_show))
                    saveImage(savedUri)
                }

            }
        })
    }

    /**
     * Resolves the URI to a file path, may rewrite the file in place, then returns the path in the
     * "imageUri" extra with RESULT_OK and finishes. On Q and above, two manufacturer strings skip
     * the rewrite and a third rotates and mirrors back-camera shots only; in all other cases only
     * front-camera shots are mirrored.
     */
    internal fun saveImage(savedUri: Uri?) {
        val path = FileUtils.getPath(this, savedUri)
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Back-camera path: apply the EXIF rotation when it is nonzero, then flip
            // horizontally.
            val bitmap = BitmapFactory.decodeFile(path)
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                val orientation = ImageRotationUtils.getExifRotation(path)
                val rotateBitmap =
                    if (orientation != 0)
                        ImageRotationUtils.rotateBitmap(bitmap, orientation) else bitmap
                val matrix = Matrix()
                // Scaling x by -1 mirrors left to right; createBitmap with filtering produces the
                // flipped copy.
                matrix.postScale(-1F, 1F)
                var newBm = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.width, rotateBitmap.height, matrix, true)
                val saveFile = File(path)
                if (!saveFile.exists()) {
                    File(path).mkdirs()
                }
                val f: File = File(path)
                try {
                    // Overwrites the original file as PNG; any write error is ignored and the path
                    // is still returned.
                    FileOutputStream(f).use { out ->
                        if (newBm.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                            out.flush()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } else if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
            //镜像图片
            var bitmap = BitmapFactory.decodeFile(path)
            val matrix = Matrix()
            matrix.postScale(-1F, 1F)
            var newBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            val saveFile = File(path)
            if (!saveFile.exists()) {
                File(path).mkdirs()
            }
            val f: File = File(path)
            try {
                FileOutputStream(f).use { out ->
                    if (newBm.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush()
                    }
                }
            } catch (e: Exception) {

            }
        }
        // Only when isTake is set, a media store row is inserted (except on Q and above for the
        // first or third manufacturer string) and a scan of the file path is broadcast in every
        // case.
        if (isTake) {
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else if (Build.MANUFACTURER.uppercase() != "XIAOMI" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                try {
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } catch (e: Exception) {
                }
            }
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
            // Both branches return the same extra; isTake only adds the media store steps.
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        } else
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        finish()
    }

    /**
     * Reflectively calls a static getString(String) on android.os.Build with a system property key
     * and reports whether the parsed number is at least 8; any failure, such as a missing method
     * or a non-numeric value, yields false.
     */
    private fun isHarmonyOs3(): Boolean {
        return try {
            val clz = Class.forName("android.os.Build")
            val method = clz.getDeclaredMethod("getString", String::class.java)
            method.isAccessible = true
            Integer.parseInt(method.invoke(null, "hw_sc.build.os.apiversion") as String) >= 8
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Delivered on the main thread; only the message "111" finishes the activity, guarded against
     * one already finishing, and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "111" -> {
                if (!isFinishing) {
                    finish()
                }

            }
            else -> {

            }
        }
    }

    /**
     * Flipping the selector alone changes nothing until startCamera rebinds with it; toggling
     * twice returns to the starting lens.
     */
    fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA

        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    /**
     * Compares the long-to-short side ratio with 4:3 and 16:9 and picks the closer, ties going to
     * 4:3. For example, 1080x2340 gives 2.17, which is 0.83 from 1.33 and 0.39 from 1.78, so 16:9;
     * 1200x1600 gives exactly 1.33, so 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = width.coerceAtLeast(height).toDouble() / width.coerceAtMost(height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Undoes the three registrations made in initView; after shutdown the executor accepts no new
     * tasks.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }
}
