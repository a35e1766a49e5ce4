/*
 * Binds a list of ServiceData to rows built from item_service, showing the nickname, the
 * introduction and a photo loaded with Glide. A fallback image replaces the photo when loading
 * fails. Tapping a row passes that row's ServiceData to onItemClick, if a handler has been set.
 */
package com.dorlatia.ui.center

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorlatia.R
import com.dorlatia.network.response.ServiceResponse.ServiceData
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

class ServiceAdapter(
        private val mData: List<ServiceData>
) : RecyclerView.Adapter<ServiceAdapter.ViewHolder>() {

    /**
     * Null by default, so taps do nothing until a handler is assigned.
     */
    var onItemClick: ((ServiceData) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_service, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder.tvName.text = data.nickname
        holder.tvIntroduction.text = data.introduction
        Glide.with(holder.itemView.context)
                .load(data.image)
                .error(R.mipmap.a1_4_1empty_image)
                .into(holder.sivPhoto)

        // The listener is set again on every bind, so a reused row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the position it was
     * created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The three views are looked up once per holder and reused on each bind.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView = v.findViewById(R.id.tvName)
        var tvIntroduction: TextView = v.findViewById(R.id.tvIntroduction)
        var sivPhoto: ShapeableImageView = v.findViewById(R.id.sivPhoto)
    }

}
