/*
 * Binds a list of MemberData to RecyclerView rows, with one display mode shared by every row.
 * getItemViewType returns that mode for each position, so onCreateViewHolder inflates one of three
 * layouts for it. onBindViewHolder then casts the holder to the matching class before filling in
 * name, age, details, photo, level badge and click handling. Each click path passes the bound
 * MemberData to onItemClick, which the caller sets.
 */
package com.dorlatia.ui.member

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.utils.Constants.Level
import com.dorlatia.utils.Constants.Type
import com.dorlatia.utils.model.MemberData
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import timber.log.Timber

class MemberAdapter(
    private val mData: List<MemberData>,
    private var type: Int = Type.DEFAULT
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Invoked with the safe-call operator, so taps do nothing while this is null.
     */
    var onItemClick: ((MemberData) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // TYPE2 and CANCEL2 share the layout with a close icon, and CANCEL1 uses the edit layout.
        // Every other value, including the default, falls back to the plain row layout.
        when (viewType) {
            Type.TYPE2, Type.CANCEL2 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_member_type2, parent, false)
                holder = View2Holder(view)
            }
            Type.CANCEL1 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_member_type_edit, parent, false)
                holder = Cancel1ViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_member_type1, parent, false)
                holder = View1Holder(view)
            }
        }
        return holder
    }

    /**
     * Stores the mode that getItemViewType and onBindViewHolder read; nothing is notified here, so
     * the caller decides when existing rows are rebound.
     */
    fun setType(newType: Int){
        type = newType
    }

    override fun getItemViewType(position: Int): Int {
        return type
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(mHolder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]

        Timber.e("${position}:${data.level}")
        // The cast relies on onCreateViewHolder having used the same type value to inflate the
        // edit layout.
        if (type == Type.CANCEL1){
            val holder = mHolder as Cancel1ViewHolder
            holder.tvName.text = data.nickname
            holder.tvAge.text = data.ageStr

            // Joins three fields with single spaces; for example, "college", "north" and "teacher"
            // become "college north teacher".
            holder.tvContent.text = "${data.educationStr} ${data.residenceStr} ${data.job}"

            if (type == Type.CANCEL1){
                holder.tvCancel.visibility = View.VISIBLE
            } else {
                holder.ivDelete.visibility = View.VISIBLE
            }

            // In this mode only the edit button reports the item; the row itself gets no listener.
            holder.btnEdit.setOnClickListener {
                onItemClick?.invoke(data)
            }
        } else {
            // View2Holder extends View1Holder, so this cast holds for TYPE2 and CANCEL2 rows as
            // well as for the plain layout.
            val holder = mHolder as View1Holder
            holder.tvName.text = data.nickname
            holder.tvAge.text = data.ageStr

            holder.tvContent.text = "${data.educationStr} ${data.residenceStr} ${data.job}"

            // With no image URL the placeholder resource is loaded directly; otherwise the same
            // resource shows while loading and if the load fails.
            if (data.image.isNullOrBlank()){
                Glide.with(holder.itemView.context)
                    .load(R.mipmap.a1_4_1empty_image)
                    .into(holder.sivPhoto)
            }else{
                Glide.with(holder.itemView.context)
                    .load(data.image)
                    .placeholder(R.mipmap.a1_4_1empty_image)
                    .error(R.mipmap.a1_4_1empty_image)
                    .into(holder.sivPhoto)
            }

            if (data.introduction != null)
                holder.tvIntroduction.text = data.introduction.toString()
            else
                holder.tvIntroduction.text = ""

            // At most one level badge is shown; INVISIBLE rather than GONE keeps the space each
            // badge occupies.
            when {
                data.level == Level.SERVICE -> {
                    holder.tvLevelService.visibility = View.VISIBLE
                    holder.tvLevelVIP.visibility = View.INVISIBLE
                    holder.tvLevelNew.visibility = View.INVISIBLE
                }
                data.level == Level.VIP -> {
                    holder.tvLevelService.visibility = View.INVISIBLE
                    holder.tvLevelVIP.visibility = View.VISIBLE
                    holder.tvLevelNew.visibility = View.INVISIBLE
                }
                data.level == Level.NEW -> {
                    holder.tvLevelService.visibility = View.INVISIBLE
                    holder.tvLevelVIP.visibility = View.INVISIBLE
                    holder.tvLevelNew.visibility = View.VISIBLE
                }
                else -> {
                    holder.tvLevelService.visibility = View.INVISIBLE
                    holder.tvLevelVIP.visibility = View.INVISIBLE
                    holder.tvLevelNew.visibility = View.INVISIBLE
                }
            }

            // Listeners are set on every bind because holders are recycled and each listener must
            // capture the current row's data.
            when (type) {
                // In CANCEL2 only the close icon reports the item, while TYPE2 hides the icon and
                // makes the whole row clickable.
                Type.CANCEL2 -> {
                    holder as View2Holder
                    holder.ivClose.visibility = View.VISIBLE

                    holder.ivClose.setOnClickListener {
                        onItemClick?.invoke(data)
                    }
                }
                Type.TYPE2 -> {
                    holder as View2Holder
                    holder.ivClose.visibility = View.GONE

                    holder.itemView.setOnClickListener {
                        onItemClick?.invoke(data)
                    }
                }
                else -> {
                    holder.itemView.setOnClickListener {
                        onItemClick?.invoke(data)
                    }
                }
            }
        }
    }

    open inner class View1Holder(v: View) : RecyclerView.ViewHolder(v){
        /**
         * Views are looked up once per holder so that each later bind of a recycled row reuses
         * them.
         */
        var sivPhoto = v.findViewById<ShapeableImageView>(R.id.sivPhoto)
        var tvName = v.findViewById<TextView>(R.id.tvName)
        var tvContent = v.findViewById<TextView>(R.id.tvContent)
        var tvAge = v.findViewById<TextView>(R.id.tvAge)
        var tvLevelNew = v.findViewById<TextView>(R.id.tvLevelNew)
        var tvLevelVIP = v.findViewById<TextView>(R.id.tvLevelVIP)
        var tvLevelService = v.findViewById<TextView>(R.id.tvLevelService)
        var tvIntroduction = v.findViewById<TextView>(R.id.tvIntroduction)
    }

    inner class View2Holder(v: View) : View1Holder(v){
        /**
         * Adds the close icon used by TYPE2 and CANCEL2 rows.
         */
        var ivClose = v.findViewById<ImageView>(R.id.ivClose)
    }

    // 編輯中
    inner class Cancel1ViewHolder(v: View) : RecyclerView.ViewHolder(v){
        /**
         * This holder for the CANCEL1 edit layout has no photo or level badge views, so the
         * plain-row binding cannot use it.
         */
        var tvName = v.findViewById<TextView>(R.id.tvName)
        var tvContent = v.findViewById<TextView>(R.id.tvContent)
        var tvAge = v.findViewById<TextView>(R.id.tvAge)
        var tvCancel= v.findViewById<TextView>(R.id.tvCancel)
        var ivDelete = v.findViewById<ImageView>(R.id.ivDelete)
        var btnEdit = v.findViewById<Button>(R.id.btnEdit)
    }
}
