/*
 * Checks the verification centre screens reached from the home menu. The first test waits for the
 * three-row list, checks its header, image and rows, then opens the second centre's detail. There
 * it taps the map and phone buttons and reads the intents they start. The second test leaves the
 * screen before the list reply arrives and expects the app to stay at home.
 */
package com.dorlatia.ui.center

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import com.dorlatia.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentificationCenterTest : AppTestSupport() {
    @Test
    fun centresListThenDetailStartsMapAndDial() {
        loginAs("0911000003", "pass0003")
        openHomeMenu(Constants.Category.CENTER)
        waitFor(R.id.nav_identification_center)
        val rv = activity.findViewById<RecyclerView>(R.id.rvIdentificationCenter)
        // Waits for the exact row count the backend returns, not just a non-empty list, so all
        // three rows can be checked.
        waitUntil("centres") { rv.adapter?.itemCount == 3 }
        settle(300)
        val t = texts()
        assertTrue(t.toString(), t.containsAll(listOf("Verification centres", "Verify your identity in person",
            "Taipei centre", "Xinyi District", "Taichung centre")))
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.ivImage).visibility)

        // Position 1 is the second centre, whose detail fields are checked next.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor(R.id.nav_center_detail)
        assertTrue(texts().containsAll(listOf("Verification centres", "Taichung centre", "West District",
            "Tue-Sun 11:00-20:00", "Walk-ins welcome.")))
        activity.findViewById<View>(R.id.btnMap).performClick()
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The map intent carries 0,0 coordinates and the centre's address as the q query in the
        // part after its scheme.
        assertEquals("0,0?q=No. 100, Taiwan Blvd Sec 2, West District, Taichung", map.data!!.schemeSpecificPart)
        activity.findViewById<View>(R.id.btnTel).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:04-2301-0002", dial.data.toString())
    }

    @Test
    fun centresLeftBeforeTheListArrives() {
        loginAs("0911000003", "pass0003")
        // Back from the centre list returns home, and the reply that comes after must not navigate
        // away.
        leaveBeforeReplies { openHomeMenu(Constants.Category.CENTER) }
        assertEquals(R.id.nav_home, destination)
    }
}
