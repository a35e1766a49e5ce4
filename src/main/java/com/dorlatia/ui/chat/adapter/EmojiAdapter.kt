/*
 * Shows every image in EmojiConstants.emojiRes as a cell loaded with Glide and reports the tapped
 * cell's index to onItemClick. The adapter keeps no list of its own: both count and content come
 * from emojiRes, so a reported index selects the entry at that index there.
 */
package com.dorlatia.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.utils.EmojiConstants
import com.bumptech.glide.Glide

class EmojiAdapter : RecyclerView.Adapter<EmojiAdapter.ViewHolder>() {

    var onItemClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_emoji,
                parent,
                false
            )
        )

    override fun getItemCount(): Int {
        return EmojiConstants.emojiRes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loading at every bind also replaces an earlier emoji left in a recycled holder.
        Glide.with(holder.itemView.context).load(EmojiConstants.emojiRes[position]).into(holder.ivEmoji)
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position)
        }
    }

    /**
     * Each position gets its own view type, which onCreateViewHolder ignores.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ivEmoji: ImageView

        init {
            ivEmoji = v.findViewById(R.id.ivEmoji)
        }
    }
}
