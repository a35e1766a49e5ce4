/*
 * Binds a fixed list of MenuData to item_menu rows, showing each title and reporting taps through
 * onItemClick.
 */
package com.dorlatia.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.utils.model.MenuData

class MenuAdapter(private val mData: List<MenuData>): RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    /**
     * Null until the owner assigns it; taps made before then are ignored.
     */
    var onItemClick: ((MenuData) -> Unit?)? = null

    inner class ViewHolder(v:View): RecyclerView.ViewHolder(v){
        var tvContent: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvContent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData.get(position)
        holder.tvContent.setText(data.title)

        // The listener captures this row's entry, so a tap reports the data bound at this
        // position.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }

    }

    /**
     * Returning the position gives every row its own view type, so a recycled holder is only
     * reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
