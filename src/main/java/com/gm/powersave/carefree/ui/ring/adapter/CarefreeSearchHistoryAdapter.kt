/*
 * Shows each search-history string in a zx_item_srarch_ls row and passes that string to the
 * listener registered through setDeleteListener when the row's delete icon is tapped.
 */
package com.gm.powersave.carefree.ui.ring.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.R

/**
 * 搜索历史
 */
class CarefreeSearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.zx_item_srarch_ls
) {


    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name_ls, item)
        // The listener is read at tap time, not at bind time, so one set after binding still gets
        // the tap.
        holder.itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }
    }

    private var mLinstener: Linstener? = null
    fun setDeleteListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    interface Linstener {
        fun onClick(data: String)
    }
}
