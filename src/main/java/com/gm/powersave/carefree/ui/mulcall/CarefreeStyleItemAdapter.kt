/*
 * Binds each StyleItem to a grid tile, setting its image from item.resource and showing the iv_bg
 * highlight only while isCheck is true.
 */
package com.gm.powersave.carefree.ui.mulcall

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.R

class CarefreeStyleItemAdapter : BaseQuickAdapter<StyleItem, BaseViewHolder>(R.layout.item_style) {
    override fun convert(holder: BaseViewHolder, item: StyleItem) {
        holder.setImageResource(R.id.iv_style, item.resource)
        // Both branches set the visibility, so a recycled holder drops the previous item's
        // highlight.
        if (item.isCheck) {
            holder.setVisible(R.id.iv_bg, true)
        }else {
            holder.setVisible(R.id.iv_bg, false)
        }
    }
}
