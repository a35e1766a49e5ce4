package com.dorlatia.ui.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.xiyen.R

/**
 * Not the holder AdPagerAdapter creates; that one lives in the profile package.
 */
class AdViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    var ivPhoto: ImageView = v.findViewById(R.id.ivPhoto)
}
