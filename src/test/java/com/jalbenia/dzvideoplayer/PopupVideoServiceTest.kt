/*
 * Tests PopupVideoService by tapping a real album row, building the service with the intent that
 * tap recorded, and then reading its floating window, VideoView shadow, saved position and
 * notification. play must run first, since it sets list and service, which every helper reads. tap
 * consumes the recorded intent, so each call yields a fresh one. Expected states are written as
 * Triples of title, video path and saved position so that one assertion compares them all.
 */
package com.jalbenia.dzvideoplayer

import android.app.Notification
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import com.jalbenia.dzvideoplayer.adapters.VideosRecyclerAdapter
import com.jalbenia.dzvideoplayer.services.PopupVideoService
import kotlinx.android.synthetic.main.activity_video_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PopupVideoServiceTest {
    @get:Rule val tmp = TemporaryFolder()
    lateinit var list: VideoListActivity
    lateinit var service: PopupVideoService

    /** Taps a row of an album of three videos and runs the popup with the intent that the tap started. */
    fun play(row: Int) {
        App.scan(tmp.root, "Movies" to 3)
        list = App.openAlbum(App.launch(), 0)
        // Robolectric only records startService, so the service is created and given the command
        // by hand.
        service = Robolectric.buildService(PopupVideoService::class.java, tap(row)).create().startCommand(0, 1).get()
    }

    fun tap(row: Int): android.content.Intent {
        App.rows(list.vid_list_recycler)[row].performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    }

    /**
     * Only TYPE_PHONE views count, which picks out the popup's floating window among anything else
     * added through the service's window manager.
     */
    fun windows() = Shadow.extract<ShadowWindowManagerImpl>(service.wm).views.filter {
        (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_PHONE
    }

    fun <T : View> view(id: Int): T = service.mView!!.findViewById(id)

    fun title() = view<TextView>(R.id.txt_title).text.toString()

    fun video() = shadowOf(service.videoView)

    /**
     * Gives -1 when nothing has been saved yet.
     */
    fun savedPosition() = service.getSharedPreferences(PopupVideoService.LAST_POSITION, Context.MODE_PRIVATE).getInt(PopupVideoService.LAST_POS, -1)

    fun playing() = Triple(title(), video().videoURIString, savedPosition())

    /**
     * Positions are zero-based: playing(1) is Movies 2, the path of Movies 2.mp4 and saved
     * position 1.
     */
    fun playing(i: Int) = Triple("Movies ${i + 1}", App.video(tmp.root, "Movies", i + 1).path, i)

    /**
     * Gives the resource id the button's drawable was made from, so icons are compared as ids.
     */
    fun icon(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId

    fun touch(id: Int, action: Int, x: Float, y: Float) {
        view<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        // The idle second lets any handler posted for the event run before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    fun window() = windows().single().layoutParams as WindowManager.LayoutParams

    @Test
    fun popupOpensItsWindowPlaysAndKeepsANotification() {
        play(1)

        val metrics = DisplayMetrics()
        service.wm!!.defaultDisplay.getMetrics(metrics)
        // The window is widthPixels / 1.8, truncated, by heightPixels / 4 in integer division; a
        // 480 by 800 display would give 266 by 200.
        assertEquals((metrics.widthPixels / 1.8f).toInt() to metrics.heightPixels / 4, window().width to window().height)
        assertEquals(playing(1), playing())
        assertEquals(ShadowVideoView.START, video().currentVideoState)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Playing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Movies 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(VideoListActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // A second command with a new tap reuses the window and switches to Movies 3.
        service.onStartCommand(tap(2), 0, 2)
        assertEquals(1, windows().size)
        assertEquals(playing(2), playing())

        // A shorter list than the last position, as the favourites send, plays the tapped video too.
        val shorter = tap(1)
        shorter.putExtra(VideosRecyclerAdapter.VIDEO_LIST, ArrayList(shorter.getStringArrayListExtra(VideosRecyclerAdapter.VIDEO_LIST)!!.take(2)))
        service.onStartCommand(shorter, 0, 3)
        assertEquals(playing(1), playing())

        // A restart after the process was killed brings no intent: the service stops without a window.
        val restarted = Robolectric.buildService(PopupVideoService::class.java).create().get()
        restarted.onStartCommand(null, 0, 1)
        assertTrue(shadowOf(restarted).isStoppedBySelf)
        assertEquals(1, windows().size)
    }

    @Test
    fun controlsPauseSkipRepeatAndSeek() {
        play(1)

        view<View>(R.id.play_pause_btn).performClick()
        // Each press flips between paused and playing and swaps the icon to the action the next
        // press will take.
        assertEquals(ShadowVideoView.PAUSE to R.drawable.ic_play, video().currentVideoState to icon(R.id.play_pause_btn))
        view<View>(R.id.play_pause_btn).performClick()
        assertEquals(ShadowVideoView.START to R.drawable.ic_pause, video().currentVideoState to icon(R.id.play_pause_btn))

        view<View>(R.id.play_next).performClick()
        assertEquals(playing(2), playing())
        // Skipping also updates the notification text to the new title.
        assertEquals("Movies 3", shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Next wraps from the last video, index 2, to index 0, and previous wraps back the other
        // way.
        view<View>(R.id.play_next).performClick()
        assertEquals(playing(0), playing())
        view<View>(R.id.play_previous).performClick()
        assertEquals(playing(2), playing())
        view<View>(R.id.play_previous).performClick()
        assertEquals(playing(1), playing())

        view<View>(R.id.repeat_one).performClick()
        assertEquals(R.drawable.ic_repeat_one_clicked, icon(R.id.repeat_one))
        // With repeat on, a completion replays video 1; with repeat off, the same event moves on
        // to video 2.
        video().onCompletionListener.onCompletion(null)
        assertEquals(playing(1), playing())
        view<View>(R.id.repeat_one).performClick()
        assertEquals(R.drawable.ic_repeat_one_unclicked, icon(R.id.repeat_one))
        video().onCompletionListener.onCompletion(null)
        assertEquals(playing(2), playing())

        // 3725000 ms is 3725 seconds, which becomes the seek bar's max in seconds and is shown as
        // 1 h 2 min 5 s, 01:02:05.
        video().setDuration(3725000)
        video().onPreparedListener.onPrepared(null)
        val seekBar = view<SeekBar>(R.id.seekbar)
        assertEquals(3725 to "01:02:05", seekBar.max to view<TextView>(R.id.txt_totalDuration).text.toString())
        // A user change to 65 seeks the video, but the direct set to 70 does not. So a second
        // later the bar is back at the video's 65 seconds, shown as 00:01:05.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 65, true)
        seekBar.progress = 70
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("00:01:05", view<TextView>(R.id.txt_currentTime).text.toString())
        assertEquals(65, seekBar.progress)
    }

    @Test
    fun windowTogglesControlsMovesResizesAndCloses() {
        play(0)
        val controls = view<View>(R.id.view_to_hide)
        // The controls start hidden, and each press and release at one point toggles them.
        assertEquals(View.GONE, controls.visibility)
        touch(R.id.hideUnhideController, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(R.id.hideUnhideController, MotionEvent.ACTION_UP, 100f, 100f)
        assertEquals(View.VISIBLE, controls.visibility)
        touch(R.id.hideUnhideController, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(R.id.hideUnhideController, MotionEvent.ACTION_UP, 100f, 100f)
        assertEquals(View.GONE, controls.visibility)

        touch(R.id.hideUnhideController, MotionEvent.ACTION_DOWN, 100f, 100f)
        // Moving 50 right and 30 down from the press moves the window by the same amount, from 0,
        // 0 to 50, 30.
        touch(R.id.hideUnhideController, MotionEvent.ACTION_MOVE, 150f, 130f)
        assertEquals(50 to 30, window().x to window().y)

        val width = window().width
        val height = window().height
        touch(R.id.drag_to_scale, MotionEvent.ACTION_DOWN, 500f, 500f)
        // Dragging the corner 500 each way grows the width by 500 and the height by 470.
        touch(R.id.drag_to_scale, MotionEvent.ACTION_MOVE, 1000f, 1000f)
        assertEquals(width + 500 to height + 470, window().width to window().height)
        // Dragging back 500 past the press point does not follow the finger; the window ends at
        // 450 by 370.
        touch(R.id.drag_to_scale, MotionEvent.ACTION_MOVE, 0f, 0f)
        assertEquals(450 to 370, window().width to window().height)

        view<View>(R.id.close_btn).performClick()
        assertEquals(ShadowVideoView.STOP, video().currentVideoState)
        assertTrue(windows().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)

        // Calls no longer reach the closed popup.
        val phone = shadowOf(service.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(ShadowVideoView.STOP, video().currentVideoState)
    }

    @Test
    fun callsPauseAndIdleResumes() {
        play(0)
        val phone = shadowOf(service.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertEquals(ShadowVideoView.PAUSE, video().currentVideoState)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(ShadowVideoView.START, video().currentVideoState)
        // Only idle resumes; off-hook, an answered call, pauses just as ringing does.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertEquals(ShadowVideoView.PAUSE, video().currentVideoState)
    }
}
