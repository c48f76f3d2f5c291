/*
 * Live-stream control panel built on the base view. initialize binds the child views once
 * inflation finishes and routes button clicks to the current actions listener. Each state method
 * first runs the base behaviour, then sets the visibility of the progress bar, the play and pause
 * buttons, the seek panel and the title panel. The flags progressBarIsVisible,
 * programTitleIsVisible and notHideControls decide which of those views a state may show or hide.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class LiveStreamControlsView extends BaseVideoControlsView {


    private View controlPanel;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ProgressBar progressBar;
    private TextView programTitle;

    private ImageButton qualityButton;
    private Button subtitlesButton;

    private View programTitlePanel;
    /**
     * While false, hide() hides the controls; when true, hide() does nothing at all.
     */
    private boolean notHideControls = false;
    /**
     * Read only by showLoading and showSeekState.
     */
    private boolean progressBarIsVisible = true;
    /**
     * Decides whether the play and pause states show the title panel. showLoading and
     * showEmptyState hide that panel regardless.
     */
    private boolean programTitleIsVisible = true;

    public LiveStreamControlsView(Context context) {
        super(context);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void initialize() {
        // Runs the base setup first, for focus, clickability and touch slop, before binding
        // children.
        super.initialize();

        progressBar = findViewById(R.id.progress_bar);
        playButton = findViewById(R.id.play_button);
        pauseButton = findViewById(R.id.pause_button);

        qualityButton = findViewById(R.id.qualityButton);
        subtitlesButton = findViewById(R.id.subtitlesButton);

        controlPanel = findViewById(R.id.seek_bar_panel);
        programTitlePanel = findViewById(R.id.program_title_panel);
        programTitle = findViewById(R.id.program_title);
        // Uses the flag's value at inflate time. Later changes take effect on the next play or
        // pause state.
        if(!programTitleIsVisible) {
            programTitlePanel.setVisibility(GONE);
        }
        // The lambdas read actionsListener when clicked, so a listener set after initialize is
        // still used.
        playButton.setOnClickListener((v) -> actionsListener.onPlayClick());
        pauseButton.setOnClickListener((v) -> actionsListener.onPauseClick());
        qualityButton.setOnClickListener(view -> actionsListener.onQualityClick());
        subtitlesButton.setOnClickListener(view -> actionsListener.onSubtitlesClick());

        // Starts with every control hidden. Through super, this also shows the toolbar and sets
        // isVisible to true.
        showEmptyState();
    }

    public void setProgressBarVisibility(boolean visibile){
        progressBarIsVisible = visibile;
    }

    @Override
    public void showLoading() {
        super.showLoading();

        if(progressBarIsVisible) {
            progressBar.setVisibility(VISIBLE);
        }else {
            progressBar.setVisibility(GONE);
        }
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);

        // INVISIBLE keeps the seek panel's layout space during loading, whereas the title panel is
        // removed with GONE.
        controlPanel.setVisibility(View.INVISIBLE);
        programTitlePanel.setVisibility(GONE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();

        // Only the spinner is hidden. Play and pause stay hidden until a play or pause state is
        // shown.
        progressBar.setVisibility(GONE);
    }




    @Override
    public void showSeekState() {
        super.showSeekState();

        if(progressBarIsVisible) {
            progressBar.setVisibility(VISIBLE);
        }else {
            progressBar.setVisibility(GONE);
        }
        // The seek state leaves the seek panel and title panel as they were.
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();

        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);

        controlPanel.setVisibility(GONE);
        programTitlePanel.setVisibility(GONE);
        // Clears any subtitle label left from an earlier stream.
        subtitlesButton.setText("");
    }

    @Override
    public void showPlayState() {
        super.showPlayState();

        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);

        controlPanel.setVisibility(View.VISIBLE);
        if(programTitleIsVisible) {
            programTitlePanel.setVisibility(View.VISIBLE);
        }
        if (isTvPlayer) {
            // On TV, focus moves to the one visible button so the remote acts on it: pause here,
            // play in the pause state.
            pauseButton.requestFocus();
        }
    }

    @Override
    public void showPauseState() {
        super.showPauseState();

        progressBar.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);

        controlPanel.setVisibility(View.VISIBLE);
        if(programTitleIsVisible) {
            programTitlePanel.setVisibility(View.VISIBLE);
        }
        if (isTvPlayer) {
            playButton.requestFocus();
        }
    }

    @Override
    public void hide() {
        if(!notHideControls){
            super.hide();
            Loggi.d("LiveStreamControlsView","hide");

            // INVISIBLE rather than GONE keeps the layout stable, so showing the controls again
            // does not reflow the panel.
            progressBar.setVisibility(INVISIBLE);
            playButton.setVisibility(INVISIBLE);
            pauseButton.setVisibility(INVISIBLE);

            controlPanel.setVisibility(INVISIBLE);
            // Only a title panel that is allowed to show is touched, so a panel that is GONE stays
            // GONE.
            if(programTitleIsVisible) {
                programTitlePanel.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        Loggi.d("LiveStreamControlsView","disable");

        // setEnabled on the layout does not reach its children, so each control is disabled
        // individually.
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        controlPanel.setEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        Loggi.d("LiveStreamControlsView","enable");

        progressBar.setEnabled(true);
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        controlPanel.setEnabled(true);
    }

    @Override
    public void hasSubtitles(boolean has) {
        subtitlesButton.setVisibility(has ? VISIBLE : GONE);
    }

    @Override
    public void setSubtitle(Subtitle subtitle) {
        super.setSubtitle(subtitle);

        // Shows the label only for a non-null subtitle that reports itself valid; otherwise the
        // text is cleared.
        if(subtitle != null && subtitle.isValid()) {
            subtitlesButton.setText(subtitle.getLabel());
        }else {
            subtitlesButton.setText("");
        }
    }

    public void setProgramTitleIsVisible(boolean programTitleIsVisible) {
        this.programTitleIsVisible = programTitleIsVisible;
    }
    public void setProgramTitle(String title){
        // Requires initialize to have bound programTitle; before inflation finishes, the field is
        // null.
        programTitle.setText(title);
    }
}
