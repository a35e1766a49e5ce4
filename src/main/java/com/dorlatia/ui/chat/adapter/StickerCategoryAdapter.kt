/*
 * Shows sticker images in a list, loading each one with Glide from a URL built per item, and
 * passes the tapped item to the onItemClick callback set by the caller.
 */
package com.dorlatia.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.network.response.InitialConfigResponse
import com.bumptech.glide.Glide
import timber.log.Timber

class StickerCategoryAdapter(
    private val mStickerData: MutableList<InitialConfigResponse.StickerData>
) : RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder>() {
    /**
     * Read at tap time, not at bind time, so it can be set or replaced after rows are bound; while
     * it is null, taps do nothing.
     */
    var onItemClick: ((InitialConfigResponse.StickerData) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ivSticker: ImageView = v.findViewById(R.id.ivSticker)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_category, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mStickerData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mStickerData[position]

        // If image is null, the literal text "null" ends up in the path. The host is
        // the setting dorlatia.sticker.url, by default the code's own.
        val url = (System.getProperty("dorlatia.sticker.url") ?: "https://media.example/") + data.image
        Timber.e(url)

        // Glide ties the request to the row's context and replaces any earlier load into the same
        // ImageView.
        Glide.with(holder.itemView.context).load(url).into(holder.ivSticker)
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position
    }
}
