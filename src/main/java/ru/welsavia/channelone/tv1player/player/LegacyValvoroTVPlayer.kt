/*
 * Runs the ad slots of the TV player for four placements: pre-roll, mid-roll, pause-roll and
 * post-roll. For each placement, a prepare method builds a new AdManager and fills a list with one
 * empty ad per URL. The matching tryShow method starts that manager. Its load and error callbacks
 * either pass a loaded video ad to a show method or move on to the next entry. The show method
 * plays the ad through an AdVideoPanelPresenter; its callbacks advance a per-placement position
 * and, once that reaches the list size, call the finish method, which tracks slot completion and
 * returns the player to STARTED. A buffering listener installed here also routes buffering events
 * by player state.
 */
package ru.welsavia.channelone.tv1player.player

import android.util.Log
import com.google.android.exoplayer2.ui.PlayerView
import ru.welsavia.admodule.Ad
import ru.welsavia.admodule.AdCloseEnum
import ru.welsavia.admodule.AdManager
import ru.welsavia.admodule.AdManagerListener
import ru.welsavia.admodule.AdRequestListener
import ru.welsavia.admodule.NoBanner
import ru.welsavia.admodule.VideoAdInfo
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.exceptions.WrongAdPositionException
import ru.welsavia.channelone.tv1player.player.AdVideoPanelPresenter.AdCallbacksListener
import ru.welsavia.channelone.tv1player.player.model.AdType.MIDROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.PAUSEROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.POSTROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.PREROLL
import ru.welsavia.channelone.tv1player.player.model.VolumeState.MUTED
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Takes the same six collaborators as the base class. All playback and reporting goes through
 * inherited members such as mVideoPlayer, mAdVideoPanel, adVideoPanelPresenter and
 * completionCallbacksListener; the fields below hold only the per-placement ad lists, managers,
 * positions and started flags.
 */
class LegacyValvoroTVPlayer : ValvoroTVPlayer {
    /**
     * Entry lists, one Ad per configured URL in URL order. Each is created on first prepare and
     * cleared on every later prepare, so its indices match the URL list of the latest call.
     * Entries are typed nullable, and isAdValid rejects null ones.
     */
    private var mAdPauseRolls: MutableList<Ad?>? = null
    private var mAdPostRolls: MutableList<Ad?>? = null
    private var mAdPreRolls: MutableList<Ad?>? = null
    private var mAdMidRolls: MutableList<Ad?>? = null
    /**
     * One AdManager per placement. Every prepare call creates it again and releaseAdManagers sets
     * it to null. Uses go through safe calls, so a null manager turns start, stop and loadNextAd
     * into no-ops.
     */
    private var preRollAdManager: AdManager? = null
    private var postRollAdManager: AdManager? = null
    private var mAdPauseRollManager: AdManager? = null
    private var mAdMidRollManager: AdManager? = null
    /**
     * Index into the matching entry list. It advances on a load failure, NoBanner, completion,
     * skip, playback error and closing click-through, and is compared with the list size to decide
     * when a slot ends. initDefaultValues zeroes all four; finishMidRollSlot and
     * finishPauseRollSlot zero their own.
     */
    private var mPreRollPosition = 0
    private var mPostRollPosition = 0
    private var mPauseRollPosition = 0
    private var mMidRollPosition = 0
    /**
     * Set right after start() is called on a manager and read by releaseAdManagers to decide
     * whether stop() is called. mAdManagerWasStarted is set by both the pre-roll and post-roll
     * start paths but only gates stopping the pre-roll manager.
     */
    private var mAdManagerWasStarted = false
    private var mAdPauseRollManagerWasStarted = false
    private var mAdMidRollManagerWasStarted = false

    /**
     * Passes every argument unchanged to the base constructor; the listener callbacks below reach
     * bufferingPlayerListener and adEventsListener through the base class.
     */
    constructor(
        adVideoPanel: AdVideoPanel,
        videoPanel: VideoPanel,
        userAgent: String,
        mainVideoContainer: PlayerView,
        bufferingPlayerListener: BufferingPlayerListener,
        adEventsListener: AdEventsListener
    ) : super(
        adVideoPanel,
        videoPanel,
        userAgent,
        mainVideoContainer,
        bufferingPlayerListener,
        adEventsListener
    )

    /**
     * Installs the video player's buffering listener. Each event may be counted against the
     * current CDN, then goes to the tracker and the loading spinner. It is reported to
     * adEventsListener while the player is in ADVERT, and otherwise to bufferingPlayerListener as
     * a start or end.
     */
    override fun setInternalOnBufferingChangedListener() {
        mVideoPlayer.setOnBufferingChangedListener(object :
            VideoPlayer.OnBufferingChangedListener {
            override fun onBufferingChanged(buffering: Boolean) {
                // Local copy so the null check smart-casts; with no current CDN only the counting
                // is skipped, and the rest of the handler still runs.
                val currentCdn = currentCdn
                if (currentCdn != null) {
                    // Counts a buffering start at most once per BUFFERING_INCREMENT_INTERVAL, and
                    // buffering ends are never counted. Example: with lastBufferTimestamp at
                    // 100000, a start at 110000 gives a gap of 10000, not above 15000, so nothing
                    // is counted. A start at 116000 gives 16000, is counted, and moves the
                    // timestamp to 116000.
                    if (buffering && System.currentTimeMillis() - lastBufferTimestamp > BUFFERING_INCREMENT_INTERVAL) {
                        lastBufferTimestamp = System.currentTimeMillis()
                        currentCdn.incrementBuffering()
                    }
                }

                // The tracker is updated for both directions before the spinner and listeners
                // react.
                setTrackerToBufferingState(buffering)
                if (buffering) {
                    mVideoPanel.showLoading()
                    // The state is read when the event arrives, so buffering during an ad goes to
                    // adEventsListener with the flag instead of being reported as a main-content
                    // buffering start.
                    if (mVideoPlayer.currentState === VideoPlayer.State.ADVERT) {
                        adEventsListener.onBuffering(buffering)
                    } else {
                        bufferingPlayerListener.bufferingStart()
                    }
                } else {
                    mVideoPanel.hideLoading()
                    if (mVideoPlayer.currentState === VideoPlayer.State.ADVERT) {
                        adEventsListener.onBuffering(buffering)
                    } else {
                        bufferingPlayerListener.bufferingEnd()
                    }
                }
            }
        })
    }

    /**
     * Runs the base reset first, then puts every placement back at its first entry; lists,
     * managers and started flags keep their values.
     */
    override fun initDefaultValues() {
        super.initDefaultValues()
        mPreRollPosition = 0
        mPostRollPosition = 0
        mPauseRollPosition = 0
        mMidRollPosition = 0
    }

