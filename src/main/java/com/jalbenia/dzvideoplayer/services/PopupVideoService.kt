/*
 * Plays a list of video URIs in a small floating window drawn over other apps, and keeps a
 * foreground notification that names the current title. onStartCommand builds the window once per
 * service instance. On every start it reads the URIs, titles and start index from the intent,
 * wires the touch listeners for dragging, resizing and showing the controls, and begins playback.
 * The navigation methods and completion listeners share currentVideoPosition, wrap at both ends of
 * the list and save the index to shared preferences. A Handler-posted runnable refreshes the seek
 * bar and elapsed time each second, and a phone-state listener pauses playback during calls.
 */
package com.jalbenia.dzvideoplayer.services

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import com.jalbenia.dzvideoplayer.adapters.VideosRecyclerAdapter

import java.util.concurrent.TimeUnit

/**
 * The class implements the seek-bar listener, so user drags map to seekTo; the once-a-second
 * ticker is the separate runnable r, not this class's own run method.
 */
class PopupVideoService(): Service(), SeekBar.OnSeekBarChangeListener, Runnable {

    /**
     * Display size in pixels, read once when the window is first created. The window starts at
     * width/1.8 by height/4, so a 1080x1920 screen gives a 600x480 popup.
     */
    var height  = 0
    var width = 0
    var layoutInflater: LayoutInflater?= null
    /**
     * videoList and vidIntTitle are parallel lists: the same index selects a URI and its title, so
     * every lookup with currentVideoPosition touches both.
     */
    var videoList: ArrayList<String>?= null
    var vidIntTitle: ArrayList<String>?= null
    var vidTitle:TextView?=null
    var viewToHide: LinearLayout?=null
    /**
     * Index into both lists, changed by next, previous and start; it is also written to shared
     * preferences under LAST_POS.
     */
    var currentVideoPosition = 0
    /**
     * String flag holding "yes" or "no". It starts as "yes" while the controls are hidden, so the
     * first short tap shows them and sets "no".
     */
    var isClicked = "yes"
    var seek_view: LinearLayout? = null
    var drag_to_scale: ImageView?= null
    var videoView: VideoView?=null
    var playNext: ImageView?= null
    var playPrevious: ImageView?= null
    var isStopped = false
    var successReceiver: BroadcastReceiver? = null
    var hideUnhide: LinearLayout?=null
    var isPlaying = false
    var mHandler: Handler?= null
    var mSeekbar: SeekBar?=null
    /**
     * Selects which completion listener is installed: repeatVideo reloads the same index, while
     * mediaCompletion advances to the next one.
     */
    var isRepeating = false
    var repeatOne: ImageView?= null
    var mCurrentDuration: TextView?= null
    var mScrnChanger: ImageView?= null
    var mTotalDuration: TextView?= null
    var closeServiceBtn: ImageView?= null
    /**
     * Guards window creation, so later starts reuse the same overlay and params instead of adding
     * a second view.
     */
    var isServiceRunning = false
    var mp: MediaPlayer?= null
    var holder: SurfaceHolder?= null
    /**
     * Set only by the play/pause button. The phone-idle callback reads it, so the end of a call
     * does not override a pause made by the user.
     */
    var isPaused = false
    var playPauseBtn: ImageView?= null
    var wm:WindowManager?= null
    var mView: View?= null
    /**
     * Layout params of the overlay. The drag and resize listeners both capture this same object,
     * so a move keeps the current size and a resize keeps the current position.
     */
    var params: WindowManager.LayoutParams ?=null
    var fParams: WindowManager.LayoutParams ?=null
    var seekBarLayout: LinearLayout? = null
    var telephonyManager: TelephonyManager?= null
    var phoneStateListener: PhoneStateListener?= null
    /**
     * Returns null, so clients cannot bind to the service; it is driven only through start
     * intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    //Displays a service
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A restart after the process was killed brings no intent and so no playlist to show.
        if (intent == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        // Only the first start creates the window; later starts keep its user-chosen position and
        // size and only swap the playlist.
        if (!isServiceRunning) {
            wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm!!.defaultDisplay.getMetrics(displayMetrics)
            height = displayMetrics.heightPixels
            width = displayMetrics.widthPixels
            layoutInflater = (getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
            // TYPE_PHONE draws the popup above other apps, and FLAG_NOT_FOCUSABLE leaves key input
            // with the app behind it.
            params = WindowManager.LayoutParams(
                    (width / 1.8f).toInt(),
                    height / 4,
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            )

            // The drag listener moves the window by changing these x and y offsets and calling
            // updateViewLayout.
            params!!.x = 0
            params!!.y = 0
            params!!.windowAnimations = android.R.style.Animation_Toast
            params!!.gravity = Gravity.NO_GRAVITY
            mView = layoutInflater!!.inflate(R.layout.popup_box, null)
            drag_to_scale = mView!!.findViewById(R.id.drag_to_scale)
            // Attaches the inflated layout to the window manager; every widget below is looked up
            // from this same mView.
            wm!!.addView(mView, params)
            playPauseBtn = mView!!.findViewById(R.id.play_pause_btn)
            isServiceRunning = true
        }

        //Initializes all widgets found in layout

        vidTitle = mView!!.findViewById(R.id.txt_title)
        // The lists are read again on every start, so a new start intent replaces the playlist
        // shown in the running window.
        videoList = intent.getStringArrayListExtra(VideosRecyclerAdapter.VIDEO_LIST)
        vidIntTitle = intent.getStringArrayListExtra(VideosRecyclerAdapter.VIDEO_TITLE)
        // The intent's position is used only when it is inside the list. Otherwise playback starts
        // from 0.
        val requestedPosition = intent.getIntExtra(VideosRecyclerAdapter.VIDEO_POS, 0)
        // With 3 videos, a requested 2 is kept, while a requested 5 falls back to 0.
        currentVideoPosition = if (videoList!!.size > requestedPosition){
            requestedPosition
        }else{
            0
        }
        var vidToPlay: String
        // If either lookup throws, the first URI and first title are used; currentVideoPosition is
        // left as chosen above.
        try {
            vidToPlay = videoList!![currentVideoPosition]
            vidTitle!!.text = vidIntTitle!![currentVideoPosition]
        }catch (e: Exception){
            vidToPlay = videoList!![0]
            vidTitle!!.text = vidIntTitle!![0]
        }

        seek_view = mView!!.findViewById(R.id.seekbar_time)
        viewToHide = mView!!.findViewById(R.id.view_to_hide)
        videoView = mView!!.findViewById(R.id.video_view)
        playPrevious =  mView!!.findViewById(R.id.play_previous)
        playNext = mView!!.findViewById(R.id.play_next)
        val root = mView!!.findViewById<LinearLayout>(R.id.root)
        mSeekbar = mView!!.findViewById(R.id.seekbar)
        hideUnhide = mView!!.findViewById(R.id.hideUnhideController)
        repeatOne = mView!!.findViewById(R.id.repeat_one)
        mCurrentDuration = mView!!.findViewById(R.id.txt_currentTime)
        mScrnChanger = mView!!.findViewById(R.id.popup_fullscrn)
        mTotalDuration = mView!!.findViewById(R.id.txt_totalDuration)
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        closeServiceBtn = mView!!.findViewById(R.id.close_btn)

        root.visibility = View.VISIBLE

        //drags the popup around and toggles the controls on a short tap
        hideUnhide!!.setOnTouchListener(object : View.OnTouchListener{
            // This is the same params object that was added to the window, so changing it and
            // calling updateViewLayout moves the real popup.
            var updateparams = params!!
            var x:Int = 0
            var y:Int = 0
            var touchedX:Float = 0.toFloat()
            var touchedY:Float = 0.toFloat()
            // Milliseconds: a release within 200 ms of the press counts as a tap, however far the
            // finger moved.
            private val CLICK_ACTION_THRESHHOLD = 200
            var tempX: Int = 0
            var tempY: Int = 0
            private var lastTouchDown:Long  = 0

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                when(event!!.action){

                    MotionEvent.ACTION_DOWN ->{
                        // Records the window offset and the finger's raw screen position, which
                        // are the base for every following move.
                        x = updateparams.x
                        y = updateparams.y
                        touchedX = event.rawX
                        touchedY = event.rawY

                        lastTouchDown = System.currentTimeMillis()
                    }

                    MotionEvent.ACTION_MOVE ->{
                        // New offset = offset at press + finger displacement. A window at x=100,
                        // with the finger going from 300 to 350, ends at x=150.
                        updateparams.x = (x + (event.rawX - touchedX)).toInt()
                        updateparams.y = (y + (event.rawY - touchedY)).toInt()

                        // The animator's values are not read; each of its frames over 250 ms
                        // reapplies updateparams through updateViewLayout.
                        val valueAnimator = ValueAnimator.ofFloat(updateparams.x.toFloat(), updateparams.y.toFloat())
                        valueAnimator.duration = 250
                        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                            override fun onAnimationUpdate(animation: ValueAnimator?) {
                                wm!!.updateViewLayout(mView, updateparams)

                            }

                        })
                        valueAnimator.start()
                        mView!!.animate().x(mView!!.x).y(mView!!.y).setDuration(700).start()
                    }
                    MotionEvent.ACTION_UP ->{

                        //checks if single click happens
                        if (System.currentTimeMillis() - lastTouchDown < CLICK_ACTION_THRESHHOLD){
                            if (isClicked == "no"){
                                viewToHide!!.visibility = View.GONE
                                isClicked = "yes"
                            }else if (isClicked == "yes"){
                                viewToHide!!.visibility = View.VISIBLE
                                isClicked = "no"
                            }
                        }
                    }
                }
                // Returning true consumes the whole gesture, so MOVE and UP events keep reaching
                // this listener.
                return true
            }
        })

        //function to scale
        drag_to_scale!!.setOnTouchListener(object : View.OnTouchListener{

            var updateparams = params!!
            var orgX = 0
            var orgY = 0
            var orgWidth = 0
            var orgHeight = 0
            var offsetX = 0
            var offsetY = 0

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event!!.action){

                    MotionEvent.ACTION_DOWN ->{

                        // Stores the finger position and window size at press time; each move is
                        // measured against these rather than the previous move.
                        orgX = event.rawX.toInt()
                        orgY = event.rawY.toInt()
                        orgWidth = params!!.width
                        orgHeight = params!!.height
                    }
                    MotionEvent.ACTION_MOVE ->{
                        // Size = size at press + finger displacement, with 30 px taken off the
                        // vertical part. From 600x480, a move of +100,+50 gives 700x500.
                        offsetX = event.rawX.toInt() - orgX
                        offsetY = event.rawY.toInt() - orgY - 30
                        updateparams.width = orgWidth + offsetX
                        updateparams.height = orgHeight + offsetY
                        wm!!.updateViewLayout(mView, updateparams)

                        // The layout is first applied unclamped, then applied again after clamping
                        // to a minimum of 450 wide and 370 high.
                        if (updateparams.width <= 450){
                            updateparams.width = 450
                            wm!!.updateViewLayout(mView, updateparams)
                        }

                        if (updateparams.height <= 370){
                            updateparams.height = 370
                            wm!!.updateViewLayout(mView, updateparams)
                        }

                    }
                }
                return true
            }

        })

        //Makes view not appear first at the start of popup display
        viewToHide!!.visibility = View.GONE

        //Holds different processes which are to be run at a particular time (Handler with a delay)
        mHandler = Handler()
        // Stores the starting index, so the saved position matches the video being shown.
        savePosition()

        // click listener that closes the popup service
        closeServiceBtn!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                closeVideoService()
            }

        })

        //shows the update second playing at the textview
        updateSeek()
        videoView!!.setVideoURI(Uri.parse(vidToPlay))
        // initializeVideo installs the prepared listener before starting, so the seek bar maximum
        // is set once the URI is ready.
        initializeVideo()
        // The notification text reads vidIntTitle at currentVideoPosition, so the title list and
        // index must already be set.
        startForeground()

        //checks whether the seekbar has changed
        mSeekbar!!.setOnSeekBarChangeListener(this)

        //plays the next video on completion unless repeating
        if (!isRepeating) {
            // When repeat is on, the repeat listener set earlier on the same VideoView stays in
            // place.
            mediaCompletion()
        }

        //play pause button listener
        playPauseBtn!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // isPaused flips on each tap, and the icon shows the action the next tap will
                // take.
                if (!isPaused && videoView != null){
                    pauseVideo()
                    playPauseBtn!!.setImageResource(R.drawable.ic_play)
                    isPaused = true
                }else{
                    isPaused = false
                    playVideo()
                    playPauseBtn!!.setImageResource(R.drawable.ic_pause)
                }
            }

        })

        playNext!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                nextVideo()
                // Zeroing the maximum clears the bar until the new video's prepared callback sets
                // its length.
                mSeekbar!!.max = 0
            }

        })
        playPrevious!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               previousVideo()
                mSeekbar!!.max = 0
            }
        })

        //make the one_repeat button selected and removes it from being selcted when clicked the second time
        repeatOne!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // VideoView keeps one completion listener, so installing either listener replaces
                // the other.
                if (!isRepeating){
                    repeatVideo()
                    repeatOne!!.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat_one_clicked))
                    isRepeating = true
                }else{
                    mediaCompletion()
                    repeatOne!!.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat_one_unclicked))
                    isRepeating = false
                }
            }
        })

         // Runs on every start. The listener object is created once and reused, so the same
         // instance is registered each time.
         telephonyStateListener()

        // The restart case is handled by the null-intent check at the top, which stops the
        // service.
        return START_STICKY_COMPATIBILITY
    }

    /**
     * Creates the call listener only if none exists yet, then registers it for call-state changes.
     */
    fun telephonyStateListener(){

        //listens to telephone states of the phone, with one listener for each service
        phoneStateListener = phoneStateListener ?: object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {

                when (state) {
                    TelephonyManager.CALL_STATE_IDLE ->                                 //Not in call: resume playback unless the user paused it
                        if (!isPaused) playVideo()
                    TelephonyManager.CALL_STATE_OFFHOOK ->                                 //A call is dialing, active or on hold
                        pauseVideo()
                    TelephonyManager.CALL_STATE_RINGING ->                                 //An incoming call is ringing
                        pauseVideo()
                    else -> {
                    }
                }
            }
        }

