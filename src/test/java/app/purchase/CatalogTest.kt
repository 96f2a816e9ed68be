/*
 * Drives MainActivity's home catalog through Robolectric against a StandInServer that is started
 * before each test and stopped after it. Setup waits until the first page of 20 videos is shown
 * and no request is in flight. Each test then starts loads through the activity and polls with
 * waitFor, because results arrive asynchronously. The expected ids follow the server's catalog of
 * 45 videos, listed newest id first in pages of 20.
 */
package app.purchase

import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import app.bootstrap.Video
import app.cover.ItemViewHolder
import app.cover.LoadState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.vellevia.ds.MainActivity
import standin.server.CatalogRoutes
import standin.server.StandInServer
import testing.waitFor

/** The home catalog against the server stand-in: categories, paged grids with covers, stale and failed pages, filters. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatalogTest {
    private lateinit var server: StandInServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Started before the activity is built, so the activity's first load can reach it.
        server = StandInServer.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every test relies on this first page being present and settled.
        waitFor(60_000) { homeIds().size == 20 && activity.homeState.inFlight == 0 }
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun firstPageThenNextPagesAppendWithCoversCategoriesAndTheFreeFeed() {
        assertEquals((45 downTo 26).toList(), homeIds())
        // With false the next page is appended rather than the grid reset: 20 more ids, 45 down to
        // 6.
        activity.loadItems(false, null)
        waitFor(60_000) { homeIds().size == 40 && activity.homeState.inFlight == 0 }
        assertEquals((45 downTo 6).toList(), homeIds())
        activity.loadItems(false, null)
        // The third page holds only the last 5 videos, so the grid reaches 45 and the adapter
        // switches to END.
        waitFor(60_000) { homeIds().size == 45 && activity.homeState.inFlight == 0 }
        assertEquals(LoadState.END, activity.homeAdapter!!.state)
        // Once at END, asking again starts no request, so inFlight is still 0 straight after the
        // call.
        activity.loadItems(false, null)
        assertEquals(0, activity.homeState.inFlight)

        val first = server.catalog.video(45)
        waitFor(60_000) { coverOf(0)?.drawable is BitmapDrawable }
        val bitmap = (coverOf(0)!!.drawable as BitmapDrawable).bitmap
        // Masking with 0xFFFFFF drops the alpha byte so only RGB is compared; for video 45 the
        // colour is COVER_COLOURS[45 % 8] = COVER_COLOURS[5]. Real pixel values depend on the
        // NATIVE graphics mode set on the class.
        assertEquals(CatalogRoutes.COVER_COLOURS[first.id % 8], bitmap.getPixel(10, 10) and 0xFFFFFF)

        waitFor(60_000) { activity.categories.size == 7 }
        val chips = activity.binding.gridLayout
        // Collapsed, 4 chips show and "more" is offered.
        assertEquals(4, chips.childCount)
        assertTrue(chips.getChildAt(0).isSelected)
        assertEquals(View.VISIBLE, activity.binding.moreText.visibility)
        // Setting the flag alone does not redraw; renderCategories rebuilds the chips, giving 8
        // children for the 7 loaded categories.
        activity.categoriesExpanded = true
        activity.renderCategories()
        assertEquals(8, chips.childCount)
        assertEquals(View.VISIBLE, activity.binding.lessText.visibility)

        // The free feed loads on its own state, so it gets its own wait.
        waitFor(60_000) { activity.freeAdapter!!.items.size == 15 && activity.freeState.inFlight == 0 }
        assertTrue(ids(activity.freeAdapter!!.items).all { server.catalog.video(it).free })
    }

    @Test
    fun staleInvalidCursorAndFailedPages() {
        val shown = homeIds()
        // Each restart replaces the current token, so the first token is already stale when the
        // second is taken.
        val stale = activity.homeState.restart()
        val current = activity.homeState.restart()
        // A loader holding the stale token leaves the shown ids untouched and does not take over
        // the state.
        runBlocking { HomePageLoader(activity, stale, 2, "")() }
        assertEquals(shown, homeIds())
        assertTrue(activity.homeState.isCurrent(current))
        runBlocking { HomePageLoader(activity, current, 0, "")() }

        // With expired cursors the next-page request comes back without a page; the state clears
        // current and does not count it as a failure.
        server.catalog.expireCursors()
        activity.loadItems(false, null)
        waitFor(60_000) { activity.homeState.inFlight == 0 && activity.homeState.current == null }
        assertEquals(shown, homeIds())
        assertFalse(activity.homeNextPageFailed)

        // With the server gone the request fails: the grid keeps its ids, shows RETRY and sets a
        // retry time in the future.
        StandInServer.stop()
        activity.loadItems(false, null)
        waitFor(60_000) { activity.homeNextPageFailed }
        assertEquals(shown, homeIds())
        assertEquals(LoadState.RETRY, activity.homeAdapter!!.state)
        assertTrue(activity.homeRetryAt > SystemClock.elapsedRealtime())
        // Before homeRetryAt another load starts nothing.
        activity.loadItems(false, null)
        assertEquals(0, activity.homeState.inFlight)
    }

    @Test
    fun searchAndCategoryFiltersReachTheStandIn() {
        val binding = activity.binding
        binding.searchInput.setText("影片 1")
        // The clear button appears as soon as the field holds text.
        assertEquals(View.VISIBLE, binding.closeButton.visibility)
        // The keyboard's search action submits (EditorActionHandler2 kind 1).
        binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor(60_000) { activity.homeState.inFlight == 0 && homeIds().size == 11 }
        // The 11 matches come newest first.
        assertEquals(listOf(19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 1), homeIds())
        assertEquals(View.VISIBLE, binding.headerText.visibility)

        binding.searchInput.setText("")
        assertEquals(View.GONE, binding.closeButton.visibility)
        // Expands the chips so the one tagged 2 gets rendered; the wait covers the rebuild.
        binding.moreText.performClick()
        waitFor(60_000) { chip(2) != null }
        chip(2)!!.performClick()
        waitFor(60_000) { activity.homeState.inFlight == 0 && homeIds().size == 7 }
        // The expected ids run from 44 down to 2 in steps of 7.
        assertEquals(listOf(44, 37, 30, 23, 16, 9, 2), homeIds())

        // Chip 0 brings back the unfiltered first page, topped by id 45.
        chip(0)!!.performClick()
        waitFor(60_000) { activity.homeState.inFlight == 0 && homeIds().size == 20 }
        assertEquals(45, homeIds().first())

        activity.currentItem = activity.homeAdapter!!.items[0] as Video
        activity.loadRelated(true, null)
        waitFor(60_000) { activity.relatedState.inFlight == 0 && activity.relatedAdapter!!.items.size == 19 }
        // 19 related videos, none of them the current one.
        assertFalse(45 in ids(activity.relatedAdapter!!.items))

        // A keyword the server refuses: the new search starts from an empty grid, which turns into the no-result state.
        binding.searchInput.setText("x".repeat(70))
        // The confirm button submits like the keyboard action.
        binding.confirmText.performClick()
        waitFor(60_000) { activity.homeState.inFlight == 0 && activity.homeFirstPageFailed }
        assertEquals(emptyList<Int>(), homeIds())
    }

    /**
     * Finds a chip by its tag, or null until that chip has been rendered.
     */
    private fun chip(id: Int) = (0 until activity.binding.gridLayout.childCount).map { activity.binding.gridLayout.getChildAt(it) }
        .firstOrNull { it.tag == id }

    /**
     * An empty list while the adapter is still null, so waitFor predicates can poll before the
     * first render.
     */
    private fun homeIds() = ids(activity.homeAdapter?.items ?: emptyList<Video>())

    private fun ids(items: List<*>) = items.map { (it as Video).id }

    /**
     * Null while that row is not bound; the safe casts let waitFor keep polling.
     */
    private fun coverOf(position: Int): ImageView? =
        (activity.binding.homeList.findViewHolderForAdapterPosition(position) as? ItemViewHolder)?.binding?.cover as? ImageView
}