    /**
     * Creates the pre-roll manager, replacing any previous reference, and rebuilds mAdPreRolls
     * from preRollUrls. Returns true whenever preRollUrls is non-null, even when it is empty; on
     * null it returns false and leaves the list from any earlier call as it was.
     */
    override fun preparePreRolls(preRollUrls: List<String>?, postRollUrls: List<String>?): Boolean {
        // getInstance()!! throws if the SDK has no instance, so the SDK must be initialised before
        // any prepare or show method runs.
        preRollAdManager = AdManager(
            ValvoroSDK.getInstance()!!,
            playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl,
            mUserAgent
        )
        if (preRollUrls != null) {
            // Lazy creation followed by clear, so repeated calls replace the entries rather than
            // appending to them.
            if (mAdPreRolls == null) {
                mAdPreRolls = ArrayList()
            }
            if (mAdPreRolls != null) {
                mAdPreRolls?.clear()
            }
            // Each URL becomes an empty ad registered with the manager under the pre-roll
            // placement type; list index i holds the ad for URL i, which is what mPreRollPosition
            // indexes.
            for (url in preRollUrls) {
                mAdPreRolls?.add(preRollAdManager?.addNewEmptyAd(PLACEMENT_TYPE_PRE_ROLL, url))
            }
            return true
        }
        return false
    }

    /**
     * Same pattern as preparePreRolls for post-roll, with no result. tryShowPostRollSlot calls it
     * on every attempt, so each attempt gets a new manager and a list rebuilt from the data
     * source's URLs; null URLs leave the old list.
     */
    override fun preparePostRolls(postRollUrls: List<String>?) {
        postRollAdManager = AdManager(
            ValvoroSDK.getInstance()!!, playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )
        if (postRollUrls != null) {
            if (mAdPostRolls == null) {
                mAdPostRolls = ArrayList()
            }
            if (mAdPostRolls != null) {
                mAdPostRolls?.clear()
            }
            for (postRollUrl in postRollUrls) {
                mAdPostRolls?.add(
                    postRollAdManager?.addNewEmptyAd(
                        PLACEMENT_TYPE_POST_ROLL,
                        postRollUrl ?: ""
                    )
                )
            }
        }
    }

    /**
     * Same pattern for pause-roll. It runs at the start of every tryShowPauseRollSlot, which means
     * mPauseRollPosition is measured against the freshly rebuilt list.
     */
    override fun preparePauseRolls(pauseRollUrls: List<String>?) {
        mAdPauseRollManager = AdManager(
            ValvoroSDK.getInstance()!!, playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )
        if (pauseRollUrls != null) {
            if (mAdPauseRolls == null) {
                mAdPauseRolls = ArrayList()
            }
            if (mAdPauseRolls != null) {
                mAdPauseRolls?.clear()
            }
            for (pauseRollUrl in pauseRollUrls) {
                mAdPauseRolls?.add(
                    mAdPauseRollManager?.addNewEmptyAd(
                        PLACEMENT_TYPE_PAUSE_ROLL,
                        pauseRollUrl ?: ""
                    )
                )
            }
        }
    }

    /**
     * Same pattern for mid-roll. It runs at the start of every tryShowMidRollSlot, before the
     * restriction check, so even a dropped slot replaces the mid-roll manager.
     */
    override fun prepareMidRolls(midRollUrls: List<String>?) {
        mAdMidRollManager = AdManager(
            ValvoroSDK.getInstance()!!, playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )
        if (midRollUrls != null) {
            if (mAdMidRolls == null) {
                mAdMidRolls = ArrayList()
            }
            if (mAdMidRolls != null) {
                mAdMidRolls?.clear()
            }
            for (midRollUrl in midRollUrls) {
                mAdMidRolls?.add(
                    mAdMidRollManager?.addNewEmptyAd(
                        PLACEMENT_TYPE_MID_ROLL,
                        midRollUrl ?: ""
                    )
                )
            }
        }
    }

    /**
     * Stops a manager only if it is recorded as started: the three flags cover pre-, pause- and
     * mid-roll, while post-roll relies on the manager's own isWasStarted. Afterwards all four
     * references are nulled, so later safe calls do nothing until the next prepare. The flags
     * themselves stay set.
     */
    override fun releaseAdManagers() {
        if (mAdManagerWasStarted) {
            preRollAdManager?.stop()
        }
        if (mAdPauseRollManagerWasStarted) {
            mAdPauseRollManager?.stop()
        }
        if (mAdMidRollManagerWasStarted) {
            mAdMidRollManager?.stop()
        }
        if (postRollAdManager?.isWasStarted == true) {
            postRollAdManager?.stop()
        }
        postRollAdManager = null
        preRollAdManager = null
        mAdPauseRollManager = null
        mAdMidRollManager = null
    }

    /**
     * Starts the pre-roll slot. Under RESTRICTION the slot ends at once through finishPreRollSlot.
     * With a non-empty list the manager starts and the callbacks below drive the slot. With a null
     * or empty list nothing happens here: no state change and no mid-roll timer.
     */
    override fun tryShowPreRollSlot() {
        Loggi.d("ADVERT", "Try to show pre roll.")
        if (getState() === VideoPlayer.State.RESTRICTION) {
            Loggi.d(
                "RESTRICTION_IS_ACTIVE",
                "Pre roll block is dropped."
            )
            finishPreRollSlot()
            return
        }
        if (mAdPreRolls != null && mAdPreRolls?.size != 0) {
            // start takes two listeners. AdManagerListener receives each loaded or failed entry;
            // AdRequestListener receives each VAST request, which is tracked as a pre-roll
            // creative request.
            preRollAdManager?.start(object : AdManagerListener {
                override fun onAdLoaded(ad: Ad) {
                    // A video ad with the pre-roll placement shows the ad panel with its spinner
                    // and goes to showPreRoll. A NoBanner result skips to the next entry. Any
                    // other info type, or a video ad of another placement, gets no handling here.
                    if (ad.info is VideoAdInfo) {
                        if (ad.placementType == PLACEMENT_TYPE_PRE_ROLL) {
                            mAdVideoPanel.show()
                            mAdVideoPanel.showLoading()
                            showPreRoll()
                        }
                    } else if (ad.info is NoBanner) {
                        Loggi.w(ad.placementType.toString() + " ad is nobanner")
                        nextPreRollIfNeed()
                    }
                }

                override fun onAdError(ad: Ad, t: Throwable) {
                    // The error is tracked as POSTROLL only when the failed ad carries the
                    // post-roll placement type, and as PREROLL otherwise; in both cases the
                    // pre-roll position then moves on.
                    val adType = if (ad.placementType == PLACEMENT_TYPE_POST_ROLL) POSTROLL else PREROLL
                    trackCreativeError(adType, t)
                    nextPreRollIfNeed()
                }
            }, object : AdRequestListener {
                override fun onVastRequested() {
                    trackCreativeRequest(PREROLL)
                }
            })
            mAdManagerWasStarted = true
        }
    }

