/*
 * Test helpers that share one flow: scan writes files and hands the folder to Device.scan, launch
 * builds MainActivity, and openAlbum or start turn an intent that Robolectric only recorded into a
 * running activity. rows settles the main looper before reading, so every read sees the views as
 * laid out after the last action.
 */
package com.jalbenia.dzvideoplayer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalbenia.dzvideoplayer.activities.MainActivity
import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import device.Device
import kotlinx.android.synthetic.main.activity_main.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Drives the app from its start, as a person would, on video files that a test makes in a folder. */
object App {
    /**
     * For Movies with 2 this writes Movies/Movies 1.mp4 and Movies/Movies 2.mp4, each holding the
     * text video, and all files are written before Device.scan runs on the folder.
     */
    fun scan(dir: File, vararg albums: Pair<String, Int>) {
        for ((album, count) in albums) {
            for (i in 1..count) {
                video(dir, album, i).apply { parentFile.mkdirs() }.writeText("video")
            }
        }
        Device.scan(dir)
    }

    /** The [i]th video file, from 1, that [scan] makes for [album]. */
    fun video(dir: File, album: String, i: Int) = File(dir, "$album/$album $i.mp4")

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    inline fun <reified T : Activity> start(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * row is a child index, so only rows on screen can be opened. The click only records the
     * started intent, and start then builds that intent into the activity.
     */
    fun openAlbum(launcher: MainActivity, row: Int): VideoListActivity {
        launcher.album_recycler.getChildAt(row).performClick()
        return start(shadowOf(launcher).nextStartedActivity)
    }

    /** Lets the frames that follow a change run, as they would between a person's taps. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun rows(list: ViewGroup): List<View> {
        settle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
}
