/*
 * Plays a video ad in a VideoView with a hidden buffering overlay above it, and reports playback
 * to a progress listener and an event listener. When the video is prepared, play starts two
 * timers: a 250 ms quartile poll on a background "Quartile" thread and a 50 ms layout task. The
 * poll turns position over duration into START, FIRSTQUARTILE, MIDPOINT and THIRDQUARTILE.
 * Tracking events go through dispatchEvent, which passes most names on once but lets some through
 * every time. Completion, error and single-tap callbacks on the VideoView send the remaining
 * events. The quartile thread and the main thread share the event map and the polled position.
 */
package io.privonor.wave.ui.adview.vast

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.core.os.HandlerCompat
import io.privonor.wave.AdError
import io.privonor.wave.LayoutTimerTask
import io.privonor.wave.Logger
import io.privonor.wave.R
import io.privonor.wave.TrackingEvent
import io.privonor.wave.VastAd
import io.privonor.wave.VastPlayerEvent
import io.privonor.wave.VastPlayerEventListener
import io.privonor.wave.VastProgressListener
import io.privonor.wave.VideoContextWrapper
import io.privonor.wave.hide
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger

class VastPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val videoView = VideoView(VideoContextWrapper(context))

    var eventListener: VastPlayerEventListener? = null
    private var progressListener: VastProgressListener? = null
    /**
     * Only stopTimers uses this handler, where it removes pending messages with what code 0.
     */
    private var mainHandler: Handler? = Handler(context.mainLooper)
    private var quartileThread: HandlerThread? = null
    /**
     * The thread starts on first access only and is stored so onDetachedFromWindow can quit it;
     * until then quartileThread stays null.
     */
    private val quartileHandler: Handler by lazy {
        val quartileThread = HandlerThread("Quartile")
        quartileThread.start()
        this.quartileThread = quartileThread
        HandlerCompat.createAsync(quartileThread.looper)
    }
    /**
     * Maps an event name to true once dispatchEvent has passed it on, which is how one-shot events
     * are suppressed later.
     */
    private val eventTriggerMapStatus: MutableMap<String, Boolean> by lazy {
        mutableMapOf()
    }
    private var localOnTouchListener: OnTouchListener? = null
    private val gestureDetector: GestureDetector by lazy {
        GestureDetector(context, getSingleTapOnVideoListener())
    }
    internal var layoutTimer: Timer? = null
    /**
     * Index of the next quartile to report, from 0 to 3; startTimers resets it to 0.
     */
    private val quartileIndex = AtomicInteger(0)
    var trackingUrls: Map<String, List<String>>? = null
    var adData: VastAd? = null

    private val bufferLayout: LinearLayout
    private val bufferProgressBar: ProgressBar
    private val bufferText: TextView

    private var muted = false
    private var startFired = false
    private var impressionFired = false
    /**
     * Written by the quartile thread and read on the main thread in the prepared listener, hence
     * volatile.
     */
    @Volatile
    private var currentPosition = 0

    private var mediaPlayer: MediaPlayer? = null

    fun setProgressListener(progressListener: VastProgressListener) {
        this.progressListener = progressListener
    }

    fun getLocalOntouchListener(): OnTouchListener? = localOnTouchListener

    fun setLocalOntouchListener(listener: OnTouchListener?) {
        this.localOnTouchListener = listener
    }

    /**
     * The listener is kept, not attached to this layout; the VideoView's own touch handler
     * forwards each event to it.
     */
    override fun setOnTouchListener(l: OnTouchListener?) {
        localOnTouchListener = l
    }

    init {
        videoView.apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            this@VastPlayer.setGravity(Gravity.CENTER)

            // setAudioFocusRequest exists from API 26 only; on older versions the VideoView keeps
            // its default focus request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            }
        }

        bufferLayout = LinearLayout(context).apply {
            id = RelativeLayout.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            orientation = LinearLayout.VERTICAL
            // Translucent black, alpha 0x40, dims the video while the overlay is shown.
            setBackgroundColor(Color.parseColor("#40000000"))
            hide()
        }

        bufferProgressBar = ProgressBar(context).apply {
            id = generateViewId()
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            hide()
        }

        bufferText = TextView(context).apply {
            id = generateViewId()
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            setPadding(
                0,
                context.resources.getDimension(R.dimen.privonor_wave_buffer_text_padding_top).toInt(),
                0,
                context.resources.getDimension(R.dimen.privonor_wave_buffer_text_padding_bottom).toInt()
            )
            textSize = 14f
            setTextColor(Color.WHITE)
            hide()
        }

        bindVideoListeners()

        // Views added later draw on top, so the buffering overlay sits above the video.
        addView(videoView)
        bufferLayout.apply {
            addView(bufferProgressBar)
            addView(bufferText)
        }
        addView(bufferLayout)
    }

    /**
     * Reschedules itself every 250 ms for as long as onQuartileTick returns true.
     */
    private val quartileRunnable = object : Runnable {
        override fun run() {
            if (onQuartileTick()) { // if the video is still on its quartiles--> repeat and schedule this timer again
                quartileHandler.postDelayed(this, 250)
            }
        }
    }

    /**
     * Guarded by isPlaying so a repeated call neither restarts the video nor resets the quartile
     * index.
     */
    fun play() {
        if (!videoView.isPlaying) {
            Logger.info("VastPlayer#play: playing Ad")
            videoView.requestFocus()
            videoView.start()

            startTimers()
        }
        Logger.info("VastPlayer#play: playing? : ${videoView.isPlaying}")
    }

    /**
     * The error listener is cleared before suspend, so errors raised while tearing down are not
     * reported as playback failures.
     */
    fun release() {
        videoView.apply {
            stopPlayback()
            setOnErrorListener(null)
            suspend()
        }
        stopTimers()
        bufferLayout.hide()
        bufferProgressBar.hide()
        bufferText.hide()
    }

    private fun startTimers() {
        Logger.debug("startTimers")
        // Clearing first keeps two quartile loops or two layout timers from running at once.
        stopTimers()

        // quartile timer
        quartileIndex.set(0)
        Logger.debug("startQuartileTimer")
        quartileHandler.postDelayed(quartileRunnable, 250)

        //layout timer
        Logger.debug("startLayoutTimer")
        layoutTimer = Timer().apply {
            // Each Timer runs on its own thread; the task starts with no delay and repeats every
            // 50 ms.
            scheduleAtFixedRate(LayoutTimerTask(this@VastPlayer), 0, 50)
        }
    }

    fun stopTimers() {
        Logger.debug("stopTimers")

        //quartile timer
        Logger.debug("stopQuartileTimer")
        quartileHandler.removeCallbacks(quartileRunnable)

        //layout timer
        layoutTimer?.cancel()
        layoutTimer = null

        mainHandler?.removeMessages(0)
    }

    /**
     * Runs every 250 ms on the quartileHandler.
     *
     * @return true if the tick should be scheduled again
     */
    private fun onQuartileTick(): Boolean {
        val playBackProgress = try {
            // Read on the quartile thread and cached for the prepared listener's seek.
            currentPosition = videoView.currentPosition
            val duration = getDuration()
            // With no known duration nothing fires, which avoids dividing by zero, but polling
            // goes on.
            if (duration == 0) return true

            // Integer percent: 7500 ms of a 30000 ms video gives 25.
            currentPosition * 100 / duration
        } catch (e: Exception) {
            Logger.error("QuartileTimer error: ${e.message}")
            // Any exception ends the polling loop for good, until startTimers runs again.
            return false
        }

        val qIndex = quartileIndex.get()
        // Thresholds are 0, 25, 50 and 75 percent. Only one quartile fires per tick, so a jump
        // from 10 to 60 percent fires FIRSTQUARTILE now and MIDPOINT 250 ms later.
        if (playBackProgress >= qIndex * 25) {
            when (qIndex) {
                0 -> {
                    // Neither flag is reset in this class, so onStart and the impression happen at
                    // most once per player even if the timers restart.
                    if (!startFired) {
                        startFired = true
                        progressListener?.onStart()
                    }
                    if (!impressionFired) {
                        impressionFired = true
                        dispatchEvent(TrackingEvent("IMPRESSION", adData?.impressionUrls.orEmpty()))
                    }
                    fireEvent("START")
                    eventListener?.onEvent(VastPlayerEvent.Started)
                }
                1 -> {
                    fireEvent("FIRSTQUARTILE")
                }
                2 -> {
                    fireEvent("MIDPOINT")
                }
                3 -> {
                    fireEvent("THIRDQUARTILE")
                    // Polling stops after the third quartile without advancing the index; COMPLETE
                    // comes from the completion listener.
                    return false
                }
            }
            quartileIndex.incrementAndGet()
        }
        return true
    }

    fun getDuration(): Int {
        // A positive duration from the ad data wins; otherwise the VideoView's own duration is
        // used.
        val duration = adData?.media?.duration
        return if (duration != null && duration > 0) {
            duration
        } else {
            videoView.duration
        }
    }

    private val singleTapListener = object :
        GestureDetector.SimpleOnGestureListener() {
        // A confirmed single tap excludes double taps. CLICKTRACKING is repeatable, so every tap
        // dispatches it, and the click-through URL is passed on even when null.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            Logger.info("VastPlayer#handleListeners: on click triggered")
            val clickthroughURL = adData?.videoClicks?.clickThroughUrl
            val clickTrackingUrls = adData?.videoClicks?.clickTrackingUrls.orEmpty()
            dispatchEvent(TrackingEvent("CLICKTRACKING", clickTrackingUrls))
            progressListener?.onClick(clickthroughURL)
            return true
        }
    }

    fun getVideoUrl(): String? {
        val localPath = adData?.media?.localPath
        return if (localPath != null) {
            localPath
        } else {
            // A missing local path is reported as Failed, yet the remote URL is still returned, so
            // the event does not mean there is nothing to play.
            val error = AdError("unable to use local media path", errorCode = "MISSING_VIDEO_LOCAL_PATH")
            eventListener?.onEvent(VastPlayerEvent.Failed(error))
            adData?.media?.url
        }
    }

    fun getSingleTapOnVideoListener(): GestureDetector.SimpleOnGestureListener = singleTapListener


    fun getVideoView(): VideoView = videoView

    fun fireEvent(event: String) {
        // With no tracking map nothing is dispatched; a map lacking this event still dispatches it
        // with an empty URL list.
        val urls = trackingUrls?.let { it[event].orEmpty() } ?: return
        dispatchEvent(TrackingEvent(event, urls))
    }

    /**
     * Synchronized because the quartile thread and the main thread both call it. Repeatable names
     * pass every time, others only once: a second MIDPOINT is dropped, while every MUTE passes.
     */
    @Synchronized
    fun dispatchEvent(event: TrackingEvent) {
        if (event.name == "CLICKTRACKING"
            || event.name == "FULLSCREEN"
            || event.name == "COLLAPSE"
            || event.name == "PAUSE"
            || event.name == "MUTE"
            || event.name == "UNMUTE"
            || event.name == "RESUME"
            || eventTriggerMapStatus[event.name] != true
        ) {
            eventTriggerMapStatus[event.name] = true
            progressListener?.onTrackingEvent(event)
        }
    }

    fun bindVideoListeners() {
        videoView.apply {
            // The local listener is called with the VideoView as its view. Returning true consumes
            // the event so the rest of the gesture reaches the detector.
            setOnTouchListener { _, motionEvent ->
                localOnTouchListener?.onTouch(this, motionEvent)
                gestureDetector.onTouchEvent(motionEvent)
                return@setOnTouchListener true
            }

            setOnPreparedListener {
                Logger.info("VastPlayer#handleListeners: on prepared is triggered")
                // With looping off the completion listener fires at the end instead of the video
                // restarting.
                it.isLooping = false

                bufferLayout.hide()
                bufferProgressBar.hide()
                bufferText.hide()
                mediaPlayer = it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Seeks to the last polled position with frame accuracy, which is 0 before any
                    // polling; below API 26 no seek happens.
                    it.seekTo(currentPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
                }
                play()
            }

            // release stops the timers before onComplete reaches the listener.
            setOnCompletionListener {
                fireEvent("COMPLETE")
                release()
                progressListener?.onComplete()
            }

            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // does not call the completion listener; the failure is reported and polling stops.
            setOnErrorListener { _, what, extra ->
                stopTimers()
                val error = AdError("unable to play media: $what/$extra", errorCode = "UNABLE_TO_PLAY_VIDEO")
                eventListener?.onEvent(VastPlayerEvent.Failed(error))
                true
            }
        }
    }

    fun toggleMute() {
        Logger.info("VastPlayer#onMuteClick: ")
        // The name comes from the state before the flip: an unmuted player sends MUTE.
        fireEvent(if(muted) "UNMUTE" else  "MUTE")
        muted = !muted
        // Before preparation mediaPlayer is null, so the volume is unchanged while the flag and
        // the event still flip.
        if (muted) {
            mediaPlayer?.setVolume(0f, 0f)
            // The VolumeChanged flag means audible, so muting reports false.
            eventListener?.onEvent(VastPlayerEvent.VolumeChanged(false))
        } else {
            mediaPlayer?.setVolume(1f, 1f)
            eventListener?.onEvent(VastPlayerEvent.VolumeChanged(true))
        }
    }

    /**
     * The player's screen is gone: its timers stop and the quartile thread ends.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        layoutTimer?.cancel()
        // quitSafely ends the looper, and with it the quartile loop, after messages already due
        // have run; it does nothing when the thread was never started.
        quartileThread?.quitSafely()
    }

    fun resumeAt(position: Long) {
        // The seek happens only while paused; resume() is called in both cases.
        if (!videoView.isPlaying) {
            videoView.seekTo(position.toInt())
        }

        videoView.resume()
    }
}