    /**
     * Hides the spinner, steps past the current entry, and asks the manager for the next load
     * while entries remain and isAdsAllowed holds; otherwise it ends the slot. Example with three
     * entries: from position 1 the increment gives 2 < 3, so loadNextAd runs; from 2 it gives 3,
     * so finishPreRollSlot runs. A false isAdsAllowed ends the slot even with entries left.
     */
    private fun nextPreRollIfNeed() {
        mAdVideoPanel.hideLoading()
        mPreRollPosition++
        if (mPreRollPosition < (if (mAdPreRolls != null) mAdPreRolls!!.size else 0) && isAdsAllowed) {
            // If the manager was released, this branch neither loads nor finishes the slot.
            if (preRollAdManager != null) {
                preRollAdManager?.loadNextAd()
            }
        } else {
            finishPreRollSlot()
        }
    }

    /**
     * Tracks the pre-roll slot as complete, sets STARTED and arms the mid-roll timer. The
     * restriction path, the end of loading in nextPreRollIfNeed and the last creative's
     * completion, skip, error or closing click-through all end here, so the mid-roll timer starts
     * only after pre-rolls are done.
     */
    private fun finishPreRollSlot() {
        trackAdSlotComplete(PREROLL)
        mVideoPlayer.setState(VideoPlayer.State.STARTED)
        setupMidrollTimeoutTimer()
    }