        // Register the listener with the telephony manager
        // Listen for changes to the device call state.
        telephonyManager!!.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Returns the view's screen bounds. A null view gives an all-zero Rect, and a 100x50 view at
     * (20,40) gives left 20, top 40, right 120, bottom 90.
     */
    fun locateView(v: View?): Rect {
        val location = Rect()
        val loc_int = IntArray(2)
        if (v == null)
            return location
        v.getLocationOnScreen(loc_int)

        location.left = loc_int[0]
        location.top = loc_int[1]
        location.right = location.left + v.width
        location.bottom = location.top + v.height
        return location
    }

    //checks if a tablet is present or not
    fun isTablet(context: Context): Boolean {
        // Kotlin's infix and binds tighter than ==, so the size bits are masked before comparing.
        // Only LARGE and XLARGE count.
        val isLarge = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
        val isXLarge = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
        return isLarge || isXLarge
    }

    /**
     * On completion it stops the ticker, resets the bar, reloads the same URI and restarts. It
     * removes r before updateSeek reposts it, so only one tick chain runs.
     */
    fun repeatVideo(){

        videoView!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(p0: MediaPlayer?) {

                mHandler!!.removeCallbacks(r)
                mSeekbar!!.progress = 0
                videoView!!.setVideoURI(Uri.parse(videoList!![currentVideoPosition]))
                initializeVideo()
                updateSeek()

            }
        })

    }
    /**
     * Stops playback first, then performs the teardown below.
     */
    fun closeVideoService(){

        stopVideo()
        // onDestroy is called directly here. It stops the ticker and the call listener, calls
        // stopSelf and removes the overlay window.
        onDestroy()

    }
    /**
     * Moves forward one video, reloading the title, notification and saved index. Past the end it
     * wraps: with 3 videos, index 2 becomes 3 and is reset to 0.
     */
    fun nextVideo(){
        try {
            currentVideoPosition += 1
            if (videoView != null) {
                videoView!!.stopPlayback()
            }
            if (currentVideoPosition < videoList!!.size && videoList!!.size != -1) {
                videoView!!.setVideoURI(Uri.parse(videoList!![currentVideoPosition]))
                vidTitle!!.text = vidIntTitle!![currentVideoPosition]
                initializeVideo()
                startForeground()
                savePosition()
            } else {
                currentVideoPosition = 0
                videoView!!.stopPlayback()
                videoView!!.setVideoURI(Uri.parse(videoList!![currentVideoPosition]))
                vidTitle!!.text = vidIntTitle!![currentVideoPosition]
                initializeVideo()
                startForeground()
                savePosition()
            }
        }catch (e: Exception){}
    }
    /**
     * Moves back one video. Before the start it wraps to the last: index 0 becomes -1, which
     * becomes size-1, so 2 with 3 videos.
     */
    fun previousVideo(){
        try {
            currentVideoPosition -= 1
            if (videoView!= null){
                videoView!!.stopPlayback()
            }
            if (currentVideoPosition >= 0){
                videoView!!.setVideoURI(Uri.parse(videoList!![currentVideoPosition]))
                vidTitle!!.text = vidIntTitle!![currentVideoPosition]
                initializeVideo()
                startForeground()
                savePosition()
            }else{
                currentVideoPosition = videoList!!.size - 1
                videoView!!.stopPlayback()
                videoView!!.setVideoURI(Uri.parse(videoList!![currentVideoPosition]))
                vidTitle!!.text = vidIntTitle!![currentVideoPosition]
                initializeVideo()
                startForeground()
                savePosition()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Calling this again with the same id 112 replaces the notification text with the current
     * title.
     */
    fun startForeground(){
        //tapping the notification opens the video list
        val intent = Intent(this, VideoListActivity::class.java)
        // Request code 0 and no flags; the intent opens VideoListActivity.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        //creates notification and specify a pending intent
        val notification = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Playing")
                .setContentText(vidIntTitle!![currentVideoPosition])
                .setContentIntent(pendingIntent).build()

        //prevents the notification from being swiped away
        startForeground(112,notification)

    }

    /**
     * Sets both channels of mp to silent. Nothing happens while mp is null.
     */
    fun turnOffSound(){
        if (mp != null) {
            mp!!.setVolume(0.toFloat(), 0.toFloat())
        }
    }

    fun turnOnSund(){
        if (mp != null) {
            mp!!.setVolume(1.toFloat(), 1.toFloat())
        }
    }

    /**
     * The steps share one try block, so they run in this order and an exception stops the
     * remaining ones.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mHandler!!.removeCallbacks(r)
            telephonyManager!!.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            stopSelf()
            wm!!.removeView(mView)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Sets the prepared listener before start, because the duration is known only after
     * preparation. A 125,400 ms video gets seek bar max 125 and the label 00:02:05.
     */
    fun initializeVideo()
    {
        videoView!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(p0: MediaPlayer?) {
                val currentDuration = videoView!!.duration.toLong()
                mSeekbar!!.max = currentDuration.toInt() / 1000
                mTotalDuration!!.text = getExactDuration(currentDuration)
            }
        })
        videoView!!.start()
    }

    /**
     * Splits milliseconds into hours, the minutes within the hour and the seconds within the
     * minute: 3,725,000 ms gives 01:02:05.
     */
    fun getExactDuration(mSeconds: Long): String{
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mSeconds),
                TimeUnit.MILLISECONDS.toMinutes(mSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(mSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSeconds)))
    }


    fun playVideo(){
        videoView!!.start()
    }

    fun pauseVideo(){
        videoView!!.pause()
    }

    fun stopVideo(){

        videoView!!.stopPlayback()
    }

    /**
     * On completion it stops the ticker, zeroes the bar, waits 500 ms on the calling thread,
     * advances (wrapping to 0 after the last video) and restarts the ticker.
     */
    fun mediaCompletion(){
        videoView!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(p0: MediaPlayer?) {
               mHandler!!.removeCallbacks(r)
                mSeekbar!!.progress = 0
                Thread.sleep(500)
                nextVideo()
                updateSeek()
            }

        })
    }

    /**
     * Writes the index into the private preferences file named by LAST_POSITION under the key
     * LAST_POS. apply saves asynchronously.
     */
    fun savePosition(){
        val mPrefs = getSharedPreferences(LAST_POSITION, Context.MODE_PRIVATE)
        val editor = mPrefs.edit()
        editor.putInt(LAST_POS, currentVideoPosition)
        editor.apply()
    }

    /**
     * The first tick runs after one second. Because r reposts itself, each call starts a chain
     * that runs until removeCallbacks(r).
     */
    fun updateSeek(){
        mHandler!!.postDelayed(r, 1000)
    }

    override fun run() {

    }

    /**
     * Each second it shows the position in whole seconds on the bar and as text. It reposts itself
     * even while videoView is null.
     */
    val r: Runnable = object : Runnable {
        override fun run() {
            if (videoView != null){
                val currentPosition = videoView!!.currentPosition
                mSeekbar!!.progress = currentPosition / 1000
                mCurrentDuration!!.text = updateDuration(videoView!!.currentPosition.toLong())
            }
            mHandler!!.postDelayed(this, 1000)
        }
    }

    /**
     * Same formatting as getExactDuration. Leftover milliseconds are dropped, so 59,999 ms shows
     * 00:00:59.
     */
    fun updateDuration(mSeconds: Long): String{
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mSeconds),
                TimeUnit.MILLISECONDS.toMinutes(mSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(mSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSeconds)))
    }

    /**
     * Only user drags seek. The ticker's own progress updates arrive with fromuser false, so they
     * do not loop back into seekTo. Progress is in seconds, hence the times 1000.
     */
    override fun onProgressChanged(p0: SeekBar?, progress: Int, fromuser: Boolean) {
       if (fromuser){
           if (videoView != null){
               try {
                   videoView!!.seekTo(progress * 1000)
               }catch (e: Exception){
                   e.printStackTrace()
               }

           }
       }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {

    }

    override fun onStopTrackingTouch(p0: SeekBar?) {

    }


    /**
     * Preferences file name and key used by savePosition.
     */
    companion object {
        var LAST_POSITION = "last pos"
        var LAST_POS = "last_pos"
    }
}
