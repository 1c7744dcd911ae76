/*
 * Binds each ColumnListBean.Data to a zx_item_ring row with its title, singer, a cover image that
 * Picasso loads with CarefreeCircleCornerForm(12), and a play or pause icon and label chosen from
 * isPlaying. Taps on the play area and the set button go to one listener, which setButtonListener
 * registers and which all rows share. While no listener is set, those taps do nothing.
 */
package com.gm.powersave.carefree.ui.ring.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.ext.once
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.ring.CarefreeCircleCornerForm
import com.gm.powersave.carefree.ui.ring.ColumnListBean
import com.squareup.picasso.Picasso

class CarefreeRingListAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(
    R.layout.zx_item_ring
) {


    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {

        // TextUtils.isEmpty treats null and "" the same, so either value skips the setText call.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_name, item.title)
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_author, item.singer)
        }
        val songImage = holder.getView<ImageView>(R.id.iv_song_img)
        if (!TextUtils.isEmpty(item.imgurl)) {
            Picasso.get()
                .load(item.imgurl)
                .transform(CarefreeCircleCornerForm(12))
                .into(songImage)
        } else {
            // A reused row drops the earlier item's load and cover.
            Picasso.get().cancelRequest(songImage)
            songImage.setImageDrawable(null)
        }
        // Icon and label come from the same flag, so they always change together.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_case_img, R.mipmap.iv_audio_playing)
            holder.setText(R.id.tv_play, "暂停")
        } else {
            holder.setImageResource(R.id.iv_case_img, R.mipmap.icon_song_play)
            holder.setText(R.id.tv_play, "播放")
        }
        // Sends holder.adapterPosition as read at tap time, not the position at bind time, so the
        // index matches the row's current place in the list.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_play).once {
            if (mLinstener != null) {
                mLinstener?.onPlay(holder.adapterPosition, item)
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set).once {
            if (mLinstener != null) {
                mLinstener?.onSet(item)
            }
        }

    }

    /**
     * Read only inside the click handlers, so a listener set after rows are bound still gets their
     * taps.
     */
    private var mLinstener: Linstener? = null
    fun setButtonListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    interface Linstener {
        fun onPlay(position: Int, data: ColumnListBean.Data)
        fun onSet(data: ColumnListBean.Data)
    }
}
