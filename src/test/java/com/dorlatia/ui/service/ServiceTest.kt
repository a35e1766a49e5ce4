/*
 * Robolectric tests of the customer service list. openAgents logs in, opens the SERVICE entry of
 * the home menu, waits until the list holds two rows and then settles so the row views exist. One
 * test checks the listed texts and that tapping the second row opens chat with member id 16. The
 * other logs in with a different account and checks that tapping the first row only shows the
 * "cannot chat with yourself" toast and stays on the service screen.
 */
package com.dorlatia.ui.service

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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServiceTest : AppTestSupport() {
    private fun openAgents(mobile: String, password: String): RecyclerView {
        loginAs(mobile, password)
        openHomeMenu(Constants.Category.SERVICE)
        waitFor(R.id.nav_service)
        val rv = activity.findViewById<RecyclerView>(R.id.rvService)
        waitUntil("agents") { rv.adapter?.itemCount == 2 }
        // findViewHolderForAdapterPosition gives null for rows not yet laid out, so the list needs
        // this settle before its rows are tapped.
        settle(300)
        return rv
    }

    @Test
    fun agentsListedAndTapOpensChatWithThatAgent() {
        val rv = openAgents("0911000003", "pass0003")
        assertTrue(texts().containsAll(listOf("Customer service", "Talk to our staff", "Service Amy",
            "Ask me about events and memberships, daily 10:00-22:00.", "Service Ben")))
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.ivImage).visibility)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor(R.id.nav_chat)
        assertEquals(16, navHost.navController.currentBackStackEntry!!.arguments!!.getInt("memberId"))
    }

    @Test
    fun tappingMyselfIsTalkingMyself() {
        val rv = openAgents("0911000099", "serv0099")
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(300)
        assertEquals("You cannot chat with yourself.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.nav_service, destination)
    }
}
