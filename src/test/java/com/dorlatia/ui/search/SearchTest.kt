/*
 * Robolectric tests of the member search screen, reached through openList with the SEARCH
 * category, that run searches and read the summary the member list shows in tvDescription.
 * search() taps Search, waits for the list and its visible summary, then goes back so more
 * criteria can be changed on the same screen. The text after ': ' in a summary is what the records
 * list on the search screen repeats, newest first.
 */
package com.dorlatia.ui.search

import android.view.View
import com.dorlatia.R
import com.dorlatia.ui.member.MemberListFragment
import com.dorlatia.ui.member.MemberTestSupport
import com.dorlatia.utils.Constants
import com.dorlatia.utils.model.SearchRecordData
import com.jaygoo.widget.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : MemberTestSupport() {
    private fun bar(id: Int) = activity.findViewById<RangeSeekBar>(id)

    /** Searches, returns the result text of the list and goes back to the search. */
    private fun search(): String {
        activity.findViewById<View>(R.id.btnSearch).performClick()
        waitFor(R.id.nav_member_list)
        // The summary is read only once it is visible, so text() does not pick it up before
        // results are in.
        waitUntil("results") { activity.findViewById<View>(R.id.tvDescription).visibility == View.VISIBLE }
        return text(R.id.tvDescription).also { back(R.id.nav_search) }
    }

    @Test
    fun searchByResidenceListsResults() {
        openList("01", Constants.Category.SEARCH, R.id.nav_search)
        row(0, R.id.rvResidence).performClick()
        activity.findViewById<View>(R.id.btnSearch).performClick()
        waitFor(R.id.nav_member_list)
        waitUntil("results") { rv().adapter!!.itemCount > 0 }
        assertEquals(listOf("Emma", "Jacob"), names())
        assertEquals("2 results: Any age+Any height+Any star sign+Any education+Taipei City", text(R.id.tvDescription))
        // the full ranges are sent as no bound
        val sent = fragment<MemberListFragment>().requireArguments().getParcelable<SearchRecordData>("searchData")!!.sRequest!!
        assertEquals(listOf(0, 0, 0, 0), listOf(sent.min_age, sent.max_age, sent.min_height, sent.max_height))
    }

    @Test
    fun rangesKeepLastThreeSearchesAndReset() {
        openList("01", Constants.Category.SEARCH, R.id.nav_search)
        // The label is checked right after setProgress with no settle, so it must follow the bar
        // at once.
        bar(R.id.rsBarAge).setProgress(30f, 40f)
        assertEquals("30-40 years old", text(R.id.tvAge))
        search()
        bar(R.id.rsBarHeight).setProgress(170f, 180f)
        assertEquals("170-180 cm", text(R.id.tvHeight))
        val second = search()
        // Each search adds one criterion to the previous ones, so every summary differs and the
        // order of the records can be told apart.
        row(0, R.id.rvConstellation).performClick()
        val third = search()
        activity.findViewById<View>(R.id.btnReset).performClick()
        assertEquals("Any (20-60 years old and above)", text(R.id.tvAge))
        assertEquals("Any (140-230 cm)", text(R.id.tvHeight))
        val fourth = search()
        // After Reset every criterion reads Any, including residence, since none was chosen.
        assertEquals("Any age+Any height+Any star sign+Any education+Any residence", fourth.substringAfter(": "))
        val records = (0 until rv(R.id.rvRecord).adapter!!.itemCount).map { (row(it, R.id.rvRecord) as android.widget.TextView).text.toString() }
        // Four searches were made but only three records are expected, newest first; the first
        // search, with age only, has dropped out.
        assertEquals(listOf(fourth, third, second).map { it.substringAfter(": ") }, records)
        // Tapping index 2, the oldest kept record, reruns the second search; the wait ends once
        // the summary ends with that record's text.
        row(2, R.id.rvRecord).performClick()
        waitFor(R.id.nav_member_list)
        waitUntil("results") { text(R.id.tvDescription).endsWith(records[2]) }
    }
}
