/*
 * Checks the launcher end to end. Two albums of made-up videos are scanned, the rows must list
 * them by name with their counts, and a tap must start VideoListActivity carrying the tapped
 * album's name.
 */
package com.jalbenia.dzvideoplayer

import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import com.jalbenia.dzvideoplayer.adapters.AlbumRecyclerAdapter
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlbumListTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun launcherListsAlbumsWithCountsAndOpensOne() {
        App.scan(tmp.root, "Movies" to 2, "Clips" to 1)
        val launcher = App.launch()

        val rows = App.rows(launcher.album_recycler)
        assertEquals(listOf("Clips" to "1 items", "Movies" to "2 items"),
                rows.map { App.text(it, R.id.albumName) to App.text(it, R.id.file_count) })

        // Row 1 is Movies because the rows follow the album sort order, which puts Clips first.
        rows[1].performClick()
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(VideoListActivity::class.java.name, intent.component!!.className)
        assertEquals("Movies", intent.getStringExtra(AlbumRecyclerAdapter.VIDEO_ALBUMN))
    }
}
