package com.gm.powersave.carefree.ui.huoshan.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import java.io.File

/**
 * Picks the photo to work on: the phone's photos, newest first, and a camera entry. The photo
 * picked, or the one the camera returns in "imageUri", is shown large.
 * Extras: "type" (the effect the photo is for, handed on to the camera) and "isCameraToGallery"
 * (a photo taken from here is also added to the phone's gallery).
 */
class CarefreeSelectPictureBaseVMActivity : BaseCarefreeActivity() {
    private var intentType = 1
    private var isCameraToGallery = false
    private val pictureAdapter = CarefreeSelectPictureAdapter()

    override fun setLayoutId(): Int {
        return R.layout.activity_select_picture
    }

    override fun initView(savedInstanceState: Bundle?) {
        intentType = intent.getIntExtra("type", 1)
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        findViewById<RecyclerView>(R.id.rv_select_picture).let {
            it.layoutManager = GridLayoutManager(this, 4)
            it.adapter = pictureAdapter
        }
        pictureAdapter.setOnItemClickListener { _, _, position ->
            showPicture(pictureAdapter.data[position])
        }
        findViewById<ImageView>(R.id.iv_select_picture_camera).setOnClickListener {
            val intent = Intent(this, CarefreeTakeCamBaseActivity::class.java)
            intent.putExtra("type", intentType)
            intent.putExtra("isTake", isCameraToGallery)
            startActivityForResult(intent, REQUEST_TAKE_PICTURE)
        }
    }

    override fun initData() {
        pictureAdapter.setList(getSystemPhotoList())
    }

    /**
     * The paths of the MediaStore images whose files still exist, newest (latest added) first.
     */
    private fun getSystemPhotoList(): List<String> {
        val photos = mutableListOf<Pair<String, Long>>()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED),
            null,
            null,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getString(0) ?: continue
                if (File(path).exists()) {
                    photos.add(path to cursor.getLong(1))
                }
            }
        }
        return photos.sortedByDescending { it.second }.map { it.first }
    }

    private fun showPicture(path: String) {
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.iv_select_picture_show))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("imageUri")?.let { showPicture(it) }
        }
    }

    companion object {
        private const val REQUEST_TAKE_PICTURE = 100
    }
}

class CarefreeSelectPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_picture) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).centerCrop().into(holder.getView<ImageView>(R.id.iv_item_select_picture))
    }
}
