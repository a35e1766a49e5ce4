/*
 * Wraps a row view without looking up any child views, so binding has nothing to set.
 */
package com.dorlatia.ui.chat.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
}
