package com.dorlatia.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.network.response.AdListResponse
import com.bumptech.glide.Glide
import timber.log.Timber

/**
 * Holders are com.dorlatia.ui.profile.AdViewHolder, not the AdViewHolder in this package.
 */
class AdPagerAdapter(
    private val mData: MutableList<AdListResponse.AdData>
) : RecyclerView.Adapter<com.dorlatia.ui.profile.AdViewHolder>() {
    private var itemClick: AdItemClick? = null

    fun setItemClickListener(itemClick: AdItemClick) {
        this.itemClick = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): com.dorlatia.ui.profile.AdViewHolder {
        val viewHolder: com.dorlatia.ui.profile.AdViewHolder
        var view: View
        run {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ad, parent, false)
            viewHolder = com.dorlatia.ui.profile.AdViewHolder(view)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: com.dorlatia.ui.profile.AdViewHolder, position: Int) {
        val data = mData[position]

        Timber.d("data:$data")

        // With a null image no load is issued, so the view keeps what it last showed.
        data.image?.let { image ->
            Glide.with(holder.itemView.context).load(image).into(holder.ivPhoto)
        }

        holder.itemView.setOnClickListener {
            // Reports the position from the last bind, not a live adapter position.
            itemClick?.onItemClick(position)
        }
    }

    /**
     * One view type per position, so holders are not shared between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
