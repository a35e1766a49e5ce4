/*
 * Renders a chat conversation as a RecyclerView list. Each message's chatType is used directly as
 * the view type and picks an incoming, outgoing, unsent or empty row layout. Binding fills in the
 * time, read status on outgoing rows, and text or a sticker image according to the message type.
 * It also adds a date header, shown only where the date changes from the previous item. The host
 * supplies the sender photo URL and a long-press callback, which every row calls with its own
 * message.
 */
package com.dorlatia.ui.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.ui.chat.viewholder.EmptyViewHolder
import com.dorlatia.ui.chat.viewholder.FromViewHolder
import com.dorlatia.ui.chat.viewholder.ToViewHolder
import com.dorlatia.ui.chat.viewholder.UnsendViewHolder
import com.dorlatia.utils.EmojiConstants
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.model.MessageData
import com.dorlatia.utils.setMessage
import com.bumptech.glide.Glide
import com.dorlatia.utils.firebase.FirebaseConstants.ChatType
import com.dorlatia.utils.firebase.FirebaseConstants.MessageType
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat

/**
 * mData is held by reference and only read here, so its order decides both the display order and
 * which date headers appear.
 */
class ChatAdapter(private val mData: List<MessageData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called with the bound message on a long press of a row or of a text bubble. When null, long
     * presses do nothing beyond being consumed.
     */
    var onLongItemClick: ((MessageData) -> Unit)? = null

    /**
     * The photo shown on incoming rows. While it is null, the avatar view is not loaded.
     */
    var fromUrl: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the three chat types gets an empty row.
        return when (viewType) {
            ChatType.FROM_TEXT -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_from, parent, false
                )
                FromViewHolder(view)
            }

            ChatType.TO_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_to, parent, false)
                ToViewHolder(view)
            }

            ChatType.UNSEND -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_unsend, parent, false
                )
                UnsendViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returns the stored chatType unchanged. The casts in onBindViewHolder hold because
        // onCreateViewHolder built the holder for this same value.
        return mData[position].chatType
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewData = mData[position]
        // Rows of any other type match no branch and get only the row-level long press set below.
        when (getItemViewType(position)) {
            ChatType.FROM_TEXT -> {
                val fromViewHolder = holder as FromViewHolder
                setTime(fromViewHolder.tvTime, viewData.create)
                setDate(fromViewHolder.tvDate, position)
                // If the load fails, Glide shows the error image.
                fromUrl?.let {
                    Glide.with(holder.itemView.context)
                        .load(it)
                        .error(R.mipmap.a1_4_1empty_image)
                        .into(fromViewHolder.ivPhoto)
                }

                // Message types: 0 = text, 1 = sticker, 2 = customer service
                when (viewData.type) {
                    MessageType.TEXT -> {
                        fromViewHolder.ivSticker.visibility = View.GONE
                        fromViewHolder.tvContent.visibility = View.VISIBLE
                        // The bubble gets its own long-press listener, so pressing the text also
                        // reports the message.
                        fromViewHolder.tvContent.setMessage(viewData.msg)

                        fromViewHolder.tvContent.setOnLongClickListener {
                            onLongItemClick?.invoke(viewData)
                            true
                        }
                    }

                    // Sticker messages hold a path rather than text, and setSticker makes the
                    // image view visible.
                    MessageType.IMAGE_PATH -> {
                        fromViewHolder.tvContent.visibility = View.GONE
                        setSticker(
                            fromViewHolder.ivSticker, viewData.msg,
                            fromViewHolder.itemView.context
                        )
                    }

                    // Customer-service messages are shown with the last entry of
                    // EmojiConstants.emojiString prefixed to the message.
                    MessageType.CUSTOMER_SERVICE -> {
                        fromViewHolder.ivSticker.visibility = View.GONE
                        fromViewHolder.tvContent.visibility = View.VISIBLE
                        fromViewHolder.tvContent.setMessage(
                            EmojiConstants.emojiString.last() + viewData.msg
                        )
                        // A recycled text row's own long press is dropped; the row's applies.
                        fromViewHolder.tvContent.setOnLongClickListener(null)
                        fromViewHolder.tvContent.isLongClickable = false
                    }
                }
            }

            ChatType.TO_TEXT -> {
                val toViewHolder = holder as ToViewHolder
                // Outgoing rows show read or sent status from the message's read flag.
                setStatus(
                    toViewHolder.tvStatus, viewData.read,
                    holder.itemView.context
                )
                setTime(toViewHolder.tvTime, viewData.create)
                setDate(toViewHolder.tvDate, position)
                when (viewData.type) {
                    MessageType.TEXT -> {
                        toViewHolder.ivSticker.visibility = View.GONE
                        toViewHolder.tvContent.visibility = View.VISIBLE
                        toViewHolder.tvContent.setMessage(viewData.msg)

                        toViewHolder.tvContent.setOnLongClickListener {
                            onLongItemClick?.invoke(viewData)
                            true
                        }
                    }

                    MessageType.IMAGE_PATH -> {
                        toViewHolder.tvContent.visibility = View.GONE
                        setSticker(
                            toViewHolder.ivSticker, viewData.msg,
                            toViewHolder.itemView.context
                        )
                    }

                    MessageType.CUSTOMER_SERVICE -> {
                        toViewHolder.ivSticker.visibility = View.GONE
                        toViewHolder.tvContent.visibility = View.VISIBLE
                        // Unlike the incoming branch, this one puts a space between the emoji and
                        // the text.
                        toViewHolder.tvContent.setMessage(
                            EmojiConstants.emojiString.last() + " " + viewData.msg
                        )
                        toViewHolder.tvContent.setOnLongClickListener(null)
                        toViewHolder.tvContent.isLongClickable = false
                    }
                }
            }

            ChatType.UNSEND -> {
                val unSendViewHolder = holder as UnsendViewHolder
                setDate(unSendViewHolder.tvDate, position)
                unSendViewHolder.tvContent.text =
                    if (PreferencesUtil.instance.memberId == viewData.to) {
                        holder.itemView.context.getString(R.string.unsend_by_them)
                    } else {
                        holder.itemView.context.getString(R.string.unsend_by_yourself)
                    }
            }
        }

        // Set on every row after the type branches, so it replaces any row listener left from an
        // earlier bind of this holder.
        holder.itemView.setOnLongClickListener {
            onLongItemClick?.invoke(viewData)
            true
        }
    }

    /**
     * A null argument is ignored, so once set, the photo URL can only be cleared by assigning
     * fromUrl directly.
     */
    fun setPhotoUrl(url: String?) {
        if (url != null) {
            fromUrl = url
        }
    }

    private fun setDate(tvDate: TextView, position: Int) {
        // The header shows on the first item and wherever the date string differs from the
        // previous item's. For dates A, A, B, headers appear at positions 0 and 2 only.
        if (position != 0 && mData[position].date == mData[position - 1].date) {
            tvDate.visibility = View.GONE
        } else {
            tvDate.visibility = View.VISIBLE
            tvDate.text = mData[position].date
        }
    }

    private fun setTime(tvTime: TextView, timestamp: Timestamp) {
        // Formats as 24-hour hours and minutes in the default time zone, so a message sent at 2:05
        // pm shows 14:05.
        tvTime.text = SimpleDateFormat("HH:mm").format(
            timestamp.toDate()
        )
    }

    private fun setStatus(tvStatus: TextView, isRead: Boolean, ctx: Context) {
        // A true read flag shows status_read; otherwise the row shows status_sent.
        tvStatus.text = ctx.getString(if (isRead) R.string.status_read else R.string.status_sent)
    }

    /**
     * The path is appended to the sticker host (the setting dorlatia.sticker.url, by default the
     * code's own). The view is made visible right after the load starts, not when the image
     * arrives.
     */
    private fun setSticker(ivSticker: ImageView, path: String, ctx: Context) {
        Glide.with(ctx).load((System.getProperty("dorlatia.sticker.url") ?: "https://gateway.example/") + path).into(ivSticker)
        ivSticker.visibility = View.VISIBLE
    }
}
