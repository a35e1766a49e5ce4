/*
 * Covers the favourites, block and who-watched-me screens, each opened from the home menu as a
 * seed member. Edits go through a confirm dialog and must shrink or empty the list. The paging
 * test seeds blocks through the API client and the failure test stops the test server. tap clicks
 * a view in the activity and settles for 300 before the next step.
 */
package com.dorlatia.ui.member

import android.view.View
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.MethodRequest
import com.dorlatia.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Favourites, block list and who watched me. */
@RunWith(RobolectricTestRunner::class)
class MemberRelationsTest : MemberTestSupport() {
    private fun tap(id: Int) { activity.findViewById<View>(id).performClick(); settle(300) }

    @Test
    fun favouritesTabsAndEditRemovesOne() {
        openList("03", Constants.Category.FAVORITE, R.id.nav_favorite)
        assertEquals(listOf("Olivia"), names())
        // The both-favourites tab is empty for this member, and my-favourites is selected again
        // before editing.
        tap(R.id.vBothFav)
        assertEquals(0, rv().adapter!!.itemCount)
        tap(R.id.vMyFav)
        tap(R.id.btnEdit)
        row(0).findViewById<View>(R.id.ivClose).performClick(); settle(300)
        assertEquals("Remove from favorites", dialogMessage())
        pressOk()
        assertEquals(0, rv().adapter!!.itemCount)
    }

    @Test
    fun unfavouritingInDetailDropsFromFavourites() {
        openList("02", Constants.Category.FAVORITE, R.id.nav_favorite)
        openMember("Ethan")
        // Unfavouriting in the detail hides the icon and lowers the favourite count by one, and
        // the favourites list is empty on return.
        tap(R.id.btnFav)
        assertEquals("Remove from favorites", dialogMessage())
        pressOk()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivFav).visibility)
        assertEquals("2", text(R.id.tvFavorite))
        back(R.id.nav_favorite)
        assertEquals(0, rv().adapter!!.itemCount)
    }

    @Test
    fun blockListEditUnblocksOne() {
        openList("09", Constants.Category.BLOCK, R.id.nav_block)
        assertEquals(listOf("Ethan"), names())
        tap(R.id.btnEdit)
        row(0).findViewById<View>(R.id.btnEdit).performClick(); settle(300)
        assertEquals("Unblock this member", dialogMessage())
        pressOk()
        assertEquals(0, rv().adapter!!.itemCount)
    }

    @Test
    fun blockListPagesWithoutRepeats() {
        loginAs("0911000001", "pass0001")
        (2..13).forEach { AppClientManager.instance.service.editFavoriteBlock("editBlock", MethodRequest(it, 0)).execute() }
        openHomeMenu(Constants.Category.BLOCK)
        waitFor(R.id.nav_block); settle()
        assertEquals(10, rv().adapter!!.itemCount)
        // at the bottom, then another scroll event there before the next page arrives
        rv().scrollBy(0, 100000); rv().scrollBy(0, -1); rv().scrollBy(0, 1)
        settle()
        // Exactly 12 rows means the extra scroll event did not add a repeated page.
        assertEquals(12, rv().adapter!!.itemCount)
    }

    @Test
    fun blockListFailureHidesProgress() {
        loginAs("0911000001", "pass0001")
        // With the server stopped the first page fails; the progress bar must be hidden and
        // hasMore false.
        server.stop()
        openHomeMenu(Constants.Category.BLOCK)
        waitFor(R.id.nav_block); settle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbBlock).visibility)
        assertFalse(fragment<BlockListFragment>().hasMore)
    }

    @Test
    fun listsLeftBeforeTheirPageArrives() {
        loginAs("0911000009", "pass0009")
        // For each list screen, leaving before its page arrives must leave the app on home.
        for (category in listOf(Constants.Category.FAVORITE, Constants.Category.BLOCK, Constants.Category.WHOLOOKS, Constants.Category.LADY)) {
            leaveBeforeReplies { openHomeMenu(category) }
            assertEquals(R.id.nav_home, destination)
        }
    }

    @Test
    fun watchMeCountsViewersAndOpensOne() {
        openList("01", Constants.Category.WHOLOOKS, R.id.nav_watch_me)
        // The header count and the four rows come from the seed watchers; rvWatchMe is passed
        // because this screen lists in that view, not rvMember.
        assertEquals("4 people viewed your profile", text(R.id.tvAllWatched))
        assertEquals(listOf("Olivia", "Mia", "Ava", "Emma"), names(R.id.rvWatchMe))
        openMember("Olivia", R.id.rvWatchMe)
    }
}
