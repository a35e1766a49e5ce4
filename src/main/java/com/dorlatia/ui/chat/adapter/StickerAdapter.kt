/*
 * Shows StickerSubData entries as images and hands the tapped entry to onItemClick. Each image URL
 * is built on bind from a host setting and the entry's relative image path, then loaded by Glide
 * into the row's ImageView. The list passed in is read by index and size only.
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

class StickerAdapter(private val mStickerData: List<InitialConfigResponse.StickerSubData>) :
    RecyclerView.Adapter<StickerAdapter.ViewHolder>() {

    var onItemClick: ((InitialConfigResponse.StickerSubData) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_sticker,
                parent,
                false
            )
        )

    override fun getItemCount(): Int {
        return mStickerData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mStickerData[position]
        // image is appended directly after the sticker host (the setting dorlatia.sticker.url, by
        // default the code's own), which ends in a slash, so a relative path without a leading
        // slash is expected.
        val url = (System.getProperty("dorlatia.sticker.url") ?: "https://gateway.example/") + data.image
        // The full URL is logged at error level on every bind.
        Timber.e(url)
        Glide.with(holder.itemView.context).load(url).into(holder.ivSticker)
        holder.itemView.setOnClickListener {
            // The callback receives the StickerSubData captured at bind rather than a position, so
            // the caller needs no lookup.
            onItemClick?.invoke(data)
        }
    }

    /**
     * Each position reports its own view type, while onCreateViewHolder ignores it and always
     * inflates item_sticker.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ivSticker: ImageView

        init {
            ivSticker = v.findViewById(R.id.ivSticker)
        }
    }
}
