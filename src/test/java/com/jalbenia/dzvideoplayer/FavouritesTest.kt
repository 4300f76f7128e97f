/*
 * Tests the favourites screen through the whole app. Each test stores favourites from the album
 * screen, opens FavActivity from that screen's button, and inspects its list, the popup play
 * intents it starts and its delete mode. Rows are tapped with performItemClick and long-pressed
 * with real touch events so that the ListView's own listeners run. nextPlay reads and consumes the
 * latest service intent.
 */
package com.jalbenia.dzvideoplayer

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.ActionMenuView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.jalbenia.dzvideoplayer.activities.FavActivity
import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import com.jalbenia.dzvideoplayer.adapters.VideosRecyclerAdapter
import com.jalbenia.dzvideoplayer.services.PopupVideoService
import kotlinx.android.synthetic.main.activity_fav.*
import kotlinx.android.synthetic.main.activity_video_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    @get:Rule val tmp = TemporaryFolder()

    /** Opens the album of three videos, stores the given rows as favourites and opens the favourites. */
    fun favouritesOf(vararg rows: Int): FavActivity {
        App.scan(tmp.root, "Movies" to 3)
        val list = App.openAlbum(App.launch(), 0)
        if (rows.isNotEmpty()) {
            // The long click starts selection on the first row, the later clicks add rows to it,
            // and the fab stores them; with no rows nothing is stored.
            App.rows(list.vid_list_recycler)[rows[0]].performLongClick()
            rows.drop(1).forEach { App.rows(list.vid_list_recycler)[it].performClick() }
            list.fab.performClick()
        }
        return reopen(list)
    }

    fun reopen(list: VideoListActivity): FavActivity {
        list.favo_btn.performClick()
        return App.start(shadowOf(list).nextStartedActivity)
    }

    fun titles(fav: FavActivity) = App.rows(fav.fav_listView).map { App.text(it, R.id.fav_title_tv) }

    fun video(i: Int) = App.video(tmp.root, "Movies", i).path

    fun tap(fav: FavActivity, row: Int) {
        // performItemClick with the adapter's item id reaches the ListView's item click listener,
        // which a plain click on the row view would not.
        fav.fav_listView.performItemClick(App.rows(fav.fav_listView)[row], row, fav.fav_listView.adapter.getItemId(row))
    }

    /**
     * Presses at the middle of the row, in the list's coordinates, and advances the main looper a
     * full second while held. That passes the long-press timeout, so the ListView's long-press
     * handling fires before the release.
     */
    fun longPress(list: ListView, row: Int) {
        val view = App.rows(list)[row]
        val x = view.left + view.width / 2f
        val y = view.top + view.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        App.settle()
    }

    /** Chooses Delete in the action mode's menu. */
    fun delete(fav: FavActivity) {
        // Walks the window's whole view tree for every ActionMenuView and uses the first one whose
        // menu holds action_delete.
        fun menus(view: View): List<ActionMenuView> = when (view) {
            is ActionMenuView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { menus(view.getChildAt(it)) }
            else -> emptyList()
        }
        menus(fav.window.decorView).first { it.menu.findItem(R.id.action_delete) != null }.menu.performIdentifierAction(R.id.action_delete, 0)
        App.settle()
    }

    fun nextPlay(): Triple<List<String>, List<String>, Int>? {
        // nextStartedService removes the intent it returns, so each call sees a newer one. Null
        // means nothing was started, and a missing position reads as -1.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
        assertEquals(PopupVideoService::class.java.name, intent.component!!.className)
        return Triple(intent.getStringArrayListExtra(VideosRecyclerAdapter.VIDEO_LIST)!!,
                intent.getStringArrayListExtra(VideosRecyclerAdapter.VIDEO_TITLE)!!, intent.getIntExtra(VideosRecyclerAdapter.VIDEO_POS, -1))
    }

    @Test
    fun favouritesScreenShowsStoredVideosWithThumbnails() {
        val fav = favouritesOf(0, 2)

        assertEquals("Favourite", fav.supportActionBar!!.title)
        assertEquals(listOf("Movies 1", "Movies 3"), titles(fav))
        assertTrue(App.rows(fav.fav_listView).all { (it.findViewById<ImageView>(R.id.fav_vid_thumb).drawable as BitmapDrawable).bitmap != null })
        assertEquals(View.GONE, fav.native_fav.visibility)
    }

    @Test
    fun tapAndPlayButtonStartThePopupWithTheFavourites() {
        // With no favourites the play button starts nothing.
        val empty = favouritesOf()
        empty.ic_play_fab.performClick()
        assertNull(nextPlay())

        val fav = favouritesOf(0, 1, 2)
        fav.ic_play_fab.performClick()
        val all = (1..3).map { video(it) } to (1..3).map { "Movies $it" }
        assertEquals(Triple(all.first, all.second, 0), nextPlay())

        tap(fav, 2)
        // The intent is peeked before nextPlay consumes it, so the same intent can start the
        // service below.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
        assertEquals(Triple(all.first, all.second, 2), nextPlay())

        // The popup saves the position it plays; the play button resumes from there.
        Robolectric.buildService(PopupVideoService::class.java, intent).create().startCommand(0, 1)
        fav.ic_play_fab.performClick()
        assertEquals(Triple(all.first, all.second, 2), nextPlay())
    }

    @Test
    fun deleteRemovesExactlyTheCheckedFavourites() {
        val fav = favouritesOf(0, 1, 2)

        longPress(fav.fav_listView, 0)
        assertFalse(fav.supportActionBar!!.isShowing)
        // The long press already checked row 0. Tapping row 1 adds Movies 2 and tapping row 0
        // unchecks Movies 1, so only Movies 2 is deleted.
        tap(fav, 1)
        tap(fav, 0)
        delete(fav)
        assertTrue(fav.supportActionBar!!.isShowing)
        assertEquals(listOf("Movies 1", "Movies 3"), titles(fav))

        tap(fav, 1)
        // Position 1 in a two-item list shows that the play list follows the rows left after the
        // delete.
        assertEquals(Triple(listOf(video(1), video(3)), listOf("Movies 1", "Movies 3"), 1), nextPlay())

        longPress(fav.fav_listView, 1)
        delete(fav)
        assertEquals(listOf("Movies 1"), titles(fav))

        // A fresh FavActivity from the same intent shows that the delete was stored, not just
        // dropped from the adapter.
        val reopened = App.start<FavActivity>(fav.intent)
        assertEquals(listOf("Movies 1"), titles(reopened))
        tap(reopened, 0)
        assertEquals(Triple(listOf(video(1)), listOf("Movies 1"), 0), nextPlay())
    }
}
