/*
 * Binds search results to rows of zx_item_ring: title, singer, a rounded Picasso cover, and a play
 * control whose icon and label follow isPlaying. Taps on the play area and on the set text go to a
 * single Linstener registered by setButtonListener. With no listener set, both taps do nothing.
 * The playing state is only read here, so the caller flips isPlaying and rebinds to change the
 * control.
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

class CarefreeNewSearchAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.zx_item_ring) {

    /**
     * Stays null until setButtonListener runs, and passing null clears it again.
     */
    private var mLinstener: Linstener? = null

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        // Title and singer are written only when non-empty; a blank value leaves the view's
        // current text unchanged.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_name, item.title)
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_author, item.singer)
        }
        val imageView = holder.getView<ImageView>(R.id.iv_song_img)
        if (!TextUtils.isEmpty(item.imgurl)) {
            // CarefreeCircleCornerForm gets radius 12, and into() replaces any earlier load aimed
            // at this view.
            Picasso.get().load(item.imgurl).transform(CarefreeCircleCornerForm(12)).into(imageView)
        } else {
            // A reused row drops the earlier item's load and cover.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
        }
        // Icon and label are set in the same branch, so for a bound row they always agree with
        // each other and with isPlaying.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.mipmap.iv_audio_playing)
            holder.setText(R.id.tv_play, "暂停")
        } else {
            holder.setImageResource(R.id.iv_play, R.mipmap.icon_song_play)
            holder.setText(R.id.tv_play, "播放")
        }
        // The whole ll_play layout is the tap target, and adapterPosition is read at tap time,
        // giving -1 if the row is being removed.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_play).once {
            mLinstener?.onPlay(holder.adapterPosition, item)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set).once {
            mLinstener?.onSet(item)
        }
    }

    /**
     * Play passes the current position and item, while set passes only the item.
     */
    interface Linstener {
        fun onPlay(position: Int, item: ColumnListBean.Data)

        fun onSet(item: ColumnListBean.Data)
    }

    fun setButtonListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }
}
