/*
 * Holds one chat row's text, time, status, date, photo and sticker views, found once when the
 * holder is built and then reused on every bind.
 */
package com.dorlatia.ui.chat.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.utils.AutoLinkTextView
import com.dorlatia.xiyen.R

class FromViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    /**
     * Ids come from two R classes; if the layout lacks one, findViewById returns null and
     * construction fails on the non-null property.
     */
    var tvContent: AutoLinkTextView = v.findViewById(R.id.tvContent)
    var tvTime: TextView = v.findViewById(R.id.tvTime)
    var tvStatus: TextView = v.findViewById(com.dorlatia.R.id.tvStatus)
    var tvDate: TextView = v.findViewById(com.dorlatia.R.id.tvDate)
    var ivPhoto: ImageView = v.findViewById(R.id.ivPhoto)
    var ivSticker: ImageView = v.findViewById(com.dorlatia.R.id.ivSticker)
}
