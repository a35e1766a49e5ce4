/*
 * Drives the activity screens end to end: each test logs in, taps a category on the home menu,
 * waits for the list to fill from the backend and opens a detail. The checks cover the row layout
 * of each menu type, the detail's WebView content and link handling, and what the button under the
 * detail does in each case. That button can show a sign-up toast, start a browser intent or send a
 * chat message. Waits poll the main looper, because every list, toast and navigation here follows
 * a network reply. Two tests leave the screen while replies are held, to check that a late reply
 * does not move the app elsewhere.
 */
package com.dorlatia.ui.activities

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import com.dorlatia.ui.chat.ChatFragment
import com.dorlatia.utils.firebase.FirebaseConstants.ChatType
import com.dorlatia.utils.firebase.FirebaseConstants.MessageType
import com.dorlatia.utils.Constants.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActivitiesTest : AppTestSupport() {
    /**
     * Returns only once the adapter holds at least one row, since an empty list means the backend
     * reply has not arrived yet and any row lookup would find no view holder.
     */
    private fun openList(category: Int): RecyclerView {
        openHomeMenu(category)
        waitFor(R.id.nav_activities)
        val rv = activity.findViewById<RecyclerView>(R.id.rvActivities)
        waitUntil("activities") { (rv.adapter?.itemCount ?: 0) > 0 }
        return rv
    }

    private fun openDetail(category: Int, position: Int) {
        openList(category)
        tapItem(position)
    }

    /**
     * Scrolls and settles first because findViewHolderForAdapterPosition returns null for a
     * position that has not been laid out, which would fail on the non-null assertion.
     */
    private fun tapItem(position: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.rvActivities)
        rv.scrollToPosition(position)
        settle(300)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitFor(R.id.nav_activities_detail)
    }

    /**
     * Goes through the dispatcher so back callbacks registered by fragments see it as a user's
     * back press.
     */
    private fun back() = activity.onBackPressedDispatcher.onBackPressed()

    /**
     * Polls rather than reading once, because the toast shows only after the backend has answered.
     */
    private fun toastShows(text: String) = waitUntil(text) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun eachCategoryListsInTheLayoutOfItsMenuTypeAndOpensDetail() {
        loginAs("0911000003", "pass0003")
        // layout type1..4 as menu type 0..3: type2/4 nest the title, type3/4 add the short description
        listOf(Triple(Category.FRIENDSHIP, "Friendship terms", 0), Triple(Category.ACTIVITY, "Summer rooftop party", 0),
            Triple(Category.PROJECT, "Looking for a tennis partner", 1), Triple(Category.SHARE, "Met at the rooftop party", 2),
            Triple(Category.RECOMMEND, "Engineer, 32, Hsinchu", 3)).forEach { (category, title, type) ->
            val rv = openList(category)
            // Gives the freshly filled list time to lay out row 0 before its view holder is read.
            settle(300)
            val item = rv.findViewHolderForAdapterPosition(0)!!.itemView
            val tvTitle = item.findViewById<TextView>(R.id.tvTitle)
            val tvContent: TextView? = item.findViewById(R.id.tvContent)
            assertEquals(title, tvTitle.text.toString())
            // Recovers the layout type from the row: a title directly under the row counts 0 and a
            // nested one 1, and a tvContent view adds 2, so a nested title with content gives 1 +
            // 2 = 3; the title is the assertion message to tell the categories apart.
            assertEquals(title, type, (if (tvTitle.parent === item) 0 else 1) + (if (tvContent != null) 2 else 0))
            item.performClick()
            waitFor(R.id.nav_activities_detail)
            assertEquals(title, activity.findViewById<TextView>(R.id.tvTitle).text.toString())
            // The first back leaves the detail and the second leaves the list, so the next
            // category again starts from home.
            back(); settle(300); back()
            waitFor(R.id.nav_home)
        }
    }

    @Test
    fun detailShowsContentWhoseLinksStartAppsAndSignUpPosts() {
        loginAs("0911000003", "pass0003")
        openDetail(Category.ACTIVITY, 0)
        assertTrue(texts().containsAll(listOf("Activity centre", "Summer rooftop party", "2025-07-19 19:00 - 22:00",
            "Drinks and music over the city", "Sign up")))
        val wv = activity.findViewById<WebView>(R.id.wvActivity)
        // Robolectric renders no HTML, so the content is checked through the last
        // loadDataWithBaseURL call the shadow recorded.
        assertEquals("<p>Meet 40 singles on a rooftop in Taipei. Dress code: smart casual.</p>",
            shadowOf(wv).lastLoadDataWithBaseURL.data)
        val client = shadowOf(wv).webViewClient
        // Each link must be taken over by the client, returning true, and must start an activity
        // whose action matches its scheme and whose data is the link itself.
        for ((url, action) in listOf("tel:0227200001" to Intent.ACTION_DIAL, "https://events.example/a" to Intent.ACTION_VIEW,
                "mailto:amy@service.example" to Intent.ACTION_SENDTO)) {
            assertTrue(client.shouldOverrideUrlLoading(wv, url))
            // nextStartedActivity removes the intent it returns, so each loop turn reads the
            // intent of its own link.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(action to url, intent.action to intent.data.toString())
        }
        activity.findViewById<View>(R.id.btnNext).performClick()
        toastShows("You have signed up for \"Summer rooftop party\"")
    }

    @Test
    fun browserButtonOpensLinkAndNoButtonStaysHidden() {
        loginAs("0911000003", "pass0003")
        openDetail(Category.FRIENDSHIP, 0)
        // The first friendship item has no button under its detail.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnNext).visibility)
        back()
        waitFor(R.id.nav_activities)
        tapItem(1)
        activity.findViewById<View>(R.id.btnNext).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The page lives under the site root that startBackend derives by removing "api/" from the
        // API URL.
        assertEquals(server.apiUrl.removeSuffix("api/") + "page/safety.html", intent.data.toString())
    }

    @Test
    fun chatButtonMessagesTheServiceMemberAndOpensTheChat() {
        loginAs("0911000003", "pass0003")
        openDetail(Category.ACTIVITY, 1)
        activity.findViewById<View>(R.id.btnNext).performClick()
        toastShows("Your message has been sent to Service Ben")
        waitFor(R.id.nav_chat)
        // The chat opens for member 16, taken from the memberId argument of the chat's back stack
        // entry.
        assertEquals(16, navHost.navController.currentBackStackEntry!!.arguments!!.getInt("memberId"))
        // The backend delivered it as my customer-service message
        val rv = activity.findViewById<RecyclerView>(R.id.rvChat)
        waitUntil("the message in the chat") { (rv.adapter?.itemCount ?: 0) > 0 }
        // single() also asserts that the new conversation holds exactly the one message just sent.
        val sent = fragment<ChatFragment>().messageList.single()
        assertEquals(ChatType.TO_TEXT to MessageType.CUSTOMER_SERVICE, sent.chatType to sent.type)
        assertTrue(texts(rv).any { it.endsWith("I am interested in \"Yangmingshan hike\" Please tell me more. A morning walk with new friends") })
    }

    @Test
    fun detailLeftBeforeTheMessageReplyStaysOnTheList() {
        loginAs("0911000003", "pass0003")
        openDetail(Category.ACTIVITY, 1)
        // The message is sent while the backend holds its reply, and the detail is left before it
        // arrives; the toast must still show, but the app must stay on the list rather than open
        // the chat.
        leaveBeforeReplies { activity.findViewById<View>(R.id.btnNext).performClick() }
        toastShows("Your message has been sent to Service Ben")
        assertEquals(R.id.nav_activities, destination)
    }

    @Test
    fun chatButtonIsTalkingMyselfForThatServiceMember() {
        // Logs in as the service member whom item 1 messages, so the button would address the
        // sender itself.
        loginAs("0911000098", "serv0098")
        openDetail(Category.ACTIVITY, 1)
        activity.findViewById<View>(R.id.btnNext).performClick()
        // A fixed settle is used because success here means nothing happens: only a toast shows,
        // and the destination stays on the detail.
        settle(500)
        assertEquals("You cannot chat with yourself.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.nav_activities_detail, destination)
    }
}
