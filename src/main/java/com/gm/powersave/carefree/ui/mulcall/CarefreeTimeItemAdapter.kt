/*
 * Binds each TimeItem to a row, showing its seconds as text such as 10s后 and the checked or
 * unchecked indicator image according to isCheck.
 */
package com.gm.powersave.carefree.ui.mulcall

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.R

class CarefreeTimeItemAdapter : BaseQuickAdapter<TimeItem, BaseViewHolder>(R.layout.item_time) {
    override fun convert(holder: BaseViewHolder, item: TimeItem) {
        holder.setText(R.id.tv_time, "${item.time}s后")
        // Both branches set the image, so a recycled row never keeps the previous item's mark.
        if (item.isCheck) {
            holder.setImageResource(R.id.iv_selected, R.mipmap.iv_time_s)
        }else {
            holder.setImageResource(R.id.iv_selected, R.mipmap.iv_time_n)
        }
    }
}
