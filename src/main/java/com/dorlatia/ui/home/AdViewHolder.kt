/*
 * Holds the single ImageView of an ad page, looked up once from the xiyen R when built.
 */
package com.dorlatia.ui.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.xiyen.R

class AdViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    var ivPhoto: ImageView = v.findViewById(R.id.ivPhoto)
}
