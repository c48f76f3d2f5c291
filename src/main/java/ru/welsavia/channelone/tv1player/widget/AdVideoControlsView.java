/*
 * Ad-playback overlay that finds its layout views in initialize and forwards skip, close, mute and
 * click-through taps to an AdVideoPanel.AdvertActions listener. The player drives it with show and
 * hide calls for each control and with setTimeInfo and setSkipTimeInfo, which update a
 * remaining-time label, a touch-blocked seek bar and a skip countdown label. Fields are only
 * assigned in initialize, so the non-null-checked show and hide methods depend on it having run.
 * The click-through button and the ad frame may be absent from the layout and are null-checked
 * everywhere.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.AdVideoPanel;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

public class AdVideoControlsView extends BaseVideoControlsView implements AdVideoPanel {

    /**
     * Receives every user action on the overlay. It stays null until setAdvertActionsListener is
     * called, and taps made before then are dropped.
     */
    private AdVideoPanel.AdvertActions advertActionsListener;
    private Button mSkipButton;
    private TextView mTimeText;
    private SeekBar mSeekBar;
    private ProgressBar mProgressBar;
    private TextView mSkipTimer;
    private TextView mClickThroughButton;
    private View mAdFrame;
    private ImageButton mCloseButton;
    private CheckBox volumeButton;

    public AdVideoControlsView(Context context) {
        super(context);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On TV, any key press first moves focus to the most prominent visible control so a remote
        // can reach it. Click-through is preferred, then skip, then close. The key is still passed
        // to the superclass afterwards.
        if (isTvPlayer){
            if (mClickThroughButton != null && mClickThroughButton.getVisibility() == VISIBLE){
                mClickThroughButton.requestFocus();
            }else if(mSkipButton.getVisibility() == VISIBLE){
                mSkipButton.requestFocus();
            }else if(mCloseButton.getVisibility() == VISIBLE){
                mCloseButton.requestFocus();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initialize() {
        super.initialize();

        mAdFrame = findViewById(R.id.ad_frame);
        // A tap anywhere on the ad frame reports onClickThrough(false), while the link button
        // reports true, so the listener can tell the two apart.
        mAdFrame.setOnClickListener(v -> {
            if (advertActionsListener != null) {
                advertActionsListener.onClickThrough(false);
            }
        });

        mCloseButton = findViewById(R.id.close_button);
        // Close and skip both report onSkipClick, so the listener cannot distinguish them.
        mCloseButton.setOnClickListener(v -> {
            if (advertActionsListener != null) {
                advertActionsListener.onSkipClick();
            }});

        mSkipButton = findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(v -> {
            if (advertActionsListener != null) {
                advertActionsListener.onSkipClick();
            }});

        mClickThroughButton = findViewById(R.id.click_through_button);
        // The click-through button is optional in the layout. Its default text comes from a string
        // resource and is underlined across its whole length so it looks like a link.
        if(mClickThroughButton!=null) {

            SpannableString spannable = new SpannableString(getContext().getString(R.string.video_click_through_button));
            spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);

            mClickThroughButton.setText(spannable);
            mClickThroughButton.setOnClickListener(v -> {
                if (advertActionsListener != null) {
                    advertActionsListener.onClickThrough(true);
                }
            });
        }

        mSeekBar = findViewById(R.id.seek_bar);
        mSeekBar.setPadding(0, 0, 0, 0);
        // progress is display-only, swallow touches
        mSeekBar.setOnTouchListener((v, event) -> true);

        mTimeText = findViewById(R.id.time_text);
        mProgressBar = findViewById(R.id.progress_bar);
        mSkipTimer = findViewById(R.id.skip_time_text);
        volumeButton = findViewById(R.id.mute_button);
        // The checkbox's new checked state is passed unchanged to onVolumeClick.
        volumeButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (advertActionsListener != null) {
                advertActionsListener.onVolumeClick(isChecked);
            }
        });

    }

    @Override
    public void showSkipButton() {
        mSkipButton.setVisibility(VISIBLE);
    }

    @Override
    public void showAdvertLinkFrame() {
        if(mAdFrame!=null) {
            mAdFrame.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideSkipButton() {
        mSkipButton.setVisibility(GONE);
    }

    @Override
    public void hideAdvertLinkFrame() {
        if(mAdFrame!=null) {
            mAdFrame.setVisibility(GONE);
        }
    }

    @Override
    public void showSkipText() {
        mSkipTimer.setVisibility(VISIBLE);
    }

    @Override
    public void hideSkipText() {
        mSkipTimer.setVisibility(GONE);
    }

    @Override
    public void showCloseButton() {
        mCloseButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        mCloseButton.setVisibility(GONE);
    }

    @Override
    public void showVolumeButton() {
        volumeButton.setVisibility(GONE);
    }

    @Override
    public void hideVolumeButton() {
        volumeButton.setVisibility(GONE);
    }

    @Override
    public void showMuteState(boolean isMuted) {
    }

    @Override
    public void setAdvertActionsListener(AdVideoPanel.AdvertActions listener) {
        advertActionsListener = listener;
    }

    @Override
    public void showAdvertLinkButton(String text, boolean clickable) {
        // Replaces the link text with the given text, underlined end to end, so text must be
        // non-null. Passing clickable as false shows the link disabled, so taps on it do not fire
        // onClickThrough.
        if (mClickThroughButton != null) {

            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new UnderlineSpan(), 0, text.length(), 0);

            mClickThroughButton.setText(spannable);
            mClickThroughButton.setVisibility(VISIBLE);

            mClickThroughButton.setEnabled(clickable);
        }

    }

    @Override
    public void hideAdvertLinkButton() {
        // Also hides the ad frame, so frame taps stop reaching the listener once the link is
        // hidden.
        if (mClickThroughButton != null) {
            mClickThroughButton.setVisibility(GONE);
        }
        if (mAdFrame != null) {
            mAdFrame.setVisibility(GONE);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        // The empty state hides the seek bar and every ad control, including the link and frame.
        // showPlayState restores only the seek bar, so the other controls need their own show
        // calls.
        mSeekBar.setVisibility(GONE);
        hideSkipButton();
        hideSkipText();
        hideVolumeButton();
        hideCloseButton();
        hideAdvertLinkButton();
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        mSeekBar.setVisibility(VISIBLE);
    }

    @Override
    public void setTimeInfo(int duration, int position) {
        super.setTimeInfo(duration, position);
        // The label shows time remaining rather than time elapsed: duration 30000 at position
        // 12000 formats 18000. The seek bar's max is the duration, so the bar's fill is the
        // position's share of the whole ad.
        mTimeText.setText(TimeUtils.getFormattedTime(duration - position));
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
    }

    @Override
    public void setSkipTimeInfo(int duration, int position) {
        super.setSkipTimeInfo(duration, position);
        // Fills the video_skip_label format with the remaining skip countdown. For example,
        // duration 5 at position 2 formats 3.
        mSkipTimer.setText(String.format(getContext().getString(R.string.video_skip_label), TimeUtils.getFormattedTime(duration - position)));
    }

}
