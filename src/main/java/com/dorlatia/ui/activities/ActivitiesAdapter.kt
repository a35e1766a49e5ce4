/*
 * Lists activity entries in a RecyclerView, using one of four item layouts chosen by the type
 * given at construction. getItemViewType reports that one type for every position, so
 * onCreateViewHolder inflates the same layout and holder class for each row. onBindViewHolder
 * fills title, time and image, adds the short description for TYPE3 and TYPE4, and sends a tapped
 * entry to onItemClick.
 */
package com.dorlatia.ui.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorlatia.R
import com.dorlatia.network.response.ActivitiesResponse
import com.dorlatia.utils.Constants
import com.bumptech.glide.Glide

class ActivitiesAdapter(
    private val mData: List<ActivitiesResponse.ActivitiesListData>,
    private val type: Int = Constants.Type.DEFAULT
) :
    RecyclerView.Adapter<ActivitiesAdapter.ViewHolder>() {

    /**
     * Set by the caller; while it is null, tapping a row does nothing because it is invoked with a
     * safe call.
     */
    var onItemClick: ((ActivitiesResponse.ActivitiesListData) -> Unit)? = null

    /**
     * All four item layouts are wrapped in this class or its subclass, so each of them must
     * contain these three ids.
     */
    open class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ivPhoto: ImageView = v.findViewById(com.dorlatia.xiyen.R.id.ivPhoto)
        var tvTitle: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvTitle)
        var tvTime: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvTime)
    }

    inner class ContentViewHolder(v: View) : ViewHolder(v) {
        var tvContent: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvContent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View
        // TYPE2 gets a plain holder, TYPE3 and TYPE4 get a ContentViewHolder, and any value not
        // listed gets the type1 layout with a plain holder.
        return when (viewType) {
            Constants.Type.TYPE2 -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activities_type2, parent, false)
                ViewHolder(v)
            }
            Constants.Type.TYPE3 -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activities_type3, parent, false)
                ContentViewHolder(v)
            }
            Constants.Type.TYPE4 -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activities_type4, parent, false)
                ContentViewHolder(v)
            }
            else -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activities_type1, parent, false)
                ViewHolder(v)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Because every position returns the same type, one list never mixes layouts, and the
        // ContentViewHolder cast in onBindViewHolder matches what was inflated.
        return type
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder.tvTitle.text = data.title
        holder.tvTime.text = data.event_time
        Glide.with(holder.itemView.context)
            .load(data.image)
            .into(holder.ivPhoto)

        // Content text is used in TYPE3 and TYPE4
        if (type == Constants.Type.TYPE3 || type == Constants.Type.TYPE4) {
            // The cast holds because, for TYPE3 and TYPE4, onCreateViewHolder only ever builds
            // ContentViewHolder.
            val vh = (holder as ContentViewHolder)
            vh.tvContent.text = data.short_description
        }

        // The listener is set again on each bind, so a recycled row reports the entry now shown at
        // its position.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }
}
