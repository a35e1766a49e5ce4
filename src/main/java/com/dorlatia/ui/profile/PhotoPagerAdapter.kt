/*
 * Shows a list of image paths in a RecyclerView, one item_ad page each. Each image is loaded with
 * a fallback image on error. Taps report the page position to an optional listener.
 */
package com.dorlatia.ui.profile

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorlatia.R
import com.dorlatia.ui.home.AdViewHolder
import com.bumptech.glide.Glide

import timber.log.Timber

class PhotoPagerAdapter(private val mData: List<String>) :
    RecyclerView.Adapter<AdViewHolder>() {
    /**
     * Stays null until set; taps before then do nothing.
     */
    private var itemClick: PhotoItemClick? = null

    fun setItemClickListener(itemClick: PhotoItemClick) {
        this.itemClick = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        return AdViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_ad, parent,false)
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: AdViewHolder, position: Int){
        val data = mData[position]
        Timber.e("data:${data}")
        // If the load fails, the placeholder mipmap is shown instead.
        Glide.with(holder.itemView.context).load(data).error(R.mipmap.a1_4_1empty_image).into(holder.ivPhoto)
        holder.itemView.setOnClickListener {
            // Uses the position captured when this holder was bound.
            itemClick?.onItemClick(position)
        }
    }

    // Each position gets its own view type, so holders are not recycled across pages
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
