/*
 * Shows a list of identification centers in a RecyclerView, one row per entry with a title and
 * subtitle. The hosting code sets onItemClick, and each row's click listener passes that row's
 * data item to it.
 */
package com.dorlatia.ui.center

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.network.response.IdentificationCenterResponse

class CenterAdapter(private val mData: List<IdentificationCenterResponse.IdentificationCenterData>) :
    RecyclerView.Adapter<CenterAdapter.ViewHolder>() {

    /**
     * The handler is read when a row is clicked, so it can be set or replaced after binding; while
     * it is null, clicks do nothing.
     */
    var onItemClick: ((IdentificationCenterResponse.IdentificationCenterData) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvTitle)
        var tvSubTitle: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvSubTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_center, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder.tvTitle.text = data.title
        holder.tvSubTitle.text = data.sub_title
        // The listener captures this position's data and replaces any listener left over on a
        // reused row.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
