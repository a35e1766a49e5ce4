/*
 * Holds just a content text and a date view for one chat row, both found once when the holder is
 * built.
 */
package com.dorlatia.ui.chat.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.xiyen.R

class UnsendViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    var tvContent: TextView = v.findViewById(R.id.tvContent)
    var tvDate: TextView = v.findViewById(com.dorlatia.R.id.tvDate)
}
