/*
 * A CarefreeBaseDialog at 80% of screen width that shows a version and its notes; init sets it up
 * after the base dialog has inflated the layout. With mustUpdate true, back and outside touches do
 * not cancel it, the cancel button is hidden and the update button leaves it open, so the only way
 * on is the download.
 */
package com.gm.powersave.carefree.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.gm.powersave.carefree.R

/**
 * Tells of a new version and its text. The update button opens downloadUrl. When mustUpdate is set,
 * the dialog can't be closed any other way.
 */
class CarefreeNewVersionDialog(
    private val activity: Activity,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean?
) : CarefreeBaseDialog(activity) {

    override fun getContentViewId() = R.layout.dialog_new_version

    override fun init() {
        // A null mustUpdate counts as false.
        val force = mustUpdate == true
        setCancelable(!force)
        setCanceledOnTouchOutside(!force)
        findViewById<TextView>(R.id.tv_version).text = "V$versionId"
        findViewById<TextView>(R.id.tv_body).text = versionBody
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        cancel.visibility = if (force) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // With no URL the button opens nothing and only closes the dialog when the update is
            // optional.
            if (!downloadUrl.isNullOrEmpty()) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            }
            if (!force) dismiss()
        }
    }

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun setWidthScale() = 0.8f
}
