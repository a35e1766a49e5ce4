/*
 * Binds menu entries to rows showing an icon, a title and an unread marker. One row layout serves
 * the whole adapter, chosen by the type given at construction. Icons are read as files from the
 * app's external "icon" directory, and a tap passes the entry's MenuData to onItemClick.
 */
package com.dorlatia.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.dorlatia.utils.model.MenuData
import com.bumptech.glide.Glide
import java.io.File

class HomeAdapter(
    private val mData: MutableList<MenuData>,
    private val type: Int = Constants.Type.DEFAULT
) : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {
    var onItemClick: ((MenuData) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * ivPhoto and tvTitle come from the xiyen R, while tvUnread comes from com.dorlatia.R.
         */
        var ivPhoto: ImageView = v.findViewById(com.dorlatia.xiyen.R.id.ivPhoto)
        var tvTitle: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvTitle)
        var tvUnread: TextView = v.findViewById(R.id.tvUnread)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == Constants.Type.TYPE2) {
            ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_type2, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_type1, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every position returns the same type, so onCreateViewHolder only ever sees this value
        // and all rows share one layout.
        return type
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]

        holder.tvTitle.text = data.title

        // data.image is taken as a file name inside the app-specific external "icon" directory, so
        // Glide reads the icon from disk.
        Glide.with(holder.itemView.context).load(File(holder.itemView.context.getExternalFilesDir("icon"), data.image)).into(holder.ivPhoto)

        // Set in both branches so that a recycled holder never keeps the previous row's unread
        // visibility.
        holder.tvUnread.visibility = if (data.isUnread) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }
}
