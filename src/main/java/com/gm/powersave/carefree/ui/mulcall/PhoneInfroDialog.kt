/*
 * An 80%-width CarefreeBaseDialog with one text field, reused for two questions by type. Type 0
 * sets the name title and hint; any other value sets the number title, hint and a phone keypad.
 * The caller registers a Linstener through setSureListener; without one, confirming still closes
 * the dialog but the text is dropped.
 */
package com.gm.powersave.carefree.ui.mulcall

import android.animation.AnimatorSet
import android.app.Activity
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.dialog.CarefreeBaseDialog

/**
 * Asks for the caller's name (type 0) or number (type 1) and hands the text to the sure listener.
 * An empty field is not accepted: the dialog stays open and the listener is not called.
 */
class PhoneInfroDialog(private val activity: Activity, private val type: Int) : CarefreeBaseDialog(activity) {

    private var linstener: Linstener? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_phone_info
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun init() {
        val editText = findViewById<EditText>(R.id.et_info)
        if (type == 0) {
            findViewById<TextView>(R.id.tv_info_title).text = "来电名称"
            editText.hint = "请输入来电名称"
        } else {
            findViewById<TextView>(R.id.tv_info_title).text = "来电号码"
            editText.hint = "请输入来电号码"
            editText.inputType = InputType.TYPE_CLASS_PHONE
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Trimming means a field of only spaces counts as empty.
            val text = editText.text.toString().trim()
            if (text.isEmpty()) {
                // The hint doubles as the error message, so it matches the field's mode.
                Toast.makeText(activity, editText.hint, Toast.LENGTH_SHORT).show()
            } else {
                // The listener receives the trimmed text, so " Tom " arrives as "Tom".
                linstener?.onSure(text)
                dismiss()
            }
        }
    }

    fun setSureListener(linstener: Linstener) {
        this.linstener = linstener
    }

    interface Linstener {
        fun onSure(s: String)
    }
}
