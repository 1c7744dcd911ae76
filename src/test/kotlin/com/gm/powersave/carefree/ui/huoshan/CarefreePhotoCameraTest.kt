/*
 * Hosts the camera tab fragment in a plain AppCompatActivity and builds the picture selection and
 * camera activities directly, checking what each one starts, requests and shows. Photos are
 * single-colour PNG files written to a temporary folder. The photo library is a content provider
 * that serves fixed rows. Images are checked by sampling pixel colours within a tolerance. Work
 * that finishes on other threads is awaited with waitUntil, and the system permission screen is
 * answered by answerPermissions. Native graphics mode makes bitmaps decode and draw with real
 * pixels.
 */
package com.gm.powersave.carefree.ui.huoshan

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageCapture
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.huoshan.camera.CarefreeSelectPictureAdapter
import com.gm.powersave.carefree.ui.huoshan.camera.CarefreeSelectPictureBaseVMActivity
import com.gm.powersave.carefree.ui.huoshan.camera.CarefreeTakeCamBaseActivity
import com.gm.powersave.carefree.ui.huoshan.dialog.CarefreeUseSpecialEffectDialog
import com.gm.powersave.carefree.ui.huoshan.page.CarefreeFunctionalDisplayFragment
import com.gm.powersave.carefree.util.FileUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.math.abs

