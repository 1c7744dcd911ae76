/*
 * Bottom-anchored dialog that lists strings and lets the user pick one. onCreate sets the layout
 * and allows cancelling with back or an outside touch. It then pins the window to the bottom at
 * full width and wrapped height before building the list. Tapping a row reports its index to the
 * optional OnSelectClickListener and then dismisses the dialog. The listener is read only when a
 * row is clicked, so it can be set at any point before that.
 */
package com.gm.powersave.carefree.ui.tools

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.powersave.carefree.R

class CarefreeUnitDialog(private val activity: Activity, private val data: MutableList<String>, private val title: String? = "") : Dialog(activity, R.style.UpdateDialog), View.OnClickListener {
    private var mOnSelectClickListener: OnSelectClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cal_unit)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val dialogWindow = window
        val layoutParams = dialogWindow!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    private fun initView() {
        // v_cly acts as a tap area that closes the dialog through onClick without reporting a
        // selection.
        findViewById<View>(R.id.v_cly).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select_unit).text = title
        findViewById<RecyclerView>(R.id.rcv_cly).layoutManager = LinearLayoutManager(activity)
        val carefreeClyAdapter = CarefreeClyAdapter()
        findViewById<RecyclerView>(R.id.rcv_cly).adapter = carefreeClyAdapter
        // The adapter receives the caller's list itself, so the position passed to onSelect
        // indexes straight into data.
        carefreeClyAdapter.setNewInstance(data)
        carefreeClyAdapter.setOnItemClickListener { adapter, view, position ->
            mOnSelectClickListener?.onSelect(position)
            dismiss()
        }
    }

    override fun onClick(v: View) {
        dismiss()
    }

    fun setOnSelectClickListener(onSelectClickListener: OnSelectClickListener?) {
        mOnSelectClickListener = onSelectClickListener
    }

    interface OnSelectClickListener {
        fun onSelect(index: Int)
    }
}
