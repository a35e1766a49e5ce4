/*
 * Shows ChatData conversations in one of two row layouts chosen by the adapter-wide type field.
 * Edit rows show name and preview plus a button that reports the row to onItemDelete. Default rows
 * add photo, time, unread and service badges, and report taps to onItemClick. The type field
 * drives getItemViewType, onCreateViewHolder and the cast in onBindViewHolder, so every row uses
 * the same holder class.
 */
package com.dorlatia.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.dorlatia.utils.EmojiConstants
import com.dorlatia.utils.model.ChatData
import com.dorlatia.utils.setMessage
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.dorlatia.utils.firebase.FirebaseConstants.MessageType
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

class ChatListAdapter(private val mData: List<ChatData>, private var type: Int = Constants.Type.DEFAULT) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both callbacks may stay null, in which case taps do nothing; onItemClick fires only from
     * default rows, onItemDelete only from the edit-row button.
     */
    var onItemClick: ((ChatData) -> Unit)? = null
    var onItemDelete: ((ChatData) -> Unit)? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is always the adapter-wide type, so EDIT selects the edit layout and any other
        // value the default one.
        return if (viewType == Constants.Type.EDIT) {
            EditViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_list_edit,
                    parent,
                    false
                )
            )
        } else {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_list,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Only stores the mode and redraws nothing; since onBindViewHolder casts by this field, the
     * caller must follow a switch with a refresh that re-creates the holders.
     */
    fun setType(mType: Int) {
        this.type = mType
    }

    override fun getItemViewType(position: Int): Int {
        return type
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(mHolder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        // The branch follows the type field rather than the holder's own view type, so the cast
        // holds only while holders were created under the same mode.
        if (type == Constants.Type.EDIT) {
            (mHolder as EditViewHolder).apply {
                tvName.text = data.nickname
                setContent(tvContent, data)
                btnEdit.setOnClickListener {
                    onItemDelete?.invoke(data)
                }
            }
        } else {
            (mHolder as ViewHolder).apply {
                tvName.text = data.nickname
                setContent(tvContent, data)
                // A null update leaves the time blank.
                tvTime.text = data.update?.run {
                    getTimeText(this)
                } ?: ""

                // Only visibility is set here: new of 0 hides the badge and any other value shows
                // it.
                tvUnread.visibility = if (data.new == 0) View.GONE else View.VISIBLE
                tvLevelService.visibility =
                    if (data.level != null && data.level == Constants.Level.SERVICE) View.VISIBLE else View.GONE
                // A null or blank photo loads the placeholder explicitly, which also replaces an
                // image left in a recycled holder; a non-blank URL falls back to the same
                // placeholder on error.
                data.photo?.let { url ->
                    if (url.isNotBlank()) {
                        Glide.with(itemView.context)
                            .load(data.photo)
                            .error(R.mipmap.a1_4_1empty_image)
                            .into(sivPhoto)
                    } else {
                        Glide.with(itemView.context).load(R.mipmap.a1_4_1empty_image).into(sivPhoto)
                    }
                } ?: Glide.with(itemView.context).load(R.mipmap.a1_4_1empty_image).into(sivPhoto)

                itemView.setOnClickListener {
                    onItemClick?.invoke(data)
                }
            }
        }
    }

    /**
     * Picks a format from the seconds between now and update: under 86400 gives HH:mm, under
     * 604800 an English short weekday, otherwise MM/dd. For example, 3 days ago is 259200 and
     * shows a weekday such as Mon, while 10 days ago is 864000 and shows month and day. An update
     * ahead of the device clock gives a negative interval and lands in the HH:mm case.
     */
    private fun getTimeText(update: Timestamp): String {
        val currentTimestamp =
            Date().time / 1000 // Get the current timestamp in seconds since Epoch
        val updateTimestamp = update.seconds

        val intervalTime = currentTimestamp - updateTimestamp

        Timber.e("Current:$currentTimestamp, update:$updateTimestamp, intervalTime:$intervalTime")
        return when {
            // Less than 24 hours
            intervalTime < 24 * 60 * 60 -> SimpleDateFormat(
                "HH:mm",
                Locale.ENGLISH
            ).format(update.toDate())
            // Less than 7 days
            intervalTime < 7 * 24 * 60 * 60 -> SimpleDateFormat(
                "E",
                Locale.ENGLISH
            ).format(update.toDate())
            // More than 7 days
            else -> SimpleDateFormat(
                "MM/dd",
                Locale.ENGLISH
            ).format(update.toDate())
        }
    }

    // Message types: 0 text, 1 sticker, 2 customer service
    private fun setContent(tv: TextView, data: ChatData) {
        // The when has no else branch, so a type outside these three sets no text on tv.
        when (data.type) {
            MessageType.TEXT -> {
                tv.setMessage(data.msg)
            }

            MessageType.IMAGE_PATH -> {
                tv.text = tv.context.getString(R.string.sticker_msg)
            }

            MessageType.CUSTOMER_SERVICE -> {
                // Customer service messages get the last entry of EmojiConstants.emojiString
                // prefixed before going through setMessage.
                tv.setMessage("${EmojiConstants.emojiString.last()}${data.msg}")
            }
        }
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var sivPhoto: ShapeableImageView
        var tvName: TextView
        var tvContent: TextView
        var tvTime: TextView
        var tvUnread: TextView
        var tvLevelService: TextView

        init {
            tvName = v.findViewById(R.id.tvName)
            sivPhoto = v.findViewById(R.id.sivPhoto)
            tvContent = v.findViewById(R.id.tvContent)
            tvTime = v.findViewById(R.id.tvTime)
            tvUnread = v.findViewById(R.id.tvUnread)
            tvLevelService = v.findViewById(R.id.tvLevelService)
        }
    }

    inner class EditViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView
        var tvContent: TextView
        var btnEdit: Button

        init {
            tvName = v.findViewById(R.id.tvName)
            tvContent = v.findViewById(R.id.tvContent)
            btnEdit = v.findViewById(R.id.btnEdit)
        }
    }
}
