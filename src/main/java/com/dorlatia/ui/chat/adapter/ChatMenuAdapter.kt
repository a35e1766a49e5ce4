/*
 * Lists menu labels as text rows and reports the tapped row's index to onItemClick, leaving the
 * caller to map that index back to its own actions.
 */
package com.dorlatia.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R

class ChatMenuAdapter(private val data: List<String>) :
    RecyclerView.Adapter<ChatMenuAdapter.ViewHolder>() {

    var onItemClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_menu,
                parent,
                false
            )
        )

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvContent.text = data[position]
        holder.itemView.setOnClickListener {
            // The index passed is the position captured at bind time, which matches the label's
            // index in data.
            onItemClick?.invoke(position)
        }
    }

    /**
     * Each position reports its own view type; onCreateViewHolder ignores it and always inflates
     * item_menu.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvContent: TextView

        init {
            tvContent = v.findViewById(R.id.tvContent)
        }
    }
}
