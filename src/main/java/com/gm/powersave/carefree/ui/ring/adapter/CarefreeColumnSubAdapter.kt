/*
 * Binds each column entry to a row of the zx_item_column_sub list, writing its name and marking
 * the selected entry with a colour change and a second copy of the name.
 */
package com.gm.powersave.carefree.ui.ring.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.ring.ColumnSutBean

class CarefreeColumnSubAdapter : BaseQuickAdapter<ColumnSutBean.Data.Col, BaseViewHolder>(R.layout.zx_item_column_sub) {

    override fun convert(holder: BaseViewHolder, item: ColumnSutBean.Data.Col) {
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_name_r, item.name)
            // Selection drives both text views together: tv_name_bj gets the name only when
            // selected and is cleared to an empty string otherwise, while tv_name_r switches
            // between colorAccent and color_333333.
            if (item.isSelected) {
                holder.setText(R.id.tv_name_bj, item.name)
                holder.setTextColor(R.id.tv_name_r, context.resources.getColor(R.color.colorAccent))
            } else {
                holder.setText(R.id.tv_name_bj, "")
                holder.setTextColor(R.id.tv_name_r, context.resources.getColor(R.color.color_333333))
            }
        }
    }
}
