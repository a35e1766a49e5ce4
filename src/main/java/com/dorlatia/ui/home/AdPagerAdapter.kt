/*
 * Binds a list of ads into pages and loads each ad's image with Glide. Taps are reported by
 * position to the listener given to setItemClickListener, which can be set before or after
 * binding.
 */
package com.dorlatia.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.network.response.AdListResponse
import com.bumptech.glide.Glide
import timber.log.Timber

class AdPagerAdapter(
    private val mData: MutableList<AdListResponse.AdData>
) : RecyclerView.Adapter<AdViewHolder>() {
    private var itemClick: AdItemClick? = null

    fun setItemClickListener(itemClick: AdItemClick) {
        this.itemClick = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        return AdViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ad, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: AdViewHolder, position: Int) {
        val data = mData[position]

        Timber.d("data:$data")

        // When image is null, no load starts and ivPhoto is left as it is.
        data.image?.let { image ->
            Glide.with(holder.itemView.context).load(image).into(holder.ivPhoto)
        }

        holder.itemView.setOnClickListener {
            // Reports the position captured at bind time; while no listener is set, the tap is
            // ignored.
            itemClick?.onItemClick(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // One view type per position, so a page holder is reused only for that position.
        return position
    }
}
