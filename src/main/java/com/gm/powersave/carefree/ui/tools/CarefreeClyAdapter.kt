/*
 * Shows a list of strings, one per item_cly row, by setting each row's tv_name text to its item.
 */
package com.gm.powersave.carefree.ui.tools

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.R

class CarefreeClyAdapter() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_cly){
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
