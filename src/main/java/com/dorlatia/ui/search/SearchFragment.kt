/*
 * Lets the user pick age and height ranges on two range seek bars and toggle constellation,
 * education and residence labels in three four-column grids, then saves the choice as a search
 * record and opens the member list. The fragment's fields hold all form state. The seek bar
 * listeners write the bounds, the label click callbacks toggle ids in the lists, and the search
 * button reads everything into a SearchRequest. setupRecordList must run before the seek bar and
 * label setups, because it loads the first saved record into those fields and the later setups
 * read them for their initial progress and selection.
 */
package com.dorlatia.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.request.SearchRequest
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.model.SearchRecordData
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import timber.log.Timber

class SearchFragment : BaseFragment() {
    /**
     * Inflated only once and returned again on later onCreateView calls on the same fragment
     * instance. The form fields below are plain instance fields and keep their values alongside
     * it.
     */
    private var root: View? = null
    private val args: SearchFragmentArgs by navArgs()

    /**
     * Range bounds start at the full range. setFirstRecord and the range listeners overwrite them,
     * and the search button reads them.
     */
    private var leftAge = Constants.MIN_AGE
    private var rightAge = Constants.MAX_AGE
    private var leftHeight = Constants.MIN_HEIGHT
    private var rightHeight = Constants.MAX_HEIGHT
    /**
     * Ids of the selected labels. The click callbacks keep them in ascending order, because each
     * add is followed by a sort. The adapters get copies through setSelectedList to mark chosen
     * items.
     */
    private var constellationSelectedList: MutableList<Int> = mutableListOf()
    private var residenceSelectedList: MutableList<Int> = mutableListOf()
    private var educationSelectedList: MutableList<Int> = mutableListOf()

