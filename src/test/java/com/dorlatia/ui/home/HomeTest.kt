/*
 * Checks the home screen after login: the menu grid built from the stored initial config, the
 * layout and ad choices the server config drives, the unread badges, the ad banner and the
 * toolbar's side menu. Rows are reached through item. It finds a category's position in the stored
 * home_menu, scrolls the RecyclerView there and takes the bound view holder. Requests recorded by
 * the test server are read back to check what the app sent. Back presses go through the dispatcher
 * and then wait for a destination.
 */
package com.dorlatia.ui.home

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import com.dorlatia.utils.Constants.Category
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.model.MenuData
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTestSupport() {
    private fun item(category: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rvHome)
        // The position comes from the stored home_menu, so it matches the adapter only while the
        // grid shows that list in order; a missing category gives -1, and the lookup below then
        // fails on !!.
        val i = PreferencesUtil.instance.initialConfigData!!.home_menu.indexOfFirst { it.category == category }
        // RecyclerView binds holders only near the viewport, so without the scroll an off-screen
        // position returns null.
        rv.scrollToPosition(i)
        settle(200)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Only VISIBLE counts as a badge; INVISIBLE and GONE both read as none.
     */
    private fun badge(category: Int) = item(category).findViewById<View>(R.id.tvUnread).visibility == View.VISIBLE

    /**
     * Defaults to home, where every menu screen in these tests returns.
     */
    private fun back(dest: Int = R.id.nav_home) {
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(dest)
    }

    @Test
    fun menuGridOpensEachKindOfScreen() {
        loginAs("0911000001", "pass0001")
        val gentle = item(Category.GENTLE)
        assertEquals("Gentle men", gentle.findViewById<TextView>(com.dorlatia.xiyen.R.id.tvTitle).text.toString())
        // The icon is checked by polling until a drawable is set, rather than once.
        waitUntil("icon") { gentle.findViewById<ImageView>(com.dorlatia.xiyen.R.id.ivPhoto).drawable != null }
        // Each pair maps a category to the destination it must open; that screen gets the tapped
        // MenuData as its menuData argument, and the titles must match.
        for ((category, dest) in listOf(Category.GENTLE to R.id.nav_member_list, Category.HISTORY to R.id.nav_chat_list,
                Category.SERVICE to R.id.nav_service, Category.FRIENDSHIP to R.id.nav_activities)) {
            val menu = openHomeMenu(category)
            waitFor(dest)
            assertEquals(menu.title, fragment<Fragment>().requireArguments().getParcelable<MenuData>("menuData")!!.title)
            back()
        }
    }

    @Test
    fun configSelectsType2RowsAndTurnsAdsOff() {
        // Set on the server before login so the login reply carries them; main_page_type 1 must
        // give LinearLayout rows in a single span, and ads must stay off.
        server.config.addProperty("main_page_type", 1)
        server.config.addProperty("is_enabled_ad", false)
        loginAs("0911000001", "pass0001")
        assertTrue(item(Category.GENTLE) is LinearLayout)
        // icon and title side by side take the whole width
        assertEquals(1, (activity.findViewById<RecyclerView>(R.id.rvHome).layoutManager as GridLayoutManager).spanCount)
        // Settles long enough that an ad request would have been recorded, so none being recorded
        // means the list was never asked for.
        settle(500)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vpAd).visibility)
        assertTrue(server.requests.none { it.first == "initial/getAdList" })
    }

    @Test
    fun unreadBadgesClearOnOpenAndComeFromHistory() {
        loginAs("0911000001", "pass0001")
        // In the seed data the activity category starts with a badge, while the gentle and history
        // categories start without one.
        assertTrue(badge(Category.ACTIVITY))
        assertFalse(badge(Category.GENTLE) || badge(Category.HISTORY))
        openHomeMenu(Category.ACTIVITY)
        waitFor(R.id.nav_activities)
        back()
        // Opening the category and coming back clears its badge, so the read time is stored on
        // opening.
        assertFalse(badge(Category.ACTIVITY))
        // A new history entry is written straight into member 1's Firestore history, and the badge
        // must appear without any reload.
        FirebaseFirestore.getInstance().collection("fir_col_members").document("1").collection("history").document("2")
            .set(mapOf("update" to Timestamp.now(), "msg" to "hi", "new" to 1, "nickname" to "Olivia", "mem_id" to 2, "type" to 0, "photo" to ""))
        waitUntil("history badge") { badge(Category.HISTORY) }
        // The next start logs in with the stored token and sends the read time
        launch()
        waitFor(R.id.nav_home)
        // The body of the relogin must carry the stored activity read time as activity_check_time.
        val sent = server.requests.last { it.first == "member/login" }.second
        assertEquals(PreferencesUtil.instance.getReadTime(Category.ACTIVITY), sent["activity_check_time"].asString)
        assertFalse(badge(Category.ACTIVITY))
        // Friendship still has its badge after the relaunch, so only the opened category was
        // marked as read.
        assertTrue(badge(Category.FRIENDSHIP))
    }

    @Test
    fun adBannerOpensTheAdLink() {
        loginAs("0911000001", "pass0001")
        val vp = activity.findViewById<ViewPager2>(R.id.vpAd)
        // The test server is expected to serve three ads, and waiting on itemCount avoids clicking
        // before the adapter is filled.
        waitUntil("ads") { vp.adapter!!.itemCount == 3 }
        // Settles so the pager lays out its first page, which is reached through ViewPager2's
        // inner RecyclerView, its first child.
        settle(200)
        (vp.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The expected link is the server's API URL with api/ replaced by the page path, opened as
        // ACTION_VIEW.
        assertEquals(server.apiUrl.replace("api/", "page/summer.html"), intent.dataString)
    }

    private fun openSideMenu(): View {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle(300)
        return sideMenu()!!.requireView()
    }

    /**
     * Looks the dialog up by tag in the current fragment's child manager, so null means the side
     * menu is closed.
     */
    private fun sideMenu() = fragment<Fragment>().childFragmentManager.findFragmentByTag("HomeMenuDialogFragment")

    @Test
    fun sideMenuSettingsCloseAndRouting() {
        loginAs("0911000001", "pass0001")
        var menu = openSideMenu()
        assertTrue(texts(menu).containsAll(listOf("My profile", "Change password", "1.0.0")))
        // Tapping the mute box writes isChatSoundTurn at once, turning it false.
        menu.findViewById<CheckBox>(R.id.cbChatMute).performClick()
        assertFalse(PreferencesUtil.instance.isChatSoundTurn)
        // Push settings opens the system notification settings for the app and closes the menu.
        menu.findViewById<View>(R.id.tvPushSetting).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        settle(300)
        assertNull(sideMenu())
        openSideMenu().findViewById<View>(R.id.ivClose).performClick()
        settle(300)
        assertNull(sideMenu())
        menu = openSideMenu()
        // With this config, menu position 3 leads to change password and position 0 to the
        // profile.
        menu.findViewById<RecyclerView>(R.id.rvMenu).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        waitFor(R.id.nav_change_password)
        assertEquals("Change password", fragment<Fragment>().requireArguments().getString("title"))
        back()
        // Back on home the menu stays closed, and a chat sound set meanwhile on profile is kept
        openSideMenu().findViewById<RecyclerView>(R.id.rvMenu).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor(R.id.nav_profile)
        // The profile has its own mute box; tapping it turns the sound back on, and this must
        // still hold after returning home.
        fragment<Fragment>().requireView().findViewById<CheckBox>(R.id.cbChatMute).performClick()
        back()
        assertNull(sideMenu())
        assertTrue(PreferencesUtil.instance.isChatSoundTurn)
    }
}
