/*
 * Shows one list of filter labels (constellation, education or residence entries) chosen by type,
 * highlights those whose ids are in selectedList, and reports taps as ids. The caller updates the
 * selection through setSelectedList or selectedList and must rebind the items itself, because the
 * adapter raises no change notifications.
 */
package com.dorlatia.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.network.response.InitialConfigResponse
import com.dorlatia.utils.Constants

class SearchLabelAdapter(
    private val mData: List<Any>,
    private var type: Int
) :
    RecyclerView.Adapter<SearchLabelAdapter.ViewHolder>() {
    var onItemClick: ((Int) -> Unit)? = null
    var selectedList: MutableList<Int> = mutableListOf()

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvContent: TextView = v.findViewById(com.dorlatia.xiyen.R.id.tvContent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_filter, parent, false))
    }

    override fun getItemCount() = mData.count()

    /**
     * Replaces the selection rather than merging into it. For example, ids [3, 5] after [1] leaves
     * just 3 and 5.
     */
    fun setSelectedList(ids: IntArray) {
        selectedList.clear()
        selectedList.addAll(ids.toList())
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var content = ""
        // If type matches none of the three filters, the row shows empty text and a tap reports
        // -1.
        var id = -1
        when (type) {
            Constants.Filter.constellation -> {
                // Every element of mData must be the class that matches type, or this cast throws
                // ClassCastException.
                val constellationData = mData.get(position) as InitialConfigResponse.ConstellationData
                content = constellationData.title
                id = constellationData.constellation_id
            }
            Constants.Filter.education -> {
                val educationData = mData.get(position) as InitialConfigResponse.EducationData
                content = educationData.title
                id = educationData.education_id
            }
            Constants.Filter.residence -> {
                val residenceData = mData.get(position) as InitialConfigResponse.ResidenceData
                content = residenceData.title
                id = residenceData.residence_id
            }
        }
        holder.tvContent.text = content
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(id)
        }
        // Selection is matched by id rather than position, so entries in mData that share an id
        // are highlighted together.
        holder.tvContent.setBackgroundResource(
            if (selectedList.contains(id)) R.drawable.search_item_selected
            else R.drawable.search_item_unselected
        )
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