    /**
     * Plays the entry at mPreRollPosition through a new presenter. mMainVideoPlaybackCompleted is
     * cleared first. An entry that fails isAdValid is skipped through nextPreRollIfNeed. A
     * position outside the list reports onPreRollError and tracks a WrongAdPositionException, but
     * does not call finishPreRollSlot.
     */
    private fun showPreRoll() {
        mMainVideoPlaybackCompleted = false
        Loggi.d("LegacyValvoroTVPlayer", "show pre-roll: $mPreRollPosition")
        // A position past the list gives null here, and the bounds check on the next line handles it.
        val currentAd = mAdPreRolls?.getOrNull(mPreRollPosition)
        // With a null list the size falls back to 0, so every position fails and the else branch
        // runs.
        if (mAdPreRolls != null && mPreRollPosition < if (mAdPreRolls != null) mAdPreRolls!!.size else 0) {
            // isAdValid requires a non-null entry with VideoAdInfo, which the VideoAdInfo cast in
            // onStart relies on.
            if (!isAdValid(currentAd, mPreRollPosition, PLACEMENT_TYPE_PRE_ROLL)) {
                nextPreRollIfNeed()
                return
            }
            // A new presenter is created for each creative. The field is shared by all placements,
            // so pause and stop in later callbacks reach the presenter of the most recently
            // started ad.
            adVideoPanelPresenter =
                AdVideoPanelPresenter(ValvoroSDK.getInstance()!!, mAdVideoPanel, mVideoPlayer)
            ifNeedTrackMainContentEnd()
            adVideoPanelPresenter.start(
                ValvoroSDK.getInstance()!!, currentAd, playerDataSource.drmInfo,
                object : AdCallbacksListener {
                    // Called when the creative starts playing. It tracks first play and creative
                    // start and pauses at once if the player is hidden. It then switches the state
                    // to ADVERT, which makes the buffering listener report to adEventsListener.
                    // Finally it reports the ad id and shows the label with the entry count and
                    // current index.
                    override fun onStart() {
                        trackFirstPlayOrAdIfNeed()
                        trackCreativeStart(PREROLL)
                        if (isPlayerHidden) {
                            adVideoPanelPresenter?.pause()
                        }
                        val videoAdInfo = currentAd?.info as VideoAdInfo
                        mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                        completionCallbacksListener.onPreRollStarted(videoAdInfo.id)
                        mAdVideoPanel.show()
                        mAdVideoPanel.showAdvertLabel(if (mAdPreRolls != null) mAdPreRolls!!.size else 0, mPreRollPosition)
                        mAdVideoPanel.hideLoading()

                        // The heartbeat keeps running during ads only when the data source enables
                        // it.
                        if (!playerDataSource.isEnableTnsHeartbeatDuringAds) stopHeartbeatTns()
                    }

                    override fun updateTime(currentMillis: Int, fullTime: Int) {
                        // Reports whole seconds; integer division drops the remainder, so 2999 ms
                        // is reported as 2.
                        adEventsListener.heartbeat(currentMillis / 1000)
                    }

                    override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}

                    override fun updateBufferingInfo(percent: Int) {}
                    override fun onPlayClick() {
                        setTrackerOnResume()
                    }

                    override fun onPauseClick() {
                        setTrackerOnBackground()
                    }

                    override fun onQualityClick() {}
                    override fun showQualityControl(qualities: List<Quality>) {}
                    override fun onStopClick() {}
                    override fun onTimeLineChanged(newPosition: Long) {}
                    override fun onSeek(currentMillis: Int) {}
                    // For pre-rolls the mute state arrives through updateMuteState and onMute is
                    // left empty. Mid- and pause-rolls do the reverse.
                    override fun updateMuteState(mute: Boolean) {
                        Loggi.d("LegacyValvoroTVPlayer", "mute preroll=$mute")
                        setVolumeEnabled(!mute)
                    }

                    override fun onMute(mute: Boolean) {}
                    override fun onPauseAfterStart() {}
                    override fun onCompletion() {
                        Loggi.w(
                            "LegacyValvoroTVPlayer",
                            "ADVERT_COMPLETE:$mPreRollPosition"
                        )
                        // The position is advanced before the comparison, so the slot ends only
                        // after the last entry. Example with two entries: completing position 0
                        // gives 1 < 2 and the callback ends here; completing position 1 gives 2 ≥
                        // 2, so completion is reported, volume is restored and the slot finishes.
                        mPreRollPosition++
                        trackCreativeEnd(PREROLL)
                        if (mPreRollPosition >= if (mAdPreRolls != null) mAdPreRolls!!.size else null!!) {
                            completionCallbacksListener.onPreRollCompleted()
                            // Volume is turned back on only when the stored state is MUTED, so
                            // main content resumes with sound after a muted ad.
                            if (volumeState === MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPreRollSlot()
                        }
                    }

                    override fun onSkipClicked() {
                        trackCreativeSkip(PREROLL)
                        Loggi.w(
                            "LegacyValvoroTVPlayer",
                            "ADVERT SKIPPED:$mPreRollPosition"
                        )
                        // Handled like completion, except that the skip is tracked before the
                        // position moves and trackCreativeEnd is not called.
                        mPreRollPosition++
                        if (mPreRollPosition >= if (mAdPreRolls != null) mAdPreRolls!!.size else null!!) {
                            completionCallbacksListener.onPreRollCompleted()
                            if (volumeState === MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPreRollSlot()
                        }
                    }

                    override fun onError(ex: Exception) {
                        // On the last entry the slot ends with onPreRollError instead of
                        // onPreRollCompleted, and volume is not restored on this path.
                        mPreRollPosition++
                        trackCreativeError(PREROLL, ex)
                        mAdVideoPanel.hideLoading()
                        Loggi.e(
                            "LegacyValvoroTVPlayer",
                            "ADVERT_ERROR:" + ex.message
                        )
                        if (mPreRollPosition >= if (mAdPreRolls != null) mAdPreRolls!!.size else null!!) {
                            completionCallbacksListener.onPreRollError()
                            finishPreRollSlot()
                        }
                    }

                    override fun onPreviousClick() {}
                    override fun onNextClick() {}

                    // With closeAct YES the click counts as finishing the creative: the position
                    // advances and, on the last entry, the presenter is stopped before the slot
                    // finishes. Otherwise the ad is paused and reported as paused. In both cases
                    // onClickThrough is reported with the URL after the slot handling.
                    override fun onClickThrough(clickThroughUrl: String, closeAct: AdCloseEnum) {
                        trackAdvertClick(PREROLL)
                        if (closeAct === AdCloseEnum.YES) {
                            mPreRollPosition++
                            if (mPreRollPosition >= if (mAdPreRolls != null) mAdPreRolls!!.size else null!!) {
                                adVideoPanelPresenter.stop()
                                completionCallbacksListener.onPreRollCompleted()
                                if (volumeState === MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishPreRollSlot()
                            }
                        } else {
                            adVideoPanelPresenter.pause()
                            completionCallbacksListener.onPreRollPaused()
                        }
                        completionCallbacksListener.onClickThrough(clickThroughUrl)
                    }

                    // Initial buffering of the creative goes straight to adEventsListener,
                    // whatever the player state.
                    override fun onInitBufferingStart() {
                        adEventsListener.onBuffering(true)
                    }

                    override fun onInitBufferingEnd() {
                        adEventsListener.onBuffering(false)
                    }
                })
        } else {
            completionCallbacksListener.onPreRollError()
            trackCreativeError(PREROLL, WrongAdPositionException("Wrong ad position"))
        }
    }

    /**
     * Rebuilds the mid-roll entries from the data source on every call. Under RESTRICTION the slot
     * finishes at once. A manager already marked started skips loading and shows the current
     * entry. A non-empty list first stores the main playback position, then starts the manager. An
     * empty list returns to STARTED and reports completion without finishMidRollSlot, so that
     * branch does no slot tracking and no reset.
     */
    override fun tryShowMidRollSlot(midRollInsertDuration: Double) {
        Loggi.d("ADVERT", "Try to show mid roll.")
        prepareMidRolls(playerDataSource.midRollUrls)
        if (getState() === VideoPlayer.State.RESTRICTION) {
            Loggi.d(
                "RESTRICTION_IS_ACTIVE",
                "Mid roll block is dropped."
            )
            finishMidRollSlot()
            return
        }
        if (mAdMidRollManager != null && mAdMidRollManager!!.isWasStarted) {
            showMidRoll(midRollInsertDuration)
            return
        }
        if (mAdMidRolls != null && mAdMidRolls?.isEmpty() == false) {
            // Records the current window and position before ads load; showMidRoll fills it in
            // only when it is still empty.
            playerDataSource.videoPlaybackPosition.setPlaybackPosition(
                currentWindowIndex,
                currentPlaybackPosition
            )
            mAdMidRollManager?.start(object : AdManagerListener {
                override fun onAdLoaded(ad: Ad) {
                    if (ad.info is VideoAdInfo) {
                        if (ad.placementType == PLACEMENT_TYPE_MID_ROLL) {
                            mAdVideoPanel.show()
                            mAdVideoPanel.showLoading()
                            showMidRoll(midRollInsertDuration)
                        }
                    } else if (ad.info is NoBanner) {
                        Loggi.w(ad.placementType.toString() + " ad is nobanner")
                        nextMidRollIfNeed()
                    }
                }

                override fun onAdError(ad: Ad, t: Throwable) {
                    trackCreativeError(MIDROLL, t)
                    nextMidRollIfNeed()
                }
            }, object : AdRequestListener {
                override fun onVastRequested() {
                    trackCreativeRequest(MIDROLL)
                }
            })
            mAdMidRollManagerWasStarted = true
        } else {
            mVideoPlayer.setState(VideoPlayer.State.STARTED)
            completionCallbacksListener.onMidRollCompleted()
            if (volumeState === MUTED) {
                setVolumeEnabled(true)
            }
        }
    }

    /**
     * Plays the entry at mMidRollPosition only if it fits in the remaining insert budget. The
     * budget is the inherited midRollInsertDuration, where -1.0 means unset: the first creative of
     * a slot copies in the parameter, and each completed or skipped creative subtracts its played
     * time. An ad longer than the remaining budget ends the whole slot.
     */
    private fun showMidRoll(midRollInsertDuration: Double) {
        Loggi.d("LegacyValvoroTVPlayer", "show mid-roll:$mMidRollPosition")
        if (mAdMidRolls != null && mMidRollPosition < mAdMidRolls!!.size) {
            val currentAd = mAdMidRolls?.get(mMidRollPosition)
            if (!isAdValid(currentAd, mMidRollPosition, PLACEMENT_TYPE_MID_ROLL)) {
                nextMidRollIfNeed()
                return
            }
            val videoPlaybackPosition = playerDataSource.videoPlaybackPosition
            if (videoPlaybackPosition.isEmpty) {
                videoPlaybackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
            }
            // Example: with the field at -1.0 and a parameter of 30000.0, the budget becomes
            // 30000.0. A creative whose last updateTime was 12000 leaves 18000.0, so the next one
            // needs videoDuration ≤ 18000.0. Only finishMidRollSlot sets the budget back to -1.0.
            if (this@LegacyValvoroTVPlayer.midRollInsertDuration == -1.0) {
                this@LegacyValvoroTVPlayer.midRollInsertDuration = midRollInsertDuration
            }
            val videoAdInfo = currentAd!!.info as VideoAdInfo
            // The else branch finishes the slot, so entries after a too-long ad are not tried.
            if (videoAdInfo.videoDuration <= this@LegacyValvoroTVPlayer.midRollInsertDuration) {
                adVideoPanelPresenter =
                    AdVideoPanelPresenter(ValvoroSDK.getInstance()!!, mAdVideoPanel, mVideoPlayer)
                ifNeedTrackMainContentEnd()
                adVideoPanelPresenter.start(
                    ValvoroSDK.getInstance()!!, currentAd, playerDataSource.drmInfo,
                    object : AdCallbacksListener {
                        override fun onStart() {
                            ifNeedTrackMainContentEnd()
                            trackCreativeStart(MIDROLL)

                            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) stopHeartbeatTns()

                            if (isPlayerHidden) {
                                adVideoPanelPresenter?.pause()
                            }
                            // The played time restarts at 0 for each creative. updateTime then
                            // keeps it at the last reported value, which onCompletion and
                            // onSkipClicked subtract from the budget.
                            mMidRollPlayedTime = 0
                            mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                            completionCallbacksListener.onMidRollStarted(videoAdInfo.id)
                            // The main video panel is hidden while the ad panel shows;
                            // finishMidRollSlot brings the main video back.
                            mVideoPanel.gone()
                            mAdVideoPanel.show()
                            mAdVideoPanel.showAdvertLabel(
                                if (mAdMidRolls != null) mAdMidRolls!!.size else 0,
                                mMidRollPosition
                            )
                            mAdVideoPanel.hideLoading()
                        }

                        override fun updateTime(currentMillis: Int, fullTime: Int) {
                            mMidRollPlayedTime = currentMillis.toLong()
                            adEventsListener.heartbeat(currentMillis / 1000)
                        }

                        override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
                        override fun updateBufferingInfo(percent: Int) {}
                        override fun onPlayClick() {
                            setTrackerOnResume()
                        }

                        override fun onPauseClick() {
                            setTrackerOnBackground()
                        }

                        override fun onQualityClick() {}
                        override fun showQualityControl(qualities: List<Quality>) {}
                        override fun onStopClick() {}
                        override fun onTimeLineChanged(newPosition: Long) {}
                        override fun onSeek(currentMillis: Int) {}
                        override fun updateMuteState(mute: Boolean) {}
                        override fun onMute(mute: Boolean) {
                            Loggi.d("LegacyValvoroTVPlayer", "mute mid-roll=$mute")
                            setVolumeEnabled(!mute)
                        }

                        override fun onPauseAfterStart() {}
                        override fun onCompletion() {
                            Loggi.w(
                                "LegacyValvoroTVPlayer",
                                "ADVERT COMPLETE:$mMidRollPosition"
                            )
                            // The budget is reduced by the time actually played before the
                            // position moves.
                            this@LegacyValvoroTVPlayer.midRollInsertDuration -= mMidRollPlayedTime.toDouble()
                            mMidRollPosition++
                            trackCreativeEnd(MIDROLL)
                            if (mMidRollPosition >= if (mAdMidRolls != null) mAdMidRolls!!.size else 0) {
                                completionCallbacksListener.onMidRollCompleted()
                                if (volumeState === MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishMidRollSlot()
                            }
                        }

                        override fun onSkipClicked() {
                            trackCreativeSkip(MIDROLL)
                            Loggi.w(
                                "LegacyValvoroTVPlayer",
                                "ADVERT SKIPPED:$mMidRollPosition"
                            )
                            this@LegacyValvoroTVPlayer.midRollInsertDuration -= mMidRollPlayedTime.toDouble()
                            mMidRollPosition++
                            if (mMidRollPosition >= if (mAdMidRolls != null) mAdMidRolls!!.size else 0) {
                                completionCallbacksListener.onMidRollCompleted()
                                if (volumeState === MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishMidRollSlot()
                            }
                        }

                        // Reports onMidRollError for each failed creative, and on the last entry
                        // also onMidRollCompleted before finishing the slot. Played time is not
                        // subtracted from the budget on this path.
                        override fun onError(ex: Exception) {
                            mMidRollPosition++
                            trackCreativeError(MIDROLL, ex)
                            mAdVideoPanel.hideLoading()
                            completionCallbacksListener.onMidRollError()
                            Loggi.e("LegacyValvoroTVPlayer", "ADVERT ERROR:" + ex.message)
                            if (mMidRollPosition >= if (mAdMidRolls != null) mAdMidRolls!!.size else 0) {
                                completionCallbacksListener.onMidRollCompleted()
                                finishMidRollSlot()
                            }
                        }

                        override fun onPreviousClick() {}
                        override fun onNextClick() {}

                        // Same split as the pre-roll click-through: YES advances and may end the
                        // slot, while other values pause the ad. The URL is reported in both
                        // branches. No played time is subtracted here.
                        override fun onClickThrough(clickThroughUrl: String, closeAct: AdCloseEnum) {
                            trackAdvertClick(MIDROLL)
                            if (closeAct === AdCloseEnum.YES) {
                                mMidRollPosition++
                                if (mMidRollPosition >= if (mAdMidRolls != null) mAdMidRolls!!.size else 0) {
                                    adVideoPanelPresenter.stop()
                                    completionCallbacksListener.onMidRollCompleted()
                                    if (volumeState === MUTED) {
                                        setVolumeEnabled(true)
                                    }
                                    finishMidRollSlot()
                                }
                                completionCallbacksListener.onClickThrough(clickThroughUrl)
                            } else {
                                adVideoPanelPresenter.pause()
                                completionCallbacksListener.onMidRollPaused()
                                completionCallbacksListener.onClickThrough(clickThroughUrl)
                            }
                        }

                        override fun onInitBufferingStart() {
                            adEventsListener.onBuffering(true)
                        }

                        override fun onInitBufferingEnd() {
                            adEventsListener.onBuffering(false)
                        }
                    })
            } else {
                finishMidRollSlot()
            }
        } else {
            // Reached when the list is null or the position is past its end; it reports an error
            // but leaves the slot state, position and budget as they are.
            Loggi.d("LegacyValvoroTVPlayer", "mAdMidRoll is empty on p$mMidRollPosition")
            trackCreativeError(MIDROLL, WrongAdPositionException("Wrong ad position"))
            completionCallbacksListener.onMidRollError()
        }
    }

    /**
     * Same stepping as nextPreRollIfNeed. Example with two entries: from 0 the step gives 1 < 2
     * and loads the next ad; from 1 it gives 2, so completion is reported, muted volume is
     * restored and the slot finishes. A false isAdsAllowed ends the slot early.
     */
    private fun nextMidRollIfNeed() {
        mAdVideoPanel.hideLoading()
        mMidRollPosition++
        if (mMidRollPosition < (if (mAdMidRolls != null) mAdMidRolls!!.size else 0) && isAdsAllowed) {
            if (mAdMidRollManager != null) {
                mAdMidRollManager?.loadNextAd()
            }
        } else {
            completionCallbacksListener.onMidRollCompleted()
            if (volumeState === MUTED) {
                setVolumeEnabled(true)
            }
            finishMidRollSlot()
        }
    }

    /**
     * Tracks the slot and hides the ad panel. It brings the main video back only when the state is
     * ADVERT, ERROR or NULL. It then resets the position to 0 and the budget to -1.0 so the next
     * slot starts fresh, and sets STARTED last.
     */
    private fun finishMidRollSlot() {
        trackAdSlotComplete(MIDROLL)
        mAdVideoPanel.gone()
        if (state === VideoPlayer.State.ADVERT || state === VideoPlayer.State.ERROR || state === VideoPlayer.State.NULL) {
            showMainVideo(true, true)
        }
        mMidRollPosition = 0
        midRollInsertDuration = -1.0
        mVideoPlayer.setState(VideoPlayer.State.STARTED)
    }

    /**
     * Rebuilds the pause-roll entries and disables the main video panel before any check. The
     * panel is enabled again in the no-entries branch, when nextPauseRollIfNeed runs out of
     * entries, and in the ad's onStart. The restriction branch finishes the slot with autoPlayback
     * true.
     */
    override fun tryShowPauseRollSlot() {
        Loggi.d("ADVERT", "Try to show pause roll.")
        preparePauseRolls(playerDataSource.pauseRollUrls)
        mVideoPanel.disable()
        if (getState() === VideoPlayer.State.RESTRICTION) {
            Loggi.d(
                "RESTRICTION_IS_ACTIVE",
                "Pause roll block is dropped."
            )
            finishPauseRollSlot(true)
            return
        }
        // A manager already marked started skips loading and shows the entry at the current
        // position.
        if (mAdPauseRollManager != null && mAdPauseRollManager!!.isWasStarted) {
            showPauseRoll()
            return
        }
        if (mAdPauseRolls != null && mAdPauseRolls?.size != 0) {
            mAdPauseRollManager?.start(object : AdManagerListener {
                override fun onAdLoaded(ad: Ad) {
                    if (ad.info is VideoAdInfo) {
                        if (ad.placementType == PLACEMENT_TYPE_PAUSE_ROLL) {
                            mAdVideoPanel.show()
                            mAdVideoPanel.showLoading()
                            showPauseRoll()
                        }
                    } else if (ad.info is NoBanner) {
                        Loggi.w(ad.placementType.toString() + " ad is nobanner")
                        nextPauseRollIfNeed()
                    }
                }

                override fun onAdError(ad: Ad, t: Throwable) {
                    trackCreativeError(PAUSEROLL, t)
                    nextPauseRollIfNeed()
                }
            }, object : AdRequestListener {
                override fun onVastRequested() {
                    trackCreativeRequest(PAUSEROLL)
                }
            })
            mAdPauseRollManagerWasStarted = true
        } else {
            mVideoPanel.enable()
            mVideoPlayer.setState(VideoPlayer.State.STARTED)
            completionCallbacksListener.onPauseRollCompleted()
            if (volumeState === MUTED) {
                setVolumeEnabled(true)
            }
        }
    }

    /**
     * Same stepping as the other placements. The list is read with !! here, so it must be
     * non-null; that holds when the manager was started from a non-empty list. When entries run
     * out, completion is reported before finishPauseRollSlot.
     */
    private fun nextPauseRollIfNeed() {
        mAdVideoPanel.hideLoading()
        mPauseRollPosition++
        if (mPauseRollPosition < mAdPauseRolls!!.size && isAdsAllowed) {
            if (mAdPauseRollManager != null) {
                mAdPauseRollManager?.loadNextAd()
            }
        } else {
            completionCallbacksListener.onPauseRollCompleted()
            mVideoPanel.enable()
            if (volumeState === MUTED) {
                setVolumeEnabled(true)
            }
            finishPauseRollSlot(true)
        }
    }

    /**
     * Works like showPreRoll, and also manages the stored main playback position. If none is
     * stored, the current one is saved. Completion, skip and closing click-through then pass the
     * ad's played time to subtractPosition on that stored position.
     */
    private fun showPauseRoll() {
        Loggi.d("LegacyValvoroTVPlayer", "show pause-roll:$mPauseRollPosition")
        if (mAdPauseRolls != null && mPauseRollPosition < if (mAdPauseRolls != null) mAdPauseRolls!!.size else 0) {
            val currentAd = mAdPauseRolls?.get(mPauseRollPosition)
            if (!isAdValid(currentAd, mPauseRollPosition, PLACEMENT_TYPE_PAUSE_ROLL)) {
                nextPauseRollIfNeed()
                return
            }
            val videoAdInfo = currentAd!!.info as VideoAdInfo
            adVideoPanelPresenter =
                AdVideoPanelPresenter(ValvoroSDK.getInstance()!!, mAdVideoPanel, mVideoPlayer)
            // This local shadows the inherited currentPlaybackPosition, so the live position must
            // be read through this@LegacyValvoroTVPlayer; inside the callbacks below, the name
            // refers to this stored position object.
            val currentPlaybackPosition = playerDataSource.videoPlaybackPosition
            if (currentPlaybackPosition.isEmpty) {
                currentPlaybackPosition.setPlaybackPosition(
                    currentWindowIndex,
                    this@LegacyValvoroTVPlayer.currentPlaybackPosition
                )
                Log.d("PlaybackPosition", "default playback position $currentPlaybackPosition")
            }
            ifNeedTrackMainContentEnd()
            adVideoPanelPresenter.start(
                ValvoroSDK.getInstance()!!, currentAd, playerDataSource.drmInfo,
                object : AdCallbacksListener {
                    override fun onStart() {
                        trackCreativeStart(PAUSEROLL)
                        if (isPlayerHidden) {
                            adVideoPanelPresenter?.pause()
                        }
                        mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                        completionCallbacksListener.onPauseRollStarted(videoAdInfo.id)
                        mVideoPanel.enable()
                        mVideoPanel.gone()
                        mAdVideoPanel.show()
                        mAdVideoPanel.showAdvertLabel(
                            if (mAdPauseRolls != null) mAdPauseRolls!!.size else 0,
                            mPauseRollPosition
                        )
                        mAdVideoPanel.hideLoading()

                        if (!playerDataSource.isEnableTnsHeartbeatDuringAds) stopHeartbeatTns()
                    }

                    override fun updateTime(currentMillis: Int, fullTime: Int) {
                        // Keeps the last reported playback time of the creative, which the closing
                        // callbacks subtract from the stored position.
                        mPauseRollPlayedTime = currentMillis.toLong()
                        adEventsListener.heartbeat(currentMillis / 1000)
                    }

                    override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
                    override fun updateBufferingInfo(percent: Int) {}
                    override fun onPlayClick() {
                        setTrackerOnResume()
                    }

                    override fun onPauseClick() {
                        setTrackerOnBackground()
                    }

                    override fun onQualityClick() {}
                    override fun showQualityControl(qualities: List<Quality>) {}
                    override fun onStopClick() {}
                    override fun onTimeLineChanged(newPosition: Long) {}
                    override fun onSeek(currentMillis: Int) {}
                    override fun updateMuteState(mute: Boolean) {}
                    override fun onMute(mute: Boolean) {
                        Loggi.d(
                            "LegacyValvoroTVPlayer",
                            "mute pause-roll=$mute"
                        )
                        setVolumeEnabled(!mute)
                    }

                    override fun onPauseAfterStart() {}
                    override fun onCompletion() {
                        Loggi.w(
                            "LegacyValvoroTVPlayer",
                            "ADVERT COMPLETE:$mPauseRollPosition"
                        )
                        mPauseRollPosition++
                        currentPlaybackPosition.subtractPosition(mPauseRollPlayedTime)
                        mPauseRollPlayedTime = 0
                        Log.d(
                            "PlaybackPosition", "result playback position " +
                                    currentPlaybackPosition.toString()
                        )
                        trackCreativeEnd(PAUSEROLL)
                        if (mPauseRollPosition >= if (mAdPauseRolls != null) mAdPauseRolls!!.size else 0) {
                            completionCallbacksListener.onPauseRollCompleted()
                            if (volumeState === MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPauseRollSlot(true)
                        }
                    }

                    override fun onSkipClicked() {
                        trackCreativeSkip(PAUSEROLL)
                        Loggi.w(
                            "LegacyValvoroTVPlayer",
                            "ADVERT SKIPPED:$mPauseRollPosition"
                        )
                        mPauseRollPosition++
                        currentPlaybackPosition.subtractPosition(mPauseRollPlayedTime)
                        mPauseRollPlayedTime = 0
                        Log.d(
                            "PlaybackPosition", "result playback position " +
                                    currentPlaybackPosition.toString()
                        )
                        if (mPauseRollPosition >= if (mAdPauseRolls != null) mAdPauseRolls!!.size else 0) {
                            completionCallbacksListener.onPauseRollCompleted()
                            if (volumeState === MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPauseRollSlot(true)
                        }
                    }

                    override fun onError(ex: Exception) {
                        mPauseRollPosition++
                        trackCreativeError(PAUSEROLL, ex)
                        mAdVideoPanel.hideLoading()
                        Loggi.e(
                            "LegacyValvoroTVPlayer",
                            "ADVERT_ERROR:" + ex.message
                        )
                        if (mPauseRollPosition >= if (mAdPauseRolls != null) mAdPauseRolls!!.size else 0) {
                            completionCallbacksListener.onPauseRollError()
                            finishPauseRollSlot(true)
                        }
                    }

                    override fun onPreviousClick() {}
                    override fun onNextClick() {}

                    override fun onClickThrough(clickThroughUrl: String, closeAct: AdCloseEnum) {
                        trackAdvertClick(PAUSEROLL)
                        if (closeAct === AdCloseEnum.YES) {
                            currentPlaybackPosition.subtractPosition(mPauseRollPlayedTime)
                            mPauseRollPlayedTime = 0
                            mPauseRollPosition++
                            if (mPauseRollPosition >= if (mAdPauseRolls != null) mAdPauseRolls!!.size else 0) {
                                adVideoPanelPresenter.stop()
                                completionCallbacksListener.onPauseRollCompleted()
                                if (volumeState === MUTED) {
                                    setVolumeEnabled(true)
                                }
                                // After a closing click-through the main video is restored with
                                // autoPlayback false; the completion and skip paths pass true.
                                finishPauseRollSlot(false)
                            }
                            completionCallbacksListener.onClickThrough(clickThroughUrl)
                        } else {
                            adVideoPanelPresenter.pause()
                            completionCallbacksListener.onPauseRollPaused()
                            completionCallbacksListener.onClickThrough(clickThroughUrl)
                        }
                    }

                    override fun onInitBufferingStart() {
                        adEventsListener.onBuffering(true)
                    }

                    override fun onInitBufferingEnd() {
                        adEventsListener.onBuffering(false)
                    }
                })
        } else {
            completionCallbacksListener.onPauseRollError()
            trackCreativeError(PAUSEROLL, WrongAdPositionException("Wrong ad position"))
        }
    }

    /**
     * Tracks the slot, restores the main video with the given autoPlayback flag, resets the
     * position and sets STARTED. Unlike finishMidRollSlot, it calls showMainVideo whatever the
     * current state.
     */
    private fun finishPauseRollSlot(autoPlayback: Boolean) {
        trackAdSlotComplete(PAUSEROLL)
        showMainVideo(autoPlayback, true)
        mPauseRollPosition = 0
        mVideoPlayer.setState(VideoPlayer.State.STARTED)
    }

    /**
     * Rebuilds the post-roll entries on every call; there is no restriction check for this
     * placement. A loaded video ad is shown only if mMainVideoPlaybackCompleted is set, and
     * otherwise the load callback does nothing with it. An empty list returns to STARTED and
     * reports completion without slot tracking.
     */
    override fun tryShowPostRollSlot() {
        Loggi.d("ADVERT", "Try to show post roll.")
        preparePostRolls(playerDataSource.postRollUrls)
        if (postRollAdManager != null && postRollAdManager!!.isWasStarted) {
            showPostRoll()
            return
        }
        if (mAdPostRolls != null && mAdPostRolls?.size != 0) {
            postRollAdManager?.start(object : AdManagerListener {
                override fun onAdLoaded(ad: Ad) {
                    if (ad.info is VideoAdInfo) {
                        if (ad.placementType == PLACEMENT_TYPE_POST_ROLL) {
                            if (mMainVideoPlaybackCompleted) showPostRoll()
                        }
                    } else if (ad.info is NoBanner) {
                        Loggi.w(ad.placementType.toString() + " ad is nobanner")
                        nextPostRollIfNeed()
                    }
                }

                override fun onAdError(ad: Ad, t: Throwable) {
                    trackCreativeError(POSTROLL, t)
                    nextPostRollIfNeed()
                }
            }, object : AdRequestListener {
                override fun onVastRequested() {
                    trackCreativeRequest(POSTROLL)
                }
            })
            // This is the pre-roll flag; releaseAdManagers decides about stopping the post-roll
            // manager from the manager's own isWasStarted instead.
            mAdManagerWasStarted = true
        } else {
            mVideoPlayer.setState(VideoPlayer.State.STARTED)
            completionCallbacksListener.onPostRollCompleted()
            if (volumeState === MUTED) {
                setVolumeEnabled(true)
            }
        }
    }

    /**
     * Same stepping as the other placements. Example with one entry: from 0 the step gives 1, not
     * < 1, so completion is reported and the slot finishes.
     */
    private fun nextPostRollIfNeed() {
        mAdVideoPanel.hideLoading()
        mPostRollPosition++
        if (mPostRollPosition < (if (mAdPostRolls != null) mAdPostRolls!!.size else 0) && isAdsAllowed) {
            if (postRollAdManager != null) {
                postRollAdManager?.loadNextAd()
            }
        } else {
            completionCallbacksListener.onPostRollCompleted()
            if (volumeState === MUTED) {
                setVolumeEnabled(true)
            }
            finishPostRollSlot()
        }
    }

    /**
     * If mAdPostRollErrorLoading is set, it only reports an error. Otherwise it reads the entry
     * with get, so mPostRollPosition must lie inside the list. An entry that fails isAdValid
     * advances the position and asks for the next load directly, without the isAdsAllowed check or
     * the slot ending of nextPostRollIfNeed.
     */
    private fun showPostRoll() {
        Loggi.d("LegacyValvoroTVPlayer", "show post-roll")
        if (mAdPostRollErrorLoading) {
            completionCallbacksListener.onPostRollError()
        } else {
            val currentAd = mAdPostRolls?.get(mPostRollPosition)
            if (isAdValid(currentAd, mPostRollPosition, PLACEMENT_TYPE_POST_ROLL)) {
                adVideoPanelPresenter =
                    AdVideoPanelPresenter(ValvoroSDK.getInstance()!!, mAdVideoPanel, mVideoPlayer)
                ifNeedTrackMainContentEnd()
                adVideoPanelPresenter.start(
                    ValvoroSDK.getInstance()!!, currentAd,
                    playerDataSource.drmInfo, object : AdCallbacksListener {
                        // Sets ADVERT, reports the ad id and shows the label. This onStart does
                        // not hide the spinner or touch the heartbeat.
                        override fun onStart() {
                            trackCreativeStart(POSTROLL)
                            if (isPlayerHidden) {
                                adVideoPanelPresenter.pause()
                            }
                            val videoAdInfo = currentAd?.info as VideoAdInfo
                            mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                            completionCallbacksListener.onPostRollStarted(videoAdInfo.id)
                            mAdVideoPanel.show()
                            mAdVideoPanel.showAdvertLabel(if (mAdPostRolls != null) mAdPostRolls!!.size else 0, mPostRollPosition)
                        }

                        override fun updateTime(currentMillis: Int, fullTime: Int) {
                            adEventsListener.heartbeat(currentMillis / 1000)
                        }

                        override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
                        override fun updateBufferingInfo(percent: Int) {}
                        override fun onPlayClick() {
                            setTrackerOnResume()
                        }

                        override fun onPauseClick() {
                            setTrackerOnBackground()
                        }

                        override fun onQualityClick() {}
                        override fun showQualityControl(qualities: List<Quality>) {}
                        override fun onStopClick() {}
                        override fun onTimeLineChanged(newPosition: Long) {}
                        override fun onSeek(currentMillis: Int) {}
                        override fun updateMuteState(mute: Boolean) {
                            Loggi.d(
                                "LegacyValvoroTVPlayer",
                                "mute postroll=$mute"
                            )
                            setVolumeEnabled(!mute)
                        }

                        override fun onMute(mute: Boolean) {}
                        override fun onPauseAfterStart() {}
                        override fun onCompletion() {
                            Loggi.w(
                                "LegacyValvoroTVPlayer",
                                "ADVERT_COMPLETE:$mPostRollPosition"
                            )
                            mPostRollPosition++
                            trackCreativeEnd(POSTROLL)
                            if (mPostRollPosition >= if (mAdPostRolls != null) mAdPostRolls!!.size else 0) {
                                completionCallbacksListener.onPostRollCompleted()
                                if (volumeState === MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishPostRollSlot()
                            }
                        }

                        override fun onSkipClicked() {
                            trackCreativeSkip(POSTROLL)
                            Loggi.w(
                                "LegacyValvoroTVPlayer",
                                "ADVERT SKIPPED: $mPostRollPosition"
                            )
                            mPostRollPosition++
                            if (mPostRollPosition >= if (mAdPostRolls != null) mAdPostRolls!!.size else 0) {
                                completionCallbacksListener.onPostRollCompleted()
                                if (volumeState === MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishPostRollSlot()
                            }
                        }

                        // On the last entry the slot is finished before onPostRollError is
                        // reported. Volume is not restored on this path.
                        override fun onError(ex: Exception) {
                            mAdVideoPanel.hideLoading()
                            trackCreativeError(POSTROLL, ex)
                            Loggi.e(
                                "LegacyValvoroTVPlayer",
                                "ADVERT_ERROR: " + ex.message
                            )
                            mPostRollPosition++
                            if (mPostRollPosition >= if (mAdPostRolls != null) mAdPostRolls!!.size else 0) {
                                finishPostRollSlot()
                                completionCallbacksListener.onPostRollError()
                            }
                        }

                        override fun onPreviousClick() {}
                        override fun onNextClick() {}

                        // Same split as the other placements: YES advances and may end the slot,
                        // while other values pause the ad. The URL is reported in both branches.
                        override fun onClickThrough(clickThroughUrl: String, closeAct: AdCloseEnum) {
                            trackAdvertClick(POSTROLL)
                            if (closeAct === AdCloseEnum.YES) {
                                mPostRollPosition++
                                if (mPostRollPosition >= if (mAdPostRolls != null) mAdPostRolls!!.size else 0) {
                                    completionCallbacksListener.onPostRollCompleted()
                                    if (volumeState === MUTED) {
                                        setVolumeEnabled(true)
                                    }
                                    finishPostRollSlot()
                                }
                                completionCallbacksListener.onClickThrough(clickThroughUrl)
                            } else {
                                adVideoPanelPresenter.pause()
                                completionCallbacksListener.onPostRollPaused()
                                completionCallbacksListener.onClickThrough(clickThroughUrl)
                            }
                        }

                        override fun onInitBufferingStart() {
                            adEventsListener.onBuffering(true)
                        }

                        override fun onInitBufferingEnd() {
                            adEventsListener.onBuffering(false)
                        }
                    })
            } else {
                // With a released manager the safe call does nothing, so no further load is
                // requested.
                mPostRollPosition++
                postRollAdManager?.loadNextAd()
            }
        }
    }

    /**
     * Only tracks the slot and sets STARTED; panels and the main video are left untouched here.
     */
    private fun finishPostRollSlot() {
        trackAdSlotComplete(POSTROLL)
        mVideoPlayer.setState(VideoPlayer.State.STARTED)
    }

    companion object {
        /**
         * Log tag for isAdValid's messages.
         */
        private const val TAG = "LegacyValvoroTVPlayer"

        // Minimal gap between two counted buffering events on the current CDN, ms
        private const val BUFFERING_INCREMENT_INTERVAL = 15000L

        // Ad placement types passed to the ad module
        private const val PLACEMENT_TYPE_PRE_ROLL = 881
        private const val PLACEMENT_TYPE_POST_ROLL = 882
        private const val PLACEMENT_TYPE_PAUSE_ROLL = 883
        private const val PLACEMENT_TYPE_MID_ROLL = 884
    }

    /**
     * Runs three checks in order: a null entry, missing info, and info that is not VideoAdInfo.
     * Each failure logs the placement name and position and returns false. Only entries that pass
     * reach the VideoAdInfo casts in the show methods. An unknown placement type changes nothing
     * but the log label.
     */
    private fun isAdValid(currentAd: Ad?, position: Int, placementType: Int): Boolean {
        val placementName = when (placementType) {
            PLACEMENT_TYPE_PRE_ROLL -> "PreRoll"
            PLACEMENT_TYPE_POST_ROLL -> "PostRoll"
            PLACEMENT_TYPE_PAUSE_ROLL -> "PauseRoll"
            PLACEMENT_TYPE_MID_ROLL -> "MidRoll"
            else -> "Unknown"
        }

        if (currentAd == null) {
            Loggi.e(TAG, "$placementName is null in position: $position")
            return false
        }
        if (!currentAd.hasAdInfo()) {
            Loggi.e(TAG, "$placementName has empty info in position: $position")
            return false
        }
        if (currentAd.info !is VideoAdInfo) {
            Loggi.w(TAG, "$placementName info ad is not VideoAdInfo")
            return false
        }
        return true
    }
}
