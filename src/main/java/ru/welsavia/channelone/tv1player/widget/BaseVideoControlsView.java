/*
 * Base player control panel that implements VideoPanel with no-op media hooks for subclasses to
 * override. It reports user interaction to a VideoPanel.Actions listener. On touch devices this
 * comes from raw touch events, with click detection based on the system touch slop. On TV it comes
 * from key events. The state methods record the panel as visible and show the toolbar through a
 * ValvoroPlayerToolbarListener, while hide() reverses both. Null listeners are replaced with empty
 * ones, so the fields are never null.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.util.Loggi;

class BaseVideoControlsView extends RelativeLayout implements VideoPanel {

    /**
     * Never null: the setter and release() replace null with emptyActionsListener, so callers need
     * no null check.
     */
    protected VideoPanel.Actions actionsListener = emptyActionsListener;
    /**
     * The setter substitutes emptyVitirnaToolbarListener for null.
     */
    protected ValvoroPlayerToolbarListener valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;
    private float touchSlop;
    private float downX;
    private float downY;
    /**
     * Stays true from ACTION_DOWN until a move exceeds touchSlop, and is passed to
     * onStopInteractionWithPanel on UP or CANCEL.
     */
    private boolean isClick;
    /**
     * Set by the show*State methods and cleared by hide(). show(), gone() and release() change
     * only the view's visibility, not this flag.
     */
    private boolean isVisible = false;

    protected boolean isTvPlayer = false;

    public BaseVideoControlsView(Context context) {
        super(context);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    /**
     * Runs from onFinishInflate, so isTvPlayer is read at that moment. Setting it later does not
     * undo the focus and click setup made here.
     */
    protected void initialize() {
        if (!isTvPlayer) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
        }

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Scaled to screen density, in pixels, to match the raw coordinates it is compared with.
        touchSlop = configuration.getScaledTouchSlop();
    }

    protected void processTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            downX = ev.getRawX();
            downY = ev.getRawY();

            actionsListener.onStartInteractionWithPanel();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: with touchSlop 16, a press at (100,100) and a move to (110,120) gives
            // max(10,20) = 20, which is at least 16, so the gesture stops being a click. Moving
            // back later does not restore it.
            if (calculateMaxDistance(ev) >= touchSlop) {
                isClick = false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // CANCEL is handled like UP, so every reported start gets a matching stop even when
            // the gesture is taken away.
            actionsListener.onStopInteractionWithPanel(isClick);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isTvPlayer) {
            // On TV, every key event, both down and up, reports continued interaction before
            // normal dispatch.
            actionsListener.onContinueInteractionWithPanel();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isTvPlayer) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // On TV, a key press reports a start followed at once by a stop with isClick
                // false, so it never counts as a click.
                actionsListener.onStartInteractionWithPanel();
            }
            actionsListener.onStopInteractionWithPanel(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    private float calculateMaxDistance(MotionEvent ev) {
        return Math.max(Math.abs(downX - ev.getRawX()), Math.abs(downY - ev.getRawY()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch tracking happens only off TV. The event still goes to super so that child views
        // receive it.
        if (!isTvPlayer)
            processTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showSeekState() {
        isVisible = true;
        // Each show*State shares this step: it marks the panel visible and asks the toolbar to
        // show.
        if(valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showEmptyState() {
        isVisible = true;
        if(valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showPlayState() {
        Loggi.d("ddd","showPlayState " + this.getClass().getSimpleName());
        isVisible = true;
        if(valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showPauseState() {
        isVisible = true;
        if(valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showStopState() {
        isVisible = true;
        if(valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showMuteState(boolean mute) {

    }

    @Override
    public void gone() {
        setVisibility(GONE);
    }

    @Override
    public void release() {
        // Detaches the actions listener and hides the view, but keeps the toolbar listener.
        setVisibility(GONE);
        actionsListener = emptyActionsListener;
    }

    @Override
    public void hide() {
        isVisible = false;
        if(valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.hide();
        }
    }

    @Override
    public void show() {
        // Affects only view visibility; isVisible and the toolbar stay as they were.
        setVisibility(VISIBLE);
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setTimeInfo(int duration, int currentPosition) {
    }

    @Override
    public void setBufferInfo(int bufferedPercent) {

    }

    @Override
    public boolean isVisible() {
        // Reports the flag kept by the state methods and hide(), not the view's actual visibility.
        return isVisible;
    }

    @Override
    public void setActionsListener(VideoPanel.Actions actionsListener) {
        if (actionsListener != null)
            this.actionsListener = actionsListener;
        else
            this.actionsListener = emptyActionsListener;
    }

    @Override
    public void isTvPlayer(boolean isTvPlayer) {
        this.isTvPlayer = isTvPlayer;
    }

    @Override
    public void setToolbarControl(ValvoroPlayerToolbarListener valvoroPlayerToolbarListener) {
        if(valvoroPlayerToolbarListener != null)
            this.valvoroPlayerToolbarListener = valvoroPlayerToolbarListener;
        else
            this.valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;
    }

    @Override
    public void hasSubtitles(boolean has) {

    }

    @Override
    public void setSubtitle(Subtitle subtitle) {

    }

    @Override
    public void hidePreviousButton() {

    }

    @Override
    public void showPreviousButton() {

    }

    @Override
    public void hideNextButton() {

    }

    @Override
    public void showNextButton() {

    }
}
