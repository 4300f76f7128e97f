/*
 * Tests the album screen through the app. Each test scans a temporary folder, opens the Movies
 * album from the launcher, and drives its rows, toolbar, floating button and delete dialog.
 * Results are read from the row views, the favourites database through DBSource, the files on
 * disk, the recorded activity and service intents, and the launcher's own rows, which must follow
 * deletions. Row indexes are positions among laid-out children, as in App.rows.
 */
package com.jalbenia.dzvideoplayer

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.jalbenia.dzvideoplayer.activities.FavActivity
import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import com.jalbenia.dzvideoplayer.adapters.VideosRecyclerAdapter
import com.jalbenia.dzvideoplayer.model.DatabaseModel
import com.jalbenia.dzvideoplayer.services.PopupVideoService
import com.jalbenia.dzvideoplayer.source.DBSource
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_video_list.*
import net.igenius.customcheckbox.CustomCheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoListTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Album row 0 is Movies as long as no scanned album sorts before it.
     */
    fun openMovies(count: Int = 3): VideoListActivity {
        App.scan(tmp.root, "Movies" to count)
        return App.openAlbum(App.launch(), 0)
    }

    fun titles(list: VideoListActivity) = App.rows(list.vid_list_recycler).map { App.text(it, R.id.title_tv) }

    fun checked(list: VideoListActivity) = App.rows(list.vid_list_recycler).map { it.findViewById<CustomCheckBox>(R.id.video_checkBox).isChecked }

    /**
     * Gives pairs of path and title in the cursor's order, which the tests expect to be the order
     * of adding.
     */
    fun favourites(): List<Pair<String, String>> {
        val cursor = DBSource(RuntimeEnvironment.getApplication()).queryDB()
        val favourites = ArrayList<Pair<String, String>>()
        while (cursor.moveToNext()) {
            favourites.add(cursor.getString(cursor.getColumnIndex(DatabaseModel.PATH_COL)) to cursor.getString(cursor.getColumnIndex(DatabaseModel.TITLE_COL)))
        }
        return favourites
    }

    fun video(i: Int) = App.video(tmp.root, "Movies", i)

    fun confirmDelete(list: VideoListActivity, button: Int) {
        // The menu action must show the confirmation dialog. The latest dialog's button is then
        // pressed, and settling lets the outcome reach the rows.
        list.vlist_toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        App.settle()
    }

    @Test
    fun albumScreenShowsVideosAndOpensFavouritesAndStore() {
        // With no media store to answer, as when storage is away, the screen opens empty.
        ShadowContentResolver.registerProviderInternal("media", null)
        // A bare intent carries no album, and with the media provider removed the list must still
        // open, empty.
        val away = App.start<VideoListActivity>(Intent(RuntimeEnvironment.getApplication(), VideoListActivity::class.java))
        assertEquals(emptyList<String>(), titles(away))

        val list = openMovies(2)

        assertEquals("Videos", list.supportActionBar!!.title)
        assertEquals(listOf("Movies 1", "Movies 2"), titles(list))
        assertEquals(View.GONE, list.list_banner.visibility)
        // Glide decodes on its own threads and hands the thumbnails over through the main looper.
        val thumbnails = { App.rows(list.vid_list_recycler).map { it.findViewById<ImageView>(R.id.vid_thumb).drawable } }
        // Polls up to 100 times, 20 ms apart, about two seconds in all. Each check runs App.rows,
        // which idles the main looper so that finished loads are shown.
        for (i in 1..100) if (thumbnails().contains(null)) Thread.sleep(20)
        assertTrue(thumbnails().all { it is GlideBitmapDrawable })

        list.favo_btn.performClick()
        assertEquals(FavActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        list.rate_us.performClick()
        assertEquals("market://details?id=com.jalbenia.dzvideoplayer", shadowOf(list).nextStartedActivity.dataString)

        // With no app for the market link, the web page opens.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.jalbenia.dzvideoplayer"))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(web,
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Web" } })
        // checkActivities makes starting an intent with no resolving activity throw, so the market
        // link, which has none, fails and the registered web link is used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        list.rate_us.performClick()
        assertEquals(web.dataString, shadowOf(list).nextStartedActivity.dataString)
    }

    @Test
    fun tapPlaysTheAlbumFromThatVideo() {
        val list = openMovies(3)
        App.rows(list.vid_list_recycler)[1].performClick()

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(PopupVideoService::class.java.name, intent.component!!.className)
        assertEquals((1..3).map { video(it).path }, intent.getStringArrayListExtra(VideosRecyclerAdapter.VIDEO_LIST))
        assertEquals((1..3).map { "Movies $it" }, intent.getStringArrayListExtra(VideosRecyclerAdapter.VIDEO_TITLE))
        // The whole album goes to the service with the tapped row's position, so playback starts
        // at Movies 2.
        assertEquals(1, intent.getIntExtra(VideosRecyclerAdapter.VIDEO_POS, -1))
    }

    @Test
    fun selectionModeSelectsAndEnds() {
        val list = openMovies(3)
        App.rows(list.vid_list_recycler)[0].performLongClick()

        assertTrue(list.isInActionMode)
        assertEquals(Color.WHITE, (list.vlist_toolbar.background as ColorDrawable).color)
        assertTrue(list.vlist_toolbar.menu.findItem(R.id.action_delete) != null)
        assertEquals(View.VISIBLE, list.check_all_checkbox.visibility)
        assertEquals(View.GONE, list.favo_btn.visibility)
        assertEquals(View.GONE, list.rate_us.visibility)
        assertTrue(App.rows(list.vid_list_recycler).all { it.findViewById<View>(R.id.video_checkBox).visibility == View.VISIBLE })
        // The long-pressed row is already checked on entry.
        assertEquals(listOf(true, false, false), checked(list))

        App.rows(list.vid_list_recycler)[2].performClick()
        App.rows(list.vid_list_recycler)[0].performClick()
        // Tapping row 2 checks it and tapping row 0 unchecks it, so selPos holds only 2.
        assertEquals(listOf(false, false, true), checked(list))
        assertEquals(listOf(2), list.selPos)

        list.check_all_checkbox.performClick()
        assertEquals(listOf(true, true, true), checked(list))
        // selPos is sorted before comparing, since the order in which select-all fills it is not
        // asserted.
        assertEquals(listOf(0, 1, 2), list.selPos.sorted())
        assertTrue(list.check_all_checkbox.isChecked)
        list.check_all_checkbox.performClick()
        assertEquals(listOf(false, false, false), checked(list))
        assertTrue(list.selPos.isEmpty())

        // Removing the last selected row ends the mode.
        App.rows(list.vid_list_recycler)[1].performClick()
        App.rows(list.vid_list_recycler)[1].performClick()
        assertFalse(list.isInActionMode)
        assertEquals(View.VISIBLE, list.favo_btn.visibility)
        assertEquals(View.GONE, list.check_all_checkbox.visibility)

        // Back ends the mode; a second back within a second leaves the screen, a later one does not.
        App.rows(list.vid_list_recycler)[1].performLongClick()
        list.onBackPressed()
        assertFalse(list.isInActionMode)
        assertFalse(list.isFinishing)
        // The back that ends the mode counts as the first of a pair. After 1.1 s the next back
        // does not finish, and a back within a second of that one does.
        Thread.sleep(1100)
        App.rows(list.vid_list_recycler)[1].performLongClick()
        list.onBackPressed()
        assertFalse(list.isFinishing)
        App.rows(list.vid_list_recycler)[1].performLongClick()
        list.onBackPressed()
        assertTrue(list.isFinishing)
    }

    @Test
    fun floatingButtonAddsNewFavouritesOnce() {
        // A file with the same name in album Other, which sorts after Movies and so is launcher
        // row 1.
        val namesake = File(tmp.root, "Other/Movies 1.mp4").apply { parentFile.mkdirs() }
        namesake.writeText("video")
        val list = openMovies(3)
        App.rows(list.vid_list_recycler)[0].performLongClick()
        App.rows(list.vid_list_recycler)[2].performClick()
        // Rows 0 and 2 are selected and stored in row order, as Movies 1 and Movies 3.
        list.fab.performClick()

        assertEquals(listOf(video(1).path to "Movies 1", video(3).path to "Movies 3"), favourites())
        assertEquals("Successfully Added To The Favourite", ShadowToast.getTextOfLatestToast())
        assertFalse(list.isInActionMode)
        assertEquals(View.GONE, list.bar.visibility)

        App.rows(list.vid_list_recycler)[2].performLongClick()
        App.rows(list.vid_list_recycler)[1].performClick()
        // Rows 2 and 1 are selected, but Movies 3 is already stored, so only Movies 2 is added.
        list.fab.performClick()
        assertEquals(listOf(video(1).path to "Movies 1", video(3).path to "Movies 3", video(2).path to "Movies 2"), favourites())

        // Another album's video with a favourite's title is a new favourite.
        val otherList = App.openAlbum(App.launch(), 1)
        App.rows(otherList.vid_list_recycler)[0].performLongClick()
        otherList.fab.performClick()
        assertEquals(namesake.path to "Movies 1", favourites().last())
    }

    @Test
    fun deleteAsksThenDeletesFilesRowsAndTheEmptiedAlbum() {
        // Clips sorts before Movies, so Movies is launcher row 1.
        App.scan(tmp.root, "Movies" to 3, "Clips" to 1)
        val launcher = App.launch()
        val list = App.openAlbum(launcher, 1)

        App.rows(list.vid_list_recycler)[0].performLongClick()
        // Cancelling keeps both the file and the row.
        confirmDelete(list, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(video(1).exists())
        assertEquals(listOf("Movies 1", "Movies 2", "Movies 3"), titles(list))

        confirmDelete(list, DialogInterface.BUTTON_POSITIVE)
        assertFalse(video(1).exists())
        assertEquals(listOf("Movies 2", "Movies 3"), titles(list))
        assertFalse(list.isInActionMode)
        // The launcher rows follow the delete: Clips has 1 and Movies now has 2.
        assertEquals(listOf("1 items", "2 items"), App.rows(launcher.album_recycler).map { App.text(it, R.id.file_count) })

        // A later selection names the video now at that row.
        App.rows(list.vid_list_recycler)[0].performLongClick()
        list.fab.performClick()
        // Row 0 now shows Movies 2, so the selection stores Movies 2's path rather than the
        // deleted Movies 1.
        assertEquals(listOf(video(2).path to "Movies 2"), favourites())

        App.rows(list.vid_list_recycler)[1].performLongClick()
        confirmDelete(list, DialogInterface.BUTTON_POSITIVE)
        assertTrue(video(2).exists())
        // Only the checked row's file goes, which is Movies 3 at row 1.
        assertFalse(video(3).exists())
        assertEquals(listOf("Movies 2"), titles(list))

        App.rows(list.vid_list_recycler)[0].performLongClick()
        confirmDelete(list, DialogInterface.BUTTON_POSITIVE)
        assertFalse(video(2).exists())
        // Deleting the album's last video closes the screen and drops Movies from the launcher.
        assertTrue(list.isFinishing)
        assertEquals(listOf("Clips"), App.rows(launcher.album_recycler).map { App.text(it, R.id.albumName) })
    }
}
