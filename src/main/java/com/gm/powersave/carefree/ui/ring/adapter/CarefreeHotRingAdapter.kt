/*
 * Binds hot-ring entries to rows of zx_item_hot_song. Each row shows a rounded cover loaded by
 * Picasso, a play or pause icon chosen by the item's isPlaying flag, and two buttons. Taps on
 * those buttons are forwarded to the one Linstener given to setButtonListener. The adapter only
 * reports taps and never changes isPlaying itself, so the caller must update the item and rebind
 * the row for the icon to change.
 */
package com.gm.powersave.carefree.ui.ring.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.powersave.carefree.ext.once
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.ring.CarefreeCircleCornerForm
import com.gm.powersave.carefree.ui.ring.ColumnListBean
import com.squareup.picasso.Picasso

class CarefreeHotRingAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.zx_item_hot_song) {

    /**
     * Null until setButtonListener is called; the ?. calls in the handlers ignore taps until then.
     */
    private var mLinstener: Linstener? = null

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        if (!TextUtils.isEmpty(item.imgurl)) {
            // The radius 12 is passed to CarefreeCircleCornerForm, and into() replaces any earlier
            // Picasso request on the same view.
            Picasso.get().load(item.imgurl).transform(CarefreeCircleCornerForm(12)).into(imageView)
        } else {
            // A reused row drops the earlier item's load and cover.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
        }
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.mipmap.icon_video_pause)
        } else {
            holder.setImageResource(R.id.iv_play, R.mipmap.icon_video_play)
        }
        // adapterPosition is read when the tap happens, not at bind time, so it follows moves; it
        // is -1 (NO_POSITION) while the row is being removed.
        holder.itemView.findViewById<ImageView>(R.id.iv_play).once {
            mLinstener?.onPlay(holder.adapterPosition, item)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_set).once {
            mLinstener?.onSet(item)
        }
    }

    /**
     * Play reports the position and item, and set reports only the item.
     */
    interface Linstener {
        fun onPlay(position: Int, item: ColumnListBean.Data)

        fun onSet(item: ColumnListBean.Data)
    }

    fun setButtonListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }
}