/**
 * The photo camera: the camera tab, picking a photo, taking one (the CameraX stand-in sees blue on
 * the left, orange on the right) and the effect popup.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarefreePhotoCameraTest {
    /**
     * Holds the test photos; JUnit deletes the folder after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * The theme is set before setup, so the host can inflate AppCompat views.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }
    /**
     * Lazy, so the host is set up only on first use; a test can grant permissions before that.
     */
    private val activity by lazy { host.setup().get() }
    private val tab = CarefreeFunctionalDisplayFragment()
    /**
     * Set only by tests that open the camera, so tearDown knows whether there is a camera activity
     * to take down.
     */
    private var cam: ActivityController<CarefreeTakeCamBaseActivity>? = null
    /**
     * Records which popup callback fired, in order.
     */
    private val clicks = mutableListOf<String>()

    @After
    fun tearDown() {
        stopKoin()
        // Glide.tearDown clears Glide's shared instance, so the next test starts a new one.
        Glide.tearDown()
        // Takes the camera activity through pause, stop and destroy, if one was opened.
        cam?.pause()?.stop()?.destroy()
    }

    private fun openTab() {
        // commitNow attaches the fragment at once, so its view exists when this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        idle()
    }

    private fun useNow() = openTab().also { tab.requireView().findViewById<View>(R.id.tv_functional_display_immediate_use).performClick() }

    private fun pick(): CarefreeSelectPictureBaseVMActivity {
        val intent = Intent().putExtra("type", 3).putExtra("isCameraToGallery", true)
        return Robolectric.buildActivity(CarefreeSelectPictureBaseVMActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun camera(vararg granted: String): CarefreeTakeCamBaseActivity {
        // Permissions are granted before the activity is built, so it already has them when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
        cam = Robolectric.buildActivity(CarefreeTakeCamBaseActivity::class.java).setup()
        return cam!!.get().also { idle() }
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun shoot(camera: CarefreeTakeCamBaseActivity): Bitmap {
        camera.click(R.id.iv_take_picture)
        // Saving finishes off the main thread, so this waits until the activity finishes with its
        // result.
        waitUntil { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val path = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        // The photo must be saved in a folder named after the app, under FileUtils' root path.
        assertEquals(File(FileUtils.getRootPath(), camera.getString(R.string.app_name)), File(path).parentFile)
        assertEquals(1, File(path).parentFile!!.list()!!.size) // one photo a tap
        return BitmapFactory.decodeFile(path)
    }

    /**
     * Registers callbacks that append "sure" or "try" to clicks, then shows the dialog so its
     * views can be read.
     */
    private fun popup(type: Int, recommend: Boolean, showTry: Boolean) =
        CarefreeUseSpecialEffectDialog(activity, type, recommend, showTry).apply {
            setOnSelectButtonListener(object : CarefreeUseSpecialEffectDialog.OnSelectQuitListener {
                override fun sure() { clicks.add("sure") }
                override fun tryIt() { clicks.add("try") }
            })
            show()
        }

    /**
     * Joins the hint, unlock and try texts with spaces into one string, so the whole dialog can be
     * checked in one comparison.
     */
    private fun CarefreeUseSpecialEffectDialog.texts() =
        listOf(R.id.tv_hint, R.id.tv_unlock_home_pop, R.id.tv_try_home_popup).joinToString(" ") { findViewById<TextView>(it).text }

    private fun CarefreeUseSpecialEffectDialog.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun tabAnimationFromAssetsPlaysAndPausesWithTheTab() {
        ShadowChoreographer.setPaused(true) // the animation stays mid-play
        openTab()
        val lottie = tab.requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // The animation's composition loads from assets on another thread.
        waitUntil { lottie.composition != null }
        // The image_0 key shows that the animation's image assets were found and loaded with it.
        assertTrue(lottie.composition!!.images.containsKey("image_0") && lottie.isAnimating)
        // Pausing the host must pause the animation, and resuming must restart it.
        host.pause()
        assertFalse(lottie.isAnimating)
        host.resume()
        assertTrue(lottie.isAnimating)
    }

    @Test
    fun tabWithStorageGrantedOpensPictureSelectionOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        useNow()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CarefreeSelectPictureBaseVMActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("type", 0))
        assertFalse(started.getBooleanExtra("isCameraToGallery", true))
        // One tap must start exactly one activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tabWithStorageRefusedShowsTipWhoseConfirmOpensAppSettings() {
        useNow()
        val asked = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // Both storage permissions are requested together when they are not granted.
        assertArrayEquals(asked, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // Denying both permissions brings up the permission tip dialog.
        answerPermissions(activity, PERMISSION_DENIED)
        val tip = ShadowDialog.getLatestDialog()
        tip.findViewById<View>(R.id.tv_permissions_tip_sure).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // Confirming the tip opens the app details settings for this package and dismisses the
        // tip.
        assertEquals("package:com.gm.powersave.carefree", settings.dataString)
        assertFalse(tip.isShowing)
    }

    @Test
    fun pickingShowsExistingPhotosNewestFirstAndThePickedOneLarge() {
        val old = photo("old.png", Color.RED)
        val new = photo("new.png", Color.GREEN)
        // The dates are 100, 300 and 200. gone.png has the newest date but no file, so the grid
        // must drop it and show new (200) before old (100).
        FakeMediaStore.serve(old to 100L, File(tmp.root, "gone.png").path to 300L, new to 200L)
        val screen = pick()
        val grid = screen.findViewById<RecyclerView>(R.id.rv_select_picture)
        assertEquals(listOf(new, old), (grid.adapter as CarefreeSelectPictureAdapter).data)
        // Position 1 holds old.png, so the large view must turn red.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertShows(Color.RED, screen.findViewById(R.id.iv_select_picture_show))
    }

    @Test
    fun pickingFromTheCameraShowsTheReturnedPhoto() {
        val screen = pick()
        screen.click(R.id.iv_select_picture_camera)
        // The camera is started for a result, and its reply carries a file path in imageUri.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(CarefreeTakeCamBaseActivity::class.java.name, request.component!!.className)
        assertTrue(request.getIntExtra("type", 0) == 3 && request.getBooleanExtra("isTake", false))
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("imageUri", photo("taken.png", Color.BLUE)))
        assertShows(Color.BLUE, screen.findViewById(R.id.iv_select_picture_show))
    }

    @Test
    fun cameraFlashTogglesWithItsIconAndThumbnailShowsNewestPhoto() {
        // Dates 1 and 2 make new.png the newest, so the gallery thumbnail must show its green.
        FakeMediaStore.serve(photo("old.png", Color.RED) to 1L, photo("new.png", Color.GREEN) to 2L)
        val camera = camera(READ_EXTERNAL_STORAGE)
        val light = camera.findViewById<ImageView>(R.id.iv_light)
        // The flash icon's colour before the tap. The tap must turn flash on and change the icon
        // to the second colour.
        assertShows(0xFF9E9E9E.toInt(), light)
        camera.click(R.id.iv_light)
        assertEquals(ImageCapture.FLASH_MODE_ON, camera.imageCapture!!.flashMode)
        assertShows(0xFFFFC400.toInt(), light)
        assertShows(Color.GREEN, camera.findViewById(R.id.iv_gallery))
    }

    @Test
    fun cameraSavesFrontPhotoMirrored() {
        // The front camera is the default, and its photo is saved mirrored. The frame is blue on
        // the left and orange on the right, so x=2 must be orange and width-3 must be blue.
        val saved = shoot(camera(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE))
        assertColor(0xFFFF8000.toInt(), 2, saved)
        assertColor(Color.BLUE, saved.width - 3, saved)
    }

    @Test
    fun cameraSwitchedToBackSavesPhotoAsSeen() {
        val camera = camera(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // After switching to the back camera, the photo is saved without mirroring, so its left
        // edge stays blue.
        camera.click(R.id.tv_switch_camera)
        idle()
        assertColor(Color.BLUE, 2, shoot(camera))
    }

    @Test
    fun shutterBeforeTheCameraStartsIsIgnored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // Created, started and resumed but not made visible, so the preview is not on screen yet.
        cam = Robolectric.buildActivity(CarefreeTakeCamBaseActivity::class.java).create().start().resume()
        val camera = cam!!.get()
        var crash: Throwable? = null // what would end the app on a phone
        // Any exception that reaches this thread's handler is kept in crash, so the test can
        // assert that none occurred.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        camera.click(R.id.iv_take_picture) // the preview is not on screen yet, so the camera has not started
        Thread.currentThread().uncaughtExceptionHandler = null
        assertTrue(crash == null && !camera.isFinishing)
        // Making the activity visible and letting a second of looper time pass starts the camera,
        // after which a shot must succeed.
        cam!!.visible()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shoot(camera)
    }

    @Test
    fun cameraRefusedAsksAgainThenOpensSettingsAnd111Closes() {
        // Nothing is granted, so the shutter requests the storage permissions.
        val camera = camera()
        // The rationale flag decides what confirming the tip does: true asks for the permissions
        // again, and false opens app settings.
        fun refuse(rationale: Boolean) {
            shadowOf(camera.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, rationale)
            answerPermissions(camera, PERMISSION_DENIED)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_permissions_tip_sure).performClick()
        }
        camera.click(R.id.iv_take_picture)
        refuse(true)
        assertNotNull(shadowOf(camera).peekNextStartedActivityForResult()) // asked again
        refuse(false)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(camera).nextStartedActivity.action)
        assertFalse(camera.isFinishing)
        // Posting "111" on the default EventBus must finish the camera activity.
        EventBus.getDefault().post("111")
        assertTrue(camera.isFinishing)
    }

    @Test
    fun recommendPopupShowsHeadlineShareAndGif() {
        val dialog = popup(9, recommend = true, showTry = false)
        // The trailing number is filled in by the dialog and is only checked to lie between 80 and
        // 100.
        val share = Regex("网红打卡 爆款漫画 试试看 (\\d+)%的用户都在玩").matchEntire(dialog.texts())!!.groupValues[1]
        assertTrue(share.toInt() in 80..100 && !dialog.shown(R.id.iv_unlock_home_popup))
        // The recommendation gif loads through Glide on other threads.
        waitUntil { dialog.findViewById<ImageView>(R.id.iv_gif_recommend).drawable is GifDrawable }
        // Tapping the unlock area must call sure once and close the dialog.
        dialog.findViewById<View>(R.id.ll_unlock_home_popup).performClick()
        assertEquals(listOf("sure"), clicks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun unlockPopupOffersTryOnlyWhenAllowed() {
        // With showTry, the try text is shown, and the unlock image appears in place of the gif.
        val withTry = popup(1, recommend = false, showTry = true)
        assertEquals("观看激励视频后解锁 立即解锁 先试试", withTry.texts())
        assertTrue(withTry.shown(R.id.iv_unlock_home_popup) && !withTry.shown(R.id.iv_gif_recommend))
        withTry.findViewById<View>(R.id.tv_try_home_popup).performClick()
        assertEquals(listOf("try"), clicks)
        assertFalse(withTry.isShowing)
        // Without showTry, the try text is hidden, and the close button still dismisses the
        // dialog.
        val withoutTry = popup(1, recommend = false, showTry = false)
        assertFalse(withoutTry.shown(R.id.tv_try_home_popup))
        withoutTry.findViewById<View>(R.id.iv_close_home_popup).performClick()
        assertFalse(withoutTry.isShowing)
    }

    private fun photo(name: String, color: Int): String {
        // 40 by 30 pixels in one colour, so any pixel sampled gives that colour.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // Saved as lossless PNG at full quality. The path is returned so it can go into the fake
        // library rows or a result intent.
        return File(tmp.root, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
    }
}

/** The phone's photo library: MediaStore rows (path, date added). */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the uri, projection, selection and sort order and returns all rows in the order
     * given, so any ordering by date must come from the code under test.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_data", "date_added")).apply { rows.forEach { addRow(arrayOf<Any>(it.first, it.second)) } }
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Kept in the companion because Robolectric creates the provider instance itself.
         */
        var rows = listOf<Pair<String, Long>>()
        fun serve(vararg photos: Pair<String, Long>) {
            rows = photos.toList()
            // Registered under the authority "media", which MediaStore's content uris use.
            Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        }
    }
}

private fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper a frame at a time until the check holds (Glide, Lottie, the camera use other threads). */
private fun waitUntil(check: () -> Boolean) {
    // Ten-second limit. Each turn advances the looper by 16 ms, about one frame, then sleeps 10 ms
    // so the other threads can make progress.
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(10)
    }
}

/** Android's permission screen answers the latest request with [result] for each permission. */
private fun answerPermissions(activity: Activity, result: Int) {
    // Robolectric records a permission request as an intent started for a result, carrying the
    // requested permission names.
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    val asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
    // Answers with one result per requested permission; for example, two names get two
    // PERMISSION_DENIED entries.
    val answer = Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) { result })
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer)
    idle()
}

private fun assertColor(expected: Int, x: Int, bitmap: Bitmap) {
    // Copied to ARGB_8888 so getPixel works whatever config the decoder chose; the sample is taken
    // from the middle row.
    val actual = bitmap.copy(Bitmap.Config.ARGB_8888, false).getPixel(x, bitmap.height / 2)
    // Compares the red, green and blue bytes (shifts 16, 8 and 0), each within 23, and ignores
    // alpha. For example, 0xFF8000 against 0xF08810 differs by 15, 8 and 16, so it passes.
    val near = listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) < 24 }
    assertTrue("expected %08x, was %08x".format(expected, actual), near)
}

private fun assertShows(expected: Int, view: ImageView) {
    // Waits for the image loader to set a bitmap, then samples the pixel at its centre.
    waitUntil { view.drawable is BitmapDrawable }
    (view.drawable as BitmapDrawable).bitmap.let { assertColor(expected, it.width / 2, it) }
}
