/*
 * Lists search records as plain text rows and hands the tapped record itself to onItemClick, which
 * does nothing until the caller sets it.
 */
package com.dorlatia.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.utils.model.SearchRecordData

class SearchRecordAdapter(private val mData: List<SearchRecordData>) :
    RecyclerView.Adapter<SearchRecordAdapter.ViewHolder>() {
    var onItemClick: ((SearchRecordData) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvContent: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvContent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_record, parent, false)
        )
    }

    override fun getItemCount() = mData.count()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder.tvContent.text = data.text
        // The listener captures data at bind time, so a tap reports the record this row showed
        // when it was last bound.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