    override fun getToolBar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_search, container, false)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //setupToolbar
        val toolbarTitle = requireView().findViewById<TextView>(R.id.tvToolbarTitle)
        toolbarTitle.text = args.menuData.title
        // The listeners only read the fields when a button is tapped, so registering them before
        // the record is loaded is harmless.
        setListener()
        //set first record
        setupRecordList()

        //Age
        setAgeText()
        setupAgeSeekBar()
        //Height
        setHeightText()
        setupHeightSeekBar()

        setupConstellation()
        setupEducation()
        setupResidence()
    }

    private fun setListener() {
        requireView().findViewById<Button>(R.id.btnSearch).setOnClickListener {
            // toIntArray().toMutableList() gives the request its own lists, so a later reset that
            // clears the fragment's lists leaves a saved request unchanged.
            val sRequest = SearchRequest(
                leftAge,
                rightAge,
                leftHeight,
                rightHeight,
                constellationSelectedList.toIntArray().toMutableList(),
                educationSelectedList.toIntArray().toMutableList(),
                residenceSelectedList.toIntArray().toMutableList()
            )
            // The text is built from the fragment's selected lists and mActivity titles, together
            // with the bounds in sRequest.
            val recordData =
                SearchRecordData(sRequest = sRequest, text = searchRequestText(sRequest))
            PreferencesUtil.instance.setSearchRecordData(recordData)

            // The same record that was just stored is passed as a navigation argument, so the
            // member list gets the filters directly.
            findNavController().navigate(
                SearchFragmentDirections.actionNavSearchToNavMemberList(
                    menuData = args.menuData,
                    searchData = recordData
                )
            )
        }
        // Reset never assigns the age and height fields directly. They change only through the
        // range listeners registered in the seek bar setups.
        requireView().findViewById<Button>(R.id.btnReset).setOnClickListener {
            //clear selected
            constellationSelectedList.clear()
            residenceSelectedList.clear()
            educationSelectedList.clear()
            // These casts rely on the three label setups having already set SearchLabelAdapter on
            // each grid in onViewCreated.
            refreshAdapter(
                requireView().findViewById<RecyclerView>(R.id.rvConstellation).adapter as SearchLabelAdapter,
                constellationSelectedList
            )
            refreshAdapter(
                requireView().findViewById<RecyclerView>(R.id.rvEducation).adapter as SearchLabelAdapter,
                educationSelectedList
            )
            refreshAdapter(
                requireView().findViewById<RecyclerView>(R.id.rvResidence).adapter as SearchLabelAdapter,
                residenceSelectedList
            )
            //init age and height rangebar
            requireView().findViewById<RangeSeekBar>(R.id.rsBarAge).setProgress(Constants.MIN_AGE.toFloat(), Constants.MAX_AGE.toFloat())
            requireView().findViewById<RangeSeekBar>(R.id.rsBarHeight).setProgress(Constants.MIN_HEIGHT.toFloat(), Constants.MAX_HEIGHT.toFloat())

        }
    }

    private fun setupConstellation() {
        requireView().findViewById<RecyclerView>(R.id.rvConstellation).layoutManager =
            GridLayoutManager(mContext, 4)
        // Filter type tells the adapter which list it is showing. The callback below receives an
        // id of type Int.
        val adapter = SearchLabelAdapter(mActivity.constellationList, Constants.Filter.constellation)
        // Toggles the tapped id. With the list at [2, 5], tapping 3 gives [2, 3, 5], and then
        // tapping 5 gives [2, 3]. remove here removes by value, not by index.
        adapter.onItemClick = {
            if (!constellationSelectedList.contains(it)) {
                constellationSelectedList.add(it)
                constellationSelectedList.sort()
            } else {
                constellationSelectedList.remove(it)
            }
            refreshAdapter(adapter, constellationSelectedList)
            Timber.e("constellationSelectedList:$constellationSelectedList")

        }
        // Marks any ids loaded from the first saved record before the adapter is attached.
        adapter.setSelectedList(constellationSelectedList.toIntArray())
        requireView().findViewById<RecyclerView>(R.id.rvConstellation).adapter = adapter
    }

    private fun setupEducation() {
        requireView().findViewById<RecyclerView>(R.id.rvEducation).layoutManager =
            GridLayoutManager(mContext, 4)
        val adapter = SearchLabelAdapter(mActivity.educationList, Constants.Filter.education)
        // Same toggle and refresh as in setupConstellation, applied to the education list.
        adapter.onItemClick = {

            if (!educationSelectedList.contains(it)) {
                educationSelectedList.add(it)
                educationSelectedList.sort()
            } else {
                educationSelectedList.remove(it)
            }
            refreshAdapter(adapter, educationSelectedList)
            Timber.e("educationSelectedList:$educationSelectedList")
        }
        adapter.setSelectedList(educationSelectedList.toIntArray())

        requireView().findViewById<RecyclerView>(R.id.rvEducation).adapter = adapter
    }

    private fun setupResidence() {
        requireView().findViewById<RecyclerView>(R.id.rvResidence).layoutManager =
            GridLayoutManager(mContext, 4)
        val adapter = SearchLabelAdapter(mActivity.residenceList, Constants.Filter.residence)
        // Same toggle and refresh as in setupConstellation, applied to the residence list.
        adapter.onItemClick = {
            if (!residenceSelectedList.contains(it)) {
                residenceSelectedList.add(it)
                residenceSelectedList.sort()
            } else {
                residenceSelectedList.remove(it)
            }
            refreshAdapter(adapter, residenceSelectedList)
            Timber.e("residenceSelectedList:$residenceSelectedList")
        }
        adapter.setSelectedList(residenceSelectedList.toIntArray())
        requireView().findViewById<RecyclerView>(R.id.rvResidence).adapter = adapter
    }

    private fun setupAgeSeekBar() {
        // The range is set before the progress, so the stored bounds are placed within
        // MIN_AGE..MAX_AGE.
        requireView().findViewById<RangeSeekBar>(R.id.rsBarAge).setRange(Constants.MIN_AGE.toFloat(), Constants.MAX_AGE.toFloat())
        requireView().findViewById<RangeSeekBar>(R.id.rsBarAge)
            .setProgress(leftAge.toFloat(), rightAge.toFloat())
        requireView().findViewById<RangeSeekBar>(R.id.rsBarAge)
            .setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // Float thumb values are truncated to Int. For example, 25.7 is stored as 25.
                    leftAge = leftValue.toInt()
                    rightAge = rightValue.toInt()
                    setAgeText()
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }
            })
    }


    private fun setAgeText() {
        val yearsOld = getString(R.string.years_old)
        val unlimited = getString(R.string.unlimited)
        val above = getString(R.string.above)
        // At the top bound the age counts as open-ended. If both thumbs sit at the ends, the text
        // reads unlimited followed by the full span. If the left thumb is at 25 and the right at
        // the top, the text is "25-60" plus the years and above strings. Below the top bound, a
        // plain range such as "25-40" is shown, or a single age when both thumbs match. The span
        // and the upper bound are written as literals in these strings.
        requireView().findViewById<TextView>(R.id.tvAge).text =
            if (rightAge == Constants.MAX_AGE) {
                //if rightAge == 60, the upper age is unlimited
                if (leftAge == Constants.MIN_AGE) {
                    //if leftAge== 20,then Unlimited range
                    unlimited + "(20-60$yearsOld$above)"
                } else {
                    // Both thumbs being at the top bound means the single age 60 and above.
                    if (leftAge == rightAge)
                        "60$yearsOld$above"
                    else
                        "$leftAge-60$yearsOld$above"
                }
            } else {
                if (leftAge == rightAge)
                    "$leftAge$yearsOld"
                else
                    "$leftAge-$rightAge$yearsOld"
            }

    }

    private fun setupHeightSeekBar() {
        requireView().findViewById<RangeSeekBar>(R.id.rsBarHeight).setRange(Constants.MIN_HEIGHT.toFloat(), Constants.MAX_HEIGHT.toFloat())
        requireView().findViewById<RangeSeekBar>(R.id.rsBarHeight)
            .setProgress(leftHeight.toFloat(), rightHeight.toFloat())
        requireView().findViewById<RangeSeekBar>(R.id.rsBarHeight)
            .setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // Truncates in the same way as the age listener. setHeightText then refreshes
                    // the label on every movement.
                    leftHeight = leftValue.toInt()
                    rightHeight = rightValue.toInt()
                    setHeightText()
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }
            })
    }

    private fun setHeightText() {
        val centimeter = getString(R.string.centimeter)
        val unlimited = getString(R.string.unlimited)
        requireView().findViewById<TextView>(R.id.tvHeight).text =
            if (rightHeight == Constants.MAX_HEIGHT && leftHeight == Constants.MIN_HEIGHT) {
                unlimited + "(140-230$centimeter)"
            } else {
                if (leftHeight == rightHeight)
                    "$leftHeight$centimeter"
                else
                    "$leftHeight-$rightHeight$centimeter"
            }
    }

    /**
     * The adapter gets a fresh IntArray copy of the selection. notifyDataSetChanged then rebinds
     * every label, because the change can affect any item.
     */
    private fun refreshAdapter(adapter: SearchLabelAdapter, selectedList: List<Int>) {
        adapter.setSelectedList(selectedList.toIntArray())
        adapter.notifyDataSetChanged()
    }

    /**
     * Builds the summary text saved with the record. The age and height parts follow the same
     * rules as setAgeText and setHeightText but use the dedicated unlimited strings. Each label
     * group becomes unlimited when nothing is selected or when every option is selected. Otherwise
     * the group lists its titles.
     */
    private fun searchRequestText(sRequest: SearchRequest): String {
        val yearsOld = getString(R.string.years_old)
        val above = getString(R.string.above)
        val age =
            if (sRequest.max_age == Constants.MAX_AGE) {
                //if max_age == 60, the upper age is unlimited
                if (sRequest.min_age == Constants.MIN_AGE) {
                    //if min_age == 20,then Unlimited range
                    getString(R.string.age_unlimited)
                } else {
                    if (sRequest.min_age == sRequest.max_age)
                        "60$yearsOld$above"
                    else
                        "${sRequest.min_age}-60$yearsOld$above"
                }
            } else {
                if (sRequest.min_age == sRequest.max_age)
                    "${sRequest.min_age}$yearsOld"
                else
                    "${sRequest.min_age}-${sRequest.max_age}$yearsOld"
            }
        val centimeter = getString(R.string.centimeter)
        val height = if (sRequest.max_height == Constants.MAX_HEIGHT && sRequest.min_height == Constants.MIN_HEIGHT) {
            getString(R.string.height_unlimited)
        } else {
            if (sRequest.min_height == sRequest.max_height)
                "${sRequest.min_height}$centimeter"
            else
                "${sRequest.min_height}-${sRequest.max_height}$centimeter"
        }
        // Titles follow the ascending order of the selected ids. Ids with no match in
        // mActivity.constellationList are skipped.
        val constellation =
            if (constellationSelectedList.size != 0 && constellationSelectedList.size != mActivity.constellationList.size) {
                // Stays null until the first matching title. After that, each further title is
                // appended after a "+", so ids 1 and 3 give "title1+title3".
                var titles: String? = null
                constellationSelectedList.forEach { id ->
                    mActivity.constellationList.find { data -> data.constellation_id == id }?.title?.let { title ->
                        titles =
                            if (titles.isNullOrBlank()) title else "$titles+$title"
                    }
                }
                titles
            } else {
                getString(R.string.constellation_unlimited)
            }

        // Same title joining as the constellation part, looked up by education_id.
        val education =
            if (educationSelectedList.size != 0 && educationSelectedList.size != mActivity.educationList.size) {
                var titles: String? = null
                educationSelectedList.forEach { id ->
                    mActivity.educationList.find { data -> data.education_id == id }?.title?.let { title ->
                        titles =
                            if (titles.isNullOrBlank()) title else "$titles+$title"
                    }
                }
                titles
            } else {
                getString(R.string.education_unlimited)
            }
        // Same title joining as the constellation part, looked up by residence_id.
        val residence =
            if (residenceSelectedList.size != 0 && residenceSelectedList.size != mActivity.residenceList.size) {
                var titles: String? = null
                residenceSelectedList.forEach { id ->
                    mActivity.residenceList.find { data -> data.residence_id == id }?.title?.let { title ->
                        titles =
                            if (titles.isNullOrBlank()) title else "$titles+$title"
                    }
                }
                titles
            } else {
                getString(R.string.residence_unlimited)
            }
        // The five parts are also joined with "+". The same separator therefore appears both
        // between the parts and between the titles within a part.
        return "$age+${height}+$constellation+$education+$residence"
    }

    private fun setupRecordList() {
        requireView().findViewById<RecyclerView>(R.id.rvRecord).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // Only the first stored record is used to fill in the form. All records are shown in the
        // list below.
        val searchRecordData = PreferencesUtil.instance.getSearchRecordData()
        if (searchRecordData.isNotEmpty()) {
            setFirstRecord(searchRecordData.first())
        }
        val adapter = SearchRecordAdapter(searchRecordData)
        // Tapping a past record stores it again and opens the member list with that record. The
        // form fields on this screen are not changed.
        adapter.onItemClick = {
            PreferencesUtil.instance.setSearchRecordData(it)
            findNavController().navigate(
                SearchFragmentDirections.actionNavSearchToNavMemberList(
                    menuData = args.menuData,
                    searchData = it
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvRecord).adapter=adapter
    }

    private fun setFirstRecord(searchRecordData: SearchRecordData) {
        // A record without sRequest leaves the default full ranges and empty selections in place.
        searchRecordData.sRequest?.let { sRequest ->
            leftAge = sRequest.min_age
            rightAge = sRequest.max_age
            leftHeight = sRequest.min_height
            rightHeight = sRequest.max_height
            // The lists are cleared and refilled in place rather than replaced, so they stay the
            // same objects that the label setups read afterwards.
            constellationSelectedList.clear()
            constellationSelectedList.addAll(sRequest.constellation)
            residenceSelectedList.clear()
            residenceSelectedList.addAll(sRequest.residence)
            educationSelectedList.clear()
            educationSelectedList.addAll(sRequest.education)

        }
    }


}
