/*
 * Plays live TV: a video SurfaceView sits under a leanback RowsSupportFragment overlay that holds
 * one controls row of actions and one horizontal row of channel cards. Key and touch events on the
 * overlay grid go through handleInputEvent, which switches channels, restarts an auto-hide timer
 * kept by a weakly referencing handler, or passes seek and play requests to protected hooks that
 * have empty bodies here. Shared state (the watched and the focused channel and program,
 * playbackMode and errorInfo) is refreshed from ProgramCache and LiteProgramCache on the minute
 * tick and on custom broadcasts, then pushed to the overlay through updateControls and the details
 * presenter. The Fragment lifecycle order matters: onCreate builds the listeners, animators and
 * presenters, onCreateView wires them to the views, and onViewCreated decides whether the view
 * counts as ready.
 */
package ua.lormelor.androidtv.playback;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.tv.cards.ChannelCardPresenter;
import app.tv.controls.ActionOnAirControl;
import app.tv.controls.ChannelProgramAction;
import app.tv.controls.FastForwardAction;
import app.tv.controls.PlayPauseAction;
import app.tv.controls.RewindAction;
import app.tv.controls.ScaleAction;
import app.tv.controls.SettingsAction;
import app.tv.controls.SkipNextAction;
import app.tv.controls.SkipPreviousAction;
import app.data.ChannelProvider;
import app.data.LiteProgramCache;
import app.data.ProgramCache;
import app.data.SessionStore;
import app.dialogs.EpgDialog;
import app.dialogs.MessageDialog;
import app.dialogs.VideoSettingsDialog;
import epg.ProgramGuideAction;
import logging.Logger;
import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.DescriptionPresenter;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.Program;
import utils.DescriptionHelper;

/**
 * Player work such as play/pause, seeking and binding the surface happens in overrides of the
 * empty protected on... hooks. This class shows state, routes input and keeps the overlay in step
 * with playbackMode.
 */
public class ChannelsPlaybackFragment extends Fragment {

    /**
     * FIT shows the whole picture inside the view, FILL covers the view and lets the longer side
     * run past it, and STRETCH ignores the aspect ratio. toggleScaleMode cycles FIT, STRETCH, FILL
     * and back to FIT. The ordinal is saved per channel, so reordering these constants changes
     * what saved choices mean.
     */
    public enum ScaleMode { FIT, FILL, STRETCH }
    /**
     * isLive treats both AIR and TIMESHIFT as live. In this class switchToAir sets AIR and
     * switchToArchive sets ARCHIVE. TIMESHIFT is not assigned here, but updateProgressPosition and
     * updateControls have branches for it.
     */
    public enum PlaybackMode { AIR, TIMESHIFT, ARCHIVE }

    /**
     * Message code of the auto-hide message. postHideMessage queues it and cancelHideMessage
     * removes it, so both must use this same value.
     */
    private static int hideMessageWhat = 1;

    private Channel currentChannel; // channel that is being watched
    private Program currentProgram; // program that is being watched

    private Program selectedProgram; // program currently selected in controller
    /**
     * Filled by refreshSelectedChannelProgram. For another channel it is that channel's upcoming
     * program; for the watched channel it is first looked up as the program after currentProgram,
     * then as the upcoming one.
     */
    private Program nextSelectedProgram; // program after the selected one
    private Channel selectedChannel; // channel we are currently seeing in the list
    /**
     * Non-null while an error is shown. It holds back the auto-hide timer, the progress spinner
     * and updateControls, and it makes the controls row show only the error button. Change it
     * through setErrorInfo so the row is swapped as well.
     */
    ErrorInfo errorInfo;

    /**
     * Milliseconds before the overlay hides by itself. onCreate sets 4000, and postHideMessage
     * raises it to 10000 once it has been used.
     */
    int hideDelay;

    /**
     * Current alpha of the background drawable. It is kept here so applyBackgroundColor can apply
     * it again after it creates a new drawable.
     */
    int backgroundAlpha;
    int backgroundColor;
    /**
     * Pixels by which the controls and the other rows slide while fading. At animated value 0 they
     * sit fadeTranslateY lower than normal, and at 1 they are in place.
     */
    int fadeTranslateY;

    /**
     * Built in the constructor with curvature 100 and offset 0. Ease-out is used for fading in and
     * its mirror, ease-in, for fading out.
     */
    private TimeInterpolator fadeInInterpolator;
    private TimeInterpolator fadeOutInterpolator;

    /**
     * Three in/out pairs are built in onCreate. toggleFadePair drives each pair, so a new fade
     * reverses an opposite fade that is still running instead of jumping.
     */
    ValueAnimator bgFadeInAnimator;
    ValueAnimator bgFadeOutAnimator;
    ValueAnimator controlsFadeInAnimator;
    ValueAnimator controlsFadeOutAnimator;
    ValueAnimator rowsFadeInAnimator;
    ValueAnimator rowsFadeOutAnimator;

    /**
     * Set to true only in onViewCreated, when a current channel and a channel list already exist,
     * and cleared in onDestroy. Until it is true, updateControls, updateRadioIcon, channel focus
     * handling and showChannelDetails do nothing.
     */
    boolean viewReady = false;

    /**
     * Whether the overlay is shown. showControlsOverlay flips it before it starts the fades, and
     * handleInputEvent reads it to turn keys into shortcuts while the overlay is hidden.
     */
    boolean controlsVisible = true;
    /**
     * When true, handleInputEvent lets every event through, the hide path skips the control fades,
     * and the end of the controls fade-out does not reset the presenter. Nothing in this class
     * sets it to true.
     */
    boolean keepOverlay = false;
    /**
     * Last value given to setConnectionQuality. A repeated value returns early, so the adapter is
     * not notified again.
     */
    boolean connectionQualityState = true;

    /**
     * Built once by prepareRows with two rows: position 0 is the PlaybackControlsRow and position
     * 1 is the channel ListRow. Input handling treats selected row 0 as the controls and row 1 as
     * the channels.
     */
    androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;
    /**
     * Cards of the channel row. updateChannelRow fills it from channels.
     */
    androidx.leanback.widget.ArrayObjectAdapter channelListAdapter;
    ChannelDetailsPresenter detailsPresenter;
    ControlsRowPresenter controlsPresenter;
    ClassPresenterSelector presenterSelector;

    View rootView;
    @BindView(R.id.surface_view) SurfaceView mVideoSurfaceView;
    /**
     * Looked up in the child FragmentManager in onCreateView and created there only when none
     * exists.
     */
    androidx.leanback.app.RowsSupportFragment playbackControlsFragment; // controls overlay fragment
    @BindView(R.id.shutter) View mShutterView;  // “black screen” before video loads
    @BindView(R.id.playback_fragment_background) View mBackgroundView; // dimmed background

    // UI elements inside controller overlay:
    @BindView(R.id.clock) TextView mClock;  // clock
    @BindView(R.id.channel_icon) ImageView channelIcon;  // channel icon
    @BindView(R.id.current_program_title) TextView currentProgramTitle;   // current program title
    @BindView(R.id.next_program_title) TextView nextProgramTitle;  // next program title
    @BindView(R.id.progress) ProgressBar mProgressView;
    /**
     * Grid of the channel row. ChannelGridPresenter captures it when it creates the row's view
     * holder, so it stays null until the channel row is first laid out.
     */
    HorizontalGridView channelGrid;
    @BindView(R.id.air_program) ImageView airProgram; // air program icon
    @BindView(R.id.info_container) LinearLayout infoContainer;  // container with channel info
    @BindView(R.id.image_radio) ImageView imageRadio; // radio icon

    // player events listener
    PlayerListener playerEventListener;

    /**
     * While true, updateProgressPosition leaves the bar where the user put it. The live position
     * is not recomputed, reaching the end of an archive program does nothing, and position
     * animations stop writing.
     */
    public boolean userSeeking = false;
    long lastSeekTime = 0;
    boolean rewindLocked = false; // seeking forward is not offered in the current mode
    public PlaybackMode playbackMode = PlaybackMode.AIR;
    /**
     * Replaced on every large position jump in updateProgressPosition. The previous animator is
     * cancelled first, so two animations never write the position at the same time.
     */
    ValueAnimator positionAnimator = ValueAnimator.ofInt();
    /**
     * Wall-clock start for TIMESHIFT: updateProgressPosition reads player positions as offsets
     * from this date.
     */
    Date playbackStartDate = new Date();
    RewindAction rewindAction; // rewind (back) action
    FastForwardAction fastForwardAction; // fast forward (forward) action
    SkipNextAction timeshiftAction; // skip to next program (timeshift) action
    SkipPreviousAction archiveAction; // returns to previous (archive) program
    PlayPauseAction playPauseAction; // pause/play action
    ActionOnAirControl connectionQualityAction;
    ChannelProgramAction liveAction; // show program/channel live TV
    /**
     * Exists only after buildControlsAdapter ran with a logged-in user and a current channel.
     * Index 0 shows the channel as favourite and index 1 as not favourite.
     */
    FavoriteAction favoriteAction;
    SettingsAction videoSettingsAction;
    ScaleAction zoomAction;
    PlaybackControlsRow controlsRow;
    /**
     * Last size reported by the player. Both at 0 means no size has arrived yet, and
     * applyVideoLayout then does nothing.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    boolean pendingRefresh = false;
    /**
     * openVideoSettings shows the dialog only when this, trackSelectionDialog and an enabled
     * settings action are all present.
     */
    DefaultTrackSelector mTrackSelector;
    VideoSettingsDialog trackSelectionDialog;
    /**
     * The 1000 ms throttle is shared: setChannel and both channel selectors compare against this
     * value, so a second switch within a second is dropped.
     */
    private long lastChannelSwitch = 0; // verifies last time channel switch was made
    /**
     * Card order of the channel row. Its positions map one to one to channelGrid positions for
     * wrapping and for finding the watched channel.
     */
    private ArrayList<Channel> channels; // currently watched channel category
    private androidx.leanback.widget.Action selectedItem; // selected control or timeshift button
    private ChannelCategory currentCategory; // currently watched category

    /**
     * Applied by applyVideoLayout. It is reloaded from preferences each time the player becomes
     * ready.
     */
    private ScaleMode scaleMode = ScaleMode.FIT;
    private FirebaseAnalytics analytics;

    /**
     * Method references are bound once so the same listener objects are registered. Both
     * interceptors go to handleInputEvent, where touch events keep key code 0 and fall through
     * unhandled.
     */
    private final androidx.leanback.widget.BaseOnItemViewSelectedListener selectionListener = this::onItemSelected;
    /**
     * Holds the fragment through a WeakReference, so a delayed hide message still in the queue
     * does not keep a destroyed fragment reachable.
     */
    private final Handler messageHandler = new ChannelsPlaybackFragment.WeakMessageHandler(new WeakReference<>(this));
    private final androidx.leanback.widget.BaseGridView.OnTouchInterceptListener touchInterceptor = this::handleInputEvent;
    private final androidx.leanback.widget.BaseGridView.OnKeyInterceptListener keyInterceptor = this::handleInputEvent;

    /**
     * Posts and cancels programRefreshTask. The overlay hide timer uses messageHandler instead.
     */
    private Handler hideHandler = new Handler();

    /*==============================================================================================
    ===============================================INIT=============================================
    ==============================================================================================*/

    public ChannelsPlaybackFragment() {
        // define animation properties
        fadeInInterpolator = new EaseOutInterpolator(100, 0);
        // The ease-in is the time-mirrored ease-out with the same curve, so the fade-out
        // accelerates where the fade-in slows down.
        fadeOutInterpolator = new EaseInInterpolator(100, 0);
    }

    /**
     * When the background has faded out, row 0 (the controls) is selected without animation, so
     * the overlay reopens with focus on the controls rather than the channel row.
     */
    Animator.AnimatorListener bgFadeOutListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animator) {}
        @Override
        public void onAnimationRepeat(Animator animator) {}
        @Override
        public void onAnimationStart(Animator animator) {}
        @Override
        public void onAnimationEnd(Animator animator) {
            if (playbackControlsFragment != null) {
                playbackControlsFragment.setSelectedPosition(0, false);
            }
        }
    };

    Animator.AnimatorListener bgFadeInListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animator) {
        }
        @Override
        public void onAnimationRepeat(Animator animator) {
        }
        @Override
        public void onAnimationStart(Animator animator) {
        }
        @Override
        public void onAnimationEnd(Animator animator) {
        }
    };

    /*==============================================================================================
    =================================================SETTINGS=======================================
    ==============================================================================================*/

    // method updates action selected
    private void updateSelectedItemState(boolean keyDown) {
        // only rewind and fast forward react on key state
        if (selectedItem != null
                && (selectedItem instanceof RewindAction || selectedItem instanceof FastForwardAction)) {
            // Called from the select-key branch of handleInputEvent. A press on a focused rewind
            // or fast-forward action starts seeking in that direction and a release stops it. Any
            // other focused item ignores both.
            if(keyDown){  // if key down
                if (selectedItem instanceof FastForwardAction) {
                    onStartChangingPlaybackPosition(true);
                } else if (selectedItem instanceof RewindAction) {
                    onStartChangingPlaybackPosition(false);
                }
            }
            else { // key up
                onStopChangingPlaybackPosition();
            }
        }
    }

    /**
     * With returnToCurrent true the user is asked in a dialog before going live; with false the
     * current channel goes live at once. In AIR mode neither happens and only the on-air toast
     * appears.
     */
    private void offerReturnToLive(boolean returnToCurrent) {
        if(playbackMode != PlaybackMode.AIR) {
            if (returnToCurrent) {
                new MessageDialog(requireContext())
                        .setTitleRes(R.string.want_to_onair)
                        .addButtonRes(R.string.button_return, this::onReturnClicked)
                        .addButtonRes(R.string.cancel, null)
                        .show();
            } else {
                playCurrentChannel();
            }
        } else {
            // notify user he is on air
            Toast.makeText(requireContext(), getString(R.string.you_are_on_air), Toast.LENGTH_SHORT).show();
        }
    }

    private void onReturnClicked(View v) {
        playCurrentChannel();
    }

    /**
     * Moves toward b's end state. If a, the opposite fade, is still running, it is reversed from
     * where it stands; otherwise b starts from its beginning. With animation false the chosen
     * animator is ended at once, so the final value is applied right away. For example, hiding
     * halfway through a fade-in reverses that fade-in from its midpoint instead of starting the
     * fade-out from full.
     */
    static void toggleFadePair(ValueAnimator a, ValueAnimator b, boolean animation) {
        if (a.isStarted()) {
            a.reverse();
            if (!animation) {
                a.end();
            }
        } else {
            b.start();
            if (!animation) {
                b.end();
            }
        }
    }

    /**
     * Moves whichever animator of the pair is running to its final value. b is checked only when a
     * is not running.
     */
    static void endRunningAnimator(ValueAnimator a, ValueAnimator b) {
        if (a.isStarted()) {
            a.end();
        } else if (b.isStarted()) {
            b.end();
        }
    }

    /**
     * Moves focus to the channel row, then takes the card after the selected one and wraps past
     * the end. For example, with 5 channels and card 4 selected, index becomes 5, which equals the
     * size, so it wraps to 0 and jumpToStart makes the grid jump instead of scrolling.
     */
    private void selectNextChannel(boolean showOverlay, boolean forceChannelChange) {
        if (playbackControlsFragment == null || channelGrid == null) {
            return;
        }
        // Position 1 is the channel row. The move is smooth only while the overlay is visible.
        playbackControlsFragment.setSelectedPosition(1, controlsVisible);
        boolean jumpToStart = false;
        int index = channelGrid.getSelectedPosition() + 1;
        if (index == channels.size()) {
            jumpToStart = true;
            index = 0;
        }

        if (forceChannelChange) {
            // Requires a non-empty channels list. The channel change goes through setChannel, so
            // it is subject to its 1000 ms switch limit; a dropped switch leaves the row as it is.
            if (System.currentTimeMillis() - lastChannelSwitch < 1000) return;
            setChannel(channels.get(index), false);
        }
        // Smooth scrolling is used only for a one-card step with the overlay shown. A wrap jumps
        // straight to the other end instead of scrolling across the whole row.
        if (!jumpToStart && showOverlay) {
            channelGrid.setSelectedPositionSmooth(index);
        } else {
            channelGrid.setSelectedPosition(index);
        }
    }

    /**
     * Debounces a full program reload. A pending programRefreshTask is removed and a new one is
     * posted 2000 ms later, so calls within 2 s of each other lead to one request.
     */
    private void scheduleProgramRefresh() {
        if(currentChannel == null) return;
        if(hideHandler == null){
            hideHandler = new Handler();
        }
        hideHandler.removeCallbacks(programRefreshTask);
        hideHandler.postDelayed(programRefreshTask, 2000);
    }

    /**
     * Works like selectNextChannel in the other direction: an index below 0 wraps to the last
     * card. For example, with card 0 selected in a list of 5, index becomes -1, turns into 4, and
     * the grid jumps there.
     */
    private void selectPreviousChannel(boolean showOverlay, boolean forceChannelChange) {
        if (playbackControlsFragment == null || channelGrid == null) {
            return;
        }
        playbackControlsFragment.setSelectedPosition(1, controlsVisible);
        boolean jumpToEnd = false;
        int index = channelGrid.getSelectedPosition() - 1;

        if (index < 0) {
            index = channels.size() - 1;
            jumpToEnd = true;
        }

        if (forceChannelChange) {
            // This is the same 1000 ms guard as in setChannel. Returning here also leaves the
            // channel row where it was.
            if (System.currentTimeMillis() - lastChannelSwitch < 1000) return;
            setChannel(channels.get(index), false);
        }

        if (!jumpToEnd && showOverlay) {
            channelGrid.setSelectedPositionSmooth(index);
        } else {
            channelGrid.setSelectedPosition(index);
        }
    }

    /**
     * Attaches rowsAdapter to the controls fragment once. Whichever of onCreateView and
     * prepareRows finds both objects first does it. After binding, row 0 is selected and the
     * controls presenter is reset 300 ms later.
     */
    private void bindRowsAdapter() {
        if (rowsAdapter == null || playbackControlsFragment == null) return;
        if (playbackControlsFragment.getAdapter() != rowsAdapter) {
            playbackControlsFragment.setAdapter(rowsAdapter);

            if (playbackControlsFragment != null) {
                playbackControlsFragment.setSelectedPosition(0, false);

                new Handler().postDelayed(this::notifyControlsChanged, 300);
            }
        }
    }

    /**
     * The value is stored even when there is no view, so applyBackgroundColor can apply it to the
     * next drawable.
     */
    private void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
        if (mBackgroundView != null) {
            mBackgroundView.getBackground().setAlpha(alpha);
        }
    }
    
    /**
     * Reads the ordinal saved by saveZoomMode under the channel's key, and uses FIT's ordinal when
     * nothing is saved. The stored int indexes ScaleMode.values(), so the enum order must match
     * what was saved.
     */
    private ScaleMode loadZoomMode(Channel channel) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getString(R.string.zoom_preference_file_key), Context.MODE_PRIVATE);
        if (sharedPref != null) {
            return ScaleMode.values()[sharedPref.getInt(channel.getZoomPreferencesKey(), ScaleMode.FIT.ordinal())];
        }
        return ScaleMode.FIT;
    }

    /**
     * The controls row and the other rows use separate animators because their update listeners
     * fade different children of the vertical grid.
     */
    private void fadeControlsOut(boolean animation) {
        toggleFadePair(controlsFadeInAnimator, controlsFadeOutAnimator, animation);
        toggleFadePair(rowsFadeInAnimator, rowsFadeOutAnimator, animation);
    }

    /**
     * Ignores null and the instance already held. The comparison is by reference, so an equal but
     * newly loaded Program object still replaces it and triggers updateControls.
     */
    private void setCurrentProgram(Program program) {
        if ((currentProgram != program) && program != null) {
            currentProgram = program;
            updateControls();
        }
    }

    /**
     * One animated value drives both parts. It is the background alpha as is, and divided by 100
     * it is the info container alpha: a value of 50 gives container alpha 0.5.
     */
    private void onBgFadeUpdate(ValueAnimator valueAnimator) {
        setBackgroundAlpha((int) valueAnimator.getAnimatedValue());
        if (mClock != null) {
            infoContainer.setAlpha((int) valueAnimator.getAnimatedValue() / 100f);
        }
    }

    /**
     * Fades only the child at adapter position 0, the controls row. For example, value 0.25 sets
     * alpha 0.25 and moves the row down by 0.75 × fadeTranslateY.
     */
    private void onControlsFadeUpdate(ValueAnimator valueAnimator) {
        if (getVerticalGrid() == null) {
            return;
        }
        RecyclerView.ViewHolder vh = getVerticalGrid().findViewHolderForAdapterPosition(0);
        if (vh == null) {
            return;
        }
        View itemView = vh.itemView;
        if (itemView != null) {
            float value = (float) valueAnimator.getAnimatedValue();
            itemView.setAlpha(value);
            itemView.setTranslationY(fadeTranslateY * (1 - value));
        }
    }

    private void fadeOverlay(boolean animation) {

    }

    /**
     * Applies the same alpha and slide as onControlsFadeUpdate to every attached child after the
     * first, which means the channel row.
     */
    private void onRowsFadeUpdate(ValueAnimator valueAnimator) {
        if (getVerticalGrid() == null) {
            return;
        }
        float value = (float) valueAnimator.getAnimatedValue();
        int childCount = getVerticalGrid().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getVerticalGrid().getChildAt(i);
            // Only children for which getChildAdapterPosition returns more than 0 are faded, so the first row is left
            // to onControlsFadeUpdate.
            if (getVerticalGrid().getChildAdapterPosition(view) > 0) {
                view.setAlpha(value);
                view.setTranslationY(fadeTranslateY * (1 - value));
            }
        }
    }

    /**
     * Mirror of fadeControlsOut. Each in-animator reverses its out-animator if that one is still
     * running.
     */
    private void fadeControlsIn(boolean animation) {
        toggleFadePair(controlsFadeOutAnimator, controlsFadeInAnimator, animation);
        toggleFadePair(rowsFadeOutAnimator, rowsFadeInAnimator, animation);
    }

    /*==============================================================================================
    =========================================LISTENERS==============================================
    ==============================================================================================*/

    // method calls when selected item changed to update current action
    private void onItemSelected(Presenter.ViewHolder itemViewHolder,
                                Object item,
                                RowPresenter.ViewHolder rowViewHolder,
                                Object row) {
        // Focus on a channel card makes that card selectedChannel and looks up its program for the
        // info bar. Focus on anything that is not an Action, channel cards included, clears
        // selectedItem, so updateSelectedItemState stops reacting to the select key.
        if (viewReady && item instanceof Channel) {
            // if channel is selected show its program
            selectedChannel = (Channel) item;
            // show program info
            refreshSelectedChannelProgram();
        }

        if (item instanceof androidx.leanback.widget.Action) {
            // if action is selected show buttons
            selectedItem = (androidx.leanback.widget.Action) item;
        } else {
            selectedItem = null;
        }
    }

    /**
     * Called after the BACK key hides the overlay.
     */
    protected void onControlsHidden() {
        // Override in fragment
    }

    /**
     * Called when DEL is pressed; the overlay countdown is restarted afterwards if the overlay is
     * visible.
     */
    protected void onPreviousChannelAction() {
        // Override in fragment to add feedback
    }

    /**
     * Called for the digit keys; handleInputEvent decides which value is passed.
     */
    protected void onNumberPressed(int number) {
        // Override in fragment
    }

    /**
     * Called from surfaceCreated with the holder's new Surface.
     */
    protected void onSurfaceReady(Surface surface) {
        // Override in fragment
    }

    /**
     * Stores the size, lays the surface out again, then compares the video and view aspect ratios
     * rounded to two decimals. For example, 1920×1080 video on a 1920×1080 view gives "1.78" on
     * both sides, so zoom is turned off; 640×480 video gives "1.33", so zoom is turned on. The
     * rows are refreshed only when that state changes.
     */
    protected void onVideoSizeChanged(int w, int h) {
        Logger.d("onVideoSizeChanged 2");
        videoWidth = w;
        videoHeight = h;
        applyVideoLayout();
        if (trackSelectionDialog != null) {
            trackSelectionDialog.setHeight(h);
        }

        // check if current scale mode is originally applicable
        if (getView() == null || zoomAction == null) {
            return;
        }
        String videoRatio = String.format("%.2f", ((float)videoWidth / (float)videoHeight));
        String layoutRatio = String.format("%.2f", ((float)getView().getWidth() / (float)getView().getHeight()));
        boolean isZoomOn = !videoRatio.equals(layoutRatio);
        Logger.d("zoomAction enabled %s", isZoomOn);
        if(isZoomOn != zoomAction.isOn()) {
            zoomAction.setOn(isZoomOn);
            notifyRowsUpdated();
        }
    }

    // called when the player reports an error
    protected void onPlayerError() {
        // Override in fragment to add feedback
    }

    /**
     * Called from the player listener when the first frame has been rendered.
     */
    protected void onFirstFrameRendered() {
        // Override in fragment
    }

    /**
     * Called each time the player reports STATE_READY, before the saved zoom is applied.
     */
    protected void onPlaybackStarted() {
        // Override in fragment
    }

    /**
     * Called when the play/pause action is clicked.
     */
    protected void onPlayPauseRequested() {
        // Override in fragment
    }

    /**
     * Called when the select key is released over any item, and when the controls presenter
     * reports that seeking was released.
     */
    protected void onStopChangingPlaybackPosition() {
        // Override in fragment
    }

    /**
     * forward is true for fast forward. Called when the select key is pressed on a focused seek
     * action and from the controls presenter's rewind and fast-forward callbacks.
     */
    protected void onStartChangingPlaybackPosition(boolean forward) {
        // Override in fragment
    }

    // generic class to hold error information
    protected class ErrorInfo {
        /**
         * title is shown as the details title. subtitle, when non-null, becomes the label of the
         * single ErrorAction. clickListener runs when that action is clicked and receives a null
         * View.
         */
        private final String title;
        private final String subtitle;
        private final View.OnClickListener clickListener;

        /**
         * A title-only error makes buildErrorAdapter return null, so the controls row then has no
         * primary actions at all.
         */
        public ErrorInfo(String title) {
            this(title, null, null);
        }

        public ErrorInfo(String title, String subtitle, View.OnClickListener clickListener) {
            this.title = title;
            this.subtitle = subtitle;
            this.clickListener = clickListener;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }

    // WeakMessageHandler handles hiding controls
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<ChannelsPlaybackFragment> fragmentRef;

        public WeakMessageHandler(WeakReference<ChannelsPlaybackFragment> ref) {
            fragmentRef = ref;
        }

        // if time is up - hide controls
        @Override public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == hideMessageWhat) {
                    // showControls(true) passes show = false to showControlsOverlay, so this hides
                    // the overlay with animation. A cleared reference means the fragment is gone,
                    // and the message is dropped.
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().showControls(true);
                    }
                }
            }
        }
    }

    /**
     * One instance serves both as the ExoPlayer listener and as the SurfaceView holder callback
     * registered in onCreateView. Most callbacks only log or defer to the interface's default.
     */
    private final class PlayerListener implements Player.Listener, SurfaceHolder.Callback {

        /**
         * Passes the new selections to the settings dialog and turns the settings action on or off
         * by the dialog's hasMultipleQualities. Without a dialog the event is ignored.
         */
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
            if (trackSelectionDialog == null) {
                return;
            }
            trackSelectionDialog.onTracksChanged(trackSelections);
            boolean hasTracks = trackSelectionDialog.hasMultipleQualities();
            Logger.d("onTracksChanged hasTracks %s", hasTracks);
            videoSettingsAction.setOn(hasTracks);
            notifyRowsUpdated();
        }

        /**
         * Only the VideoSize overload is forwarded to the fragment; the older four-argument
         * overload just calls the default.
         */
        @Override
        public void onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize videoSize) {
            Player.Listener.super.onVideoSizeChanged(videoSize);
            Logger.d("playercall onVideoSizeChanged: width: %s, height: %s", videoSize.width, videoSize.height);
            ChannelsPlaybackFragment.this.onVideoSizeChanged(videoSize.width, videoSize.height);
        }

        @Override
        public void onRenderedFirstFrame() {
            onFirstFrameRendered();
        }

        @Override public void onPlayerError(ExoPlaybackException e) {
            Logger.e(e, "playercall onPlayerError");
            ChannelsPlaybackFragment.this.onPlayerError();
        }

        /**
         * STATE_READY can be reported more than once for one stream, for example after buffering.
         * Each time the hook runs again and the channel's zoom preference is read again and
         * applied.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.d("playercall onPlayerStateChanged: playbackState: %s", playbackState);
            if(playbackState == Player.STATE_READY) {
                onPlaybackStarted();
                // apply saved zoom mode
                applySavedZoom(currentChannel);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Logger.d("playercall onLoadingChanged: isLoading: %s", isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Logger.d("onIsPlayingChanged %s", isPlaying);
        }

        @Override
        public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters parameters) {
            Logger.d("playercall onPlaybackParametersChanged: params: %s", parameters);
        }

        @Override
        public void onRepeatModeChanged(int i) {

        }

        @Override
        public void onIsLoadingChanged(boolean b) {
            Player.Listener.super.onIsLoadingChanged(b);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
        }

        @Override
        public void onMetadata(Metadata metadata) {
            Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onAudioAttributesChanged(com.google.android.exoplayer2.audio.AudioAttributes attributes) {
            Player.Listener.super.onAudioAttributesChanged(attributes);
        }

        @Override
        public void onSurfaceSizeChanged(int i, int i1) {
            Player.Listener.super.onSurfaceSizeChanged(i, i1);
        }

        @Override
        public void onStaticMetadataChanged(List list) {
            Player.Listener.super.onStaticMetadataChanged(list);
        }

        @Override
        public void onSeekProcessed() {
            Player.Listener.super.onSeekProcessed();
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean b) {
            Player.Listener.super.onShuffleModeEnabledChanged(b);
        }

        @Override
        public void onCues(List metadataList) {
            Player.Listener.super.onCues(metadataList);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean b, int i) {
            Player.Listener.super.onPlayWhenReadyChanged(b, i);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands commands) {
            Player.Listener.super.onAvailableCommandsChanged(commands);
        }

        @Override
        public void onPlaybackStateChanged(int i) {
            Player.Listener.super.onPlaybackStateChanged(i);
        }

        @Override
        public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, int i) {
            Player.Listener.super.onTimelineChanged(timeline, i);
        }

        @Override
        public void onDeviceVolumeChanged(int i, boolean b) {
            Player.Listener.super.onDeviceVolumeChanged(i, b);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int i) {
            Player.Listener.super.onMediaItemTransition(mediaItem, i);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int i) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
        }

        public void onPlayerErrorChanged(ExoPlaybackException playbackException) {
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.Listener.super.onEvents(player, events);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The Surface goes to onSurfaceReady; this class does not handle surface size changes
            // or destruction.
            ChannelsPlaybackFragment.this.onSurfaceReady(surfaceHolder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }

    }

    /**
     * Resetting the controls presenter is how the bind path and the end of the controls fade-out
     * refresh the controls row.
     */
    private void notifyControlsChanged() {
        if (controlsPresenter != null) {
            controlsPresenter.reset();
        }
    }

    /*==============================================================================================
    =================================================MESSAGES=======================================
    ==============================================================================================*/

    void showShutter() {
        // Covers the video with the shutter view; hideShutter reverses it.
        if (mShutterView != null) {
            mShutterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts the auto-hide countdown. While an error is shown nothing is queued, so the error
     * stays on screen.
     */
    private void postHideMessage() {
        if (messageHandler != null && errorInfo == null) {
            messageHandler.removeMessages(hideMessageWhat);
            // The first hide uses the 4000 ms set in onCreate. Every later one waits 10 000 ms, because
            // hideDelay is overwritten right after the message is queued.
            messageHandler.sendEmptyMessageDelayed(hideMessageWhat, hideDelay);
            hideDelay = 10000;
        }
    }

    /**
     * Rebinds row 0 so the controls row shows its swapped action adapters. setErrorInfo posts this
     * on channelGrid when an error is set.
     */
    private void refreshRowsAfterLayout() {
        rowsAdapter.notifyArrayItemRangeChanged(0, 1);
    }

    private void cancelHideMessage() {
        if (messageHandler != null) {
            messageHandler.removeMessages(hideMessageWhat);
        }
    }

    /**
     * Same rebind as refreshRowsAfterLayout, used when setErrorInfo clears the error and restores
     * the normal actions.
     */
    private void refreshRowsAfterRestore() {
        rowsAdapter.notifyArrayItemRangeChanged(0, 1);
    }

    /*==============================================================================================
    ===================================INIT PLAYBACK ROWS===========================================
    ==============================================================================================*/

    private static ValueAnimator loadFadeAnimator(Context context, int id) {
        // The cast requires the animator resource's root element to be a ValueAnimator.
        ValueAnimator animator = (ValueAnimator) AnimatorInflater.loadAnimator(context, id);
        animator.setDuration(animator.getDuration());
        return animator;
    }

    /**
     * Does nothing without a logged-in user. Otherwise it flips the channel's favourite state
     * through ChannelProvider, logs an analytics event, shows a toast, sets favoriteAction's icon
     * index and refreshes the rows.
     */
    public void toggleFavorite(Channel channel) {
        if (SessionStore.getUser() != null) {

            // The decision uses the channel's own flag as read here, before ChannelProvider
            // changes it.
            boolean isChecked = channel.isFavorite();
            if(!isChecked) {
                // if not favorite - add to favorites
                ChannelProvider.addFavorite(getActivity(), channel);
                logFavoriteAdded(channel);
                Toast.makeText(requireContext(), getString(R.string.channel_added_to_favorite), Toast.LENGTH_SHORT).show();
                favoriteAction.setIndex(0);
            }
            else {
                // if this channel is favorite - remove from favorites
                ChannelProvider.removeFavorite(getActivity(), channel);
                logFavoriteRemoved(channel);
                Toast.makeText(requireContext(), getString(R.string.channel_removed_from_favorite), Toast.LENGTH_SHORT).show();
                favoriteAction.setIndex(1);
            }
            notifyRowsUpdated();
        }
    }

    /**
     * Both background animators share one update listener. Only the fade-out has an end action: it
     * reselects the controls row.
     */
    private void initBackgroundAnimators() {
        ValueAnimator.AnimatorUpdateListener listener = this::onBgFadeUpdate;
        Context context = getActivity();

        bgFadeInAnimator = loadFadeAnimator(context, R.animator.lb_playback_bg_fade_in);
        bgFadeInAnimator.addUpdateListener(listener);
        bgFadeInAnimator.addListener(bgFadeInListener);

        bgFadeOutAnimator = loadFadeAnimator(context, R.animator.lb_playback_bg_fade_out);
        bgFadeOutAnimator.addUpdateListener(listener);
        bgFadeOutAnimator.addListener(bgFadeOutListener);
    }

    private void initControlsAnimators() {
        ValueAnimator.AnimatorUpdateListener updateListener = this::onControlsFadeUpdate;
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end of the controls fade-out the presenter is reset unless keepOverlay is
                // set.
                if(!keepOverlay) {
                    controlsPresenter.reset();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        // Fade-in and fade-out use separate interpolators; only the fade-out gets the end
        // listener.
        Context context = getActivity();
        controlsFadeInAnimator = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_in);
        controlsFadeInAnimator.addUpdateListener(updateListener);
        controlsFadeInAnimator.setInterpolator(fadeInInterpolator);

        controlsFadeOutAnimator = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_out);
        controlsFadeOutAnimator.addUpdateListener(updateListener);
        controlsFadeOutAnimator.addListener(listener);
        controlsFadeOutAnimator.setInterpolator(fadeOutInterpolator);
    }

    /**
     * Uses the same animator resources as the controls row, but its update listener fades the rows
     * after the first.
     */
    private void initRowsAnimators() {
        ValueAnimator.AnimatorUpdateListener listener = this::onRowsFadeUpdate;
        Context context = getActivity();

        rowsFadeInAnimator = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_in);
        rowsFadeInAnimator.addUpdateListener(listener);
        rowsFadeInAnimator.setInterpolator(fadeInInterpolator);

        rowsFadeOutAnimator = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_out);
        rowsFadeOutAnimator.addUpdateListener(listener);
        // The rows fade out with a plain AccelerateInterpolator rather than the ease-in used for
        // the controls row.
        rowsFadeOutAnimator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Sends the channel id as a string, its name and a fixed content type. Skipped when the name
     * is null or analytics was not created in onCreate.
     */
    private void logFavoriteAdded(Channel channel) {
        if(channel != null && channel.getName() != null && analytics != null) {
            Bundle params = new Bundle();
            params.putString("item_id", String.valueOf(channel.getId()));
            params.putString("item_name", channel.getName());
            params.putString("content_type", "tvchannel");
            analytics.logEvent("fav_added", params);
        }
    }

    /**
     * Same parameters as logFavoriteAdded under the removal event name.
     */
    private void logFavoriteRemoved(Channel channel) {
        if(channel != null && channel.getName() != null && analytics != null) {
            Bundle params = new Bundle();
            params.putString("item_id", String.valueOf(channel.getId()));
            params.putString("item_name", channel.getName());
            params.putString("content_type", "tvchannel");
            analytics.logEvent("fav_removed", params);
        }
    }

    /*==============================================================================================
    =======================================HELPER METHODS=========================================
    ==============================================================================================*/

    private void setResultChannel() {
        // Hands the watched channel's id to the launching activity with result code 1. It runs on
        // every channel change, so the latest channel is the result.
        if (currentChannel != null) {
            Intent intent = new Intent();
            intent.putExtra("VideoPlaybackActivity", currentChannel.getId());
            getActivity().setResult(1, intent);
        }
    }

    // defines what key was pressed
    private boolean handleInputEvent(InputEvent event) {

        // A true return consumes the event inside the grid's intercept listener; false lets
        // leanback handle it as usual. With keepOverlay set, every event passes through.
        if (keepOverlay) {
            return false;
        }

        // Touch events are not KeyEvents, so they keep key code 0 and action 0 and reach the
        // default branch.
        int keyCode = 0;
        int action = 0;
        boolean controlsHidden = !controlsVisible;

        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            keyCode = keyEvent.getKeyCode();
            action = keyEvent.getAction();
        }

        Logger.d("onInterceptInputEvent0, %s", keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // When the overlay is already hidden or an error is shown, BACK is not consumed
                // and the host handles it.
                if (controlsHidden || errorInfo != null) {
                    return false;
                }
                // The overlay hides on key release. The press is consumed as well, so neither half
                // of the pair reaches the host.
                if (((KeyEvent) event).getAction() == KeyEvent.ACTION_UP) {
                    Logger.d("hideControlsOverlay 2");
                    showControls(true);
                    onControlsHidden();
                }
                return true;

            // Only the press changes the scale mode; the release is also consumed.
            case KeyEvent.KEYCODE_TV_ZOOM_MODE:
                if (action == KeyEvent.ACTION_DOWN) {
                    toggleScaleMode();
                }
                return true;

            // DEL goes to onPreviousChannelAction, and the countdown restarts only if the overlay
            // is visible.
            case KeyEvent.KEYCODE_DEL:
                if (action == KeyEvent.ACTION_DOWN) {
                    onPreviousChannelAction();
                    if (!controlsHidden) {
                        resetControlsTimeout();
                    }
                }
                return true;

            // While the overlay is hidden, RIGHT acts as next channel by calling this method again
            // with a synthetic MEDIA_NEXT press. While it is shown, RIGHT is consumed only on the
            // last card of the channel row, to wrap to the first; elsewhere leanback moves focus.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (controlsHidden) {
                        // switch channel directly while controls are hidden
                        handleInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                        return true;
                    }
                    boolean handled = false;
                    int position = channelGrid.getSelectedPosition();
                    int selectedRow = playbackControlsFragment.getSelectedPosition();
                    // For example, with 10 cards, position 9 on row 1 wraps through
                    // selectNextChannel with forceChannelChange false, so focus moves but the
                    // channel does not change.
                    if (position == channelGrid.getAdapter().getItemCount() - 1 && selectedRow == 1) {
                        // if last channel and channel row selected
                        // switch to first channel
                        selectNextChannel(false, false);
                        handled = true;
                    }

                    resetControlsTimeout();
                    return handled;
                }
                return false;

            // Mirror of RIGHT: while hidden it acts as previous channel, and while shown it wraps
            // from the first card to the last.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (controlsHidden) {
                        // switch channel directly while controls are hidden
                        handleInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        return true;
                    }
                    boolean handled = false;
                    int position = channelGrid.getSelectedPosition();
                    int selectedRow = playbackControlsFragment.getSelectedPosition();
                    // For example, card 0 on row 1 jumps to the last card without switching
                    // channel.
                    if (position == 0 && selectedRow == 1) {
                        // if first channel selected and channel row selected
                        // switch to last channel
                        selectPreviousChannel(false, false);
                        handled = true;
                    }

                    resetControlsTimeout();
                    return handled;
                }
                return false;

            // Channel keys switch at once (forceChannelChange true) and scroll smoothly only when
            // the overlay is visible. Returning false lets leanback also receive the key.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_NAVIGATE_NEXT:
                if (action == KeyEvent.ACTION_DOWN) {
                    selectNextChannel(controlsVisible, true);
                    if (!controlsHidden) {
                        resetControlsTimeout();
                    }
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS:
                if (action == KeyEvent.ACTION_DOWN) {
                    selectPreviousChannel(controlsVisible, true);
                    if (!controlsHidden) {
                        resetControlsTimeout();
                    }
                }
                return false;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                if (action == KeyEvent.ACTION_DOWN) {
                    // While the overlay is hidden, the first select press only brings it back and
                    // is consumed.
                    if (controlsHidden) {
                        resetControlsTimeout();
                        return true;
                    }
                    channelGrid.getSelectedPosition();
                    int selectedRow = playbackControlsFragment.getSelectedPosition();
                    // On the channel row, select plays the focused card unless it is the watched
                    // channel already live. For the watched channel played from the archive it
                    // returns to live through playCurrentChannel.
                    if (selectedRow == 1 && (selectedChannel != currentChannel || playbackMode != PlaybackMode.AIR)) {
                        // channel row: play the selected channel
                        showControls(true);
                        if (!isLive() && selectedChannel == currentChannel) {
                            playCurrentChannel();
                            return true;
                        }
                        playChannel(selectedChannel);
                        return true;
                    }
                    // On the controls row, a press starts seeking if a seek action has focus.
                    // Returning false lets leanback also click the focused action.
                    if (selectedRow == 0) {
                        updateSelectedItemState(true);
                        resetControlsTimeout();
                    }
                    return false;
                }
                // Every other key action, usually the release, stops seeking, whatever row has
                // focus.
                updateSelectedItemState(false);
                return false;

            // UP and DOWN are consumed only while the overlay is hidden, so the first press shows
            // it without also moving focus.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    resetControlsTimeout();
                }
                return controlsHidden;

            // Digit keys are not consumed. The 0 key passes 0, and each key from 1 to 9 passes its
            // digit times ten, so the 7 key passes 70.
            case KeyEvent.KEYCODE_0:
                onNumberPressed(0);
                return false;
            case KeyEvent.KEYCODE_1:
                onNumberPressed(10);
                return false;
            case KeyEvent.KEYCODE_2:
                onNumberPressed(20);
                return false;
            case KeyEvent.KEYCODE_3:
                onNumberPressed(30);
                return false;
            case KeyEvent.KEYCODE_4:
                onNumberPressed(40);
                return false;
            case KeyEvent.KEYCODE_5:
                onNumberPressed(50);
                return false;
            case KeyEvent.KEYCODE_6:
                onNumberPressed(60);
                return false;
            case KeyEvent.KEYCODE_7:
                onNumberPressed(70);
                return false;
            case KeyEvent.KEYCODE_8:
                onNumberPressed(80);
                return false;
            case KeyEvent.KEYCODE_9:
                onNumberPressed(90);
                return false;

            default:
                return false;
        }
    }

    /*==============================================================================================
    ==============================================UI UPDATE=======================================
    ==============================================================================================*/

    private void applyBackgroundColor() {
        // Replaces the background with a new ColorDrawable in backgroundColor, then applies the
        // stored alpha to it so the dimming level survives the swap.
        if (mBackgroundView != null) {
            mBackgroundView.setBackground(new ColorDrawable(backgroundColor));
            setBackgroundAlpha(backgroundAlpha);
        }
    }

    // method updates clock - show current time
    private void updateClock() {
        // get current time and show it in clock
        if(getActivity() != null && mClock != null) {
            // The system time format follows the device's 12- or 24-hour setting.
            DateFormat df = android.text.format.DateFormat.getTimeFormat(getActivity());
            String timeText = df.format(new Date());
            mClock.setText(timeText);
        }
    }

    /**
     * Redraws the info bar through the details presenter, which chooses between error and channel
     * details.
     */
    private void updateDetails() {
        if (detailsPresenter != null) {
            detailsPresenter.updateDescription();
        }
    }

    /**
     * Works only in live modes, where the current program follows the clock. When the cache has no
     * program for now, a full reload is scheduled 2 s out, and when it loads it calls this method
     * again.
     */
    private void refreshCurrentProgram() {
        Logger.d("updatePrograms");
        if (currentChannel != null && isLive()) {
            Program program = ProgramCache.getCurrentProgram(currentChannel);

            if (program != null) {
                setCurrentProgram(program);
            }
            else {
                scheduleProgramRefresh();
            }
        }
    }

    /**
     * Fills selectedProgram and nextSelectedProgram for the info bar, then redraws it. A channel
     * without program data, or no focused channel, clears both.
     */
    private void refreshSelectedChannelProgram() {
        Logger.d("updateSelectedChannelProgram");
        // if there is selected channel in the list and it has EPG
        if (selectedChannel != null && selectedChannel.hasEpg()) {
            // The lite cache is tried first. If it has nothing, a lite refresh is started and the
            // full ProgramCache is read right away.
            selectedProgram = LiteProgramCache.getCurrentLiteProgram(selectedChannel);
            if (selectedProgram == null) {
                LiteProgramCache.updateLitePrograms(requireContext());
                selectedProgram = ProgramCache.getCurrentProgram(selectedChannel);
            }

            // if currently selected channel not same as viewing channel
            if (selectedChannel != null &&
                    currentChannel != null &&
                    selectedChannel.getId() != currentChannel.getId()) {
                // For a channel other than the watched one, the next program is the upcoming one,
                // taken from the lite cache and then the full cache.
                nextSelectedProgram = LiteProgramCache.getUpcomingLiteProgram(selectedChannel);
                if (nextSelectedProgram == null) {
                    nextSelectedProgram = ProgramCache.getUpcomingProgram(selectedChannel);
                }
            } else if (selectedProgram != null && selectedChannel != null) {
                nextSelectedProgram = ProgramCache.getNextArchiveProgram(currentProgram, currentChannel);
                if (nextSelectedProgram == null) {
                    nextSelectedProgram = LiteProgramCache.getUpcomingLiteProgram(currentChannel);
                }
                if (nextSelectedProgram == null) {
                    nextSelectedProgram = ProgramCache.getUpcomingProgram(currentChannel);
                }
            }
        } else {
            selectedProgram = null;
            nextSelectedProgram = null;
        }

        updateDetails();
    }

    /**
     * Sizes the SurfaceView from the video size and the fragment view size, keeping or ignoring
     * the aspect ratio according to scaleMode.
     */
    private void applyVideoLayout() {
        // Both dimensions at 0 means the player has not reported a size yet.
        if (videoWidth + videoHeight == 0) {
            return;
        }
        int screenWidth = getView().getWidth();
        int screenHeight = getView().getHeight();

        ViewGroup.LayoutParams lp = mVideoSurfaceView.getLayoutParams();
        // FIT fills the height when the view is relatively wider than the video
        // (screenWidth·videoHeight > videoWidth·screenHeight), otherwise the width. For example, a
        // 1920×1080 view and 640×480 video give 921600 > 691200, so the height is 1080 and the
        // width 1080·640/480 = 1440.
        if (scaleMode == ScaleMode.FIT) {
            if (screenWidth * videoHeight > videoWidth * screenHeight) {
                lp.height = screenHeight;
                lp.width = screenHeight * videoWidth / videoHeight;
            }
            else {
                lp.width = screenWidth;
                lp.height = screenWidth * videoHeight / videoWidth;
            }
        } else if (scaleMode == ScaleMode.FILL) {
            /* Scale up if either width or height fits on screen */
            if (screenWidth * videoHeight > videoWidth * screenHeight) {
                // FILL takes the opposite branch from FIT. With the same numbers the width is 1920
                // and the height 1920·480/640 = 1440, which runs past the 1080-pixel view.
                lp.width = screenWidth;
                lp.height = screenWidth * videoHeight / videoWidth;
            }
            else {
                lp.height = screenHeight;
                lp.width = screenHeight * videoWidth / videoHeight;
            }
        } else { // STRETCH
            // STRETCH takes the view size and ignores the video's aspect ratio.
            lp.width = screenWidth;
            lp.height = screenHeight;
        }

        mVideoSurfaceView.setLayoutParams(lp);
    }

    /**
     * Hides the overlay before the dialog opens. The settings action is turned on only by
     * onTracksChanged.
     */
    private void openVideoSettings() {
        Logger.d("openVideoSettings");
        // All three must hold: a track selector, a dialog, and a settings action that is on.
        if (mTrackSelector != null && videoSettingsAction.isOn() && trackSelectionDialog != null) {
            showControls(true);
            trackSelectionDialog.show();
        }
    }

    private void selectChannelProgram(final Channel channel, final Program program) {
        // A null program means the channel alone was chosen. For the watched channel outside AIR
        // this returns to live; otherwise the channel is played.
        if (program == null) {
            // The channel being watched in archive or timeshift goes back to live.
            if (channel == currentChannel && playbackMode != PlaybackMode.AIR) {
                playCurrentChannel();
            } else {
                playChannel(channel);
            }
        } else {
            // if channel should be changed first
            if (channel != currentChannel) {
                // When the channel changes, the program is started 1000 ms later on the main
                // looper, after setChannel has made the channel current.
                playChannel(channel);
                // wait and start program
                new Handler(Looper.getMainLooper()).postDelayed(() -> startProgram(program), 1000);
            } else {
                playProgram(program);
            }
        }
    }

    /**
     * Plays the program after currentProgram if it has already finished. If there is none, or it
     * has not ended yet, the current channel goes live at once and the on-air toast is shown. The
     * next action and archive playback reaching its end both use this.
     */
    private void playArchiveOrPrompt() {
        Program nextArchiveProgram = ProgramCache.getNextArchiveProgram(currentProgram, currentChannel);
        Date now = new Date();
        // A program whose stop time is still in the future has no complete recording to play, so
        // that case goes live.
        if(nextArchiveProgram == null || nextArchiveProgram.getStop().after(now)) {
            offerReturnToLive(false);
            Toast.makeText(getContext(), getString(R.string.you_are_on_air), Toast.LENGTH_SHORT).show();
        } else {
            playProgram(nextArchiveProgram);
            refreshSelectedChannelProgram();
        }
    }

    /**
     * Builds only the presenters. The rows adapter needs currentChannel and is built later by
     * prepareRows.
     */
    private void initPlaybackRows() {

        detailsPresenter = new ChannelDetailsPresenter();

        // The controls presenter reports height changes and seek presses back through the listener
        // below.
        controlsPresenter = new ControlsRowPresenter();
        controlsPresenter.setDescriptionPresenter(detailsPresenter);
        controlsPresenter.setOnActionClickedListener(this::onActionClicked);

        controlsPresenter.setControlsListener(new ControlsRowPresenter.ControlsListener() {
            @Override
            public void onHeightChanged(int height) {
                ChannelsPlaybackFragment.this.onHeightChanged(height);
            }

            @Override
            public void onRewindPressed() {
                onStartChangingPlaybackPosition(false);
            }

            @Override
            public void onSeekReleased() {
                onStopChangingPlaybackPosition();
            }

            @Override
            public void onFastForwardPressed() {
                onStartChangingPlaybackPosition(true);
            }
        });
        // ListRow rows are drawn by ChannelGridPresenter and the PlaybackControlsRow by
        // controlsPresenter.
        presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(ListRow.class, new ChannelGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE));
        presenterSelector.addClassPresenter(PlaybackControlsRow.class, controlsPresenter);
    }

    /**
     * The first call with a current channel builds rowsAdapter. Later calls, on channel changes
     * and favourite broadcasts, only update the favourite icon and notify its slot.
     */
    private void prepareRows() {
        if (currentChannel == null || presenterSelector == null) {
            return;
        }
        // Built once; later channel changes keep the same rows and only update their state.
        if (rowsAdapter == null) {
            Logger.d("prepareRows");
            rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(presenterSelector);

            // The controls row holds the playback actions from buildPlaybackActionsAdapter and the side
            // actions from buildControlsAdapter.
            controlsRow = new PlaybackControlsRow(currentChannel);
            controlsRow.setPrimaryActionsAdapter(buildPlaybackActionsAdapter());
            controlsRow.setSecondaryActionsAdapter(buildControlsAdapter());
            rowsAdapter.add(controlsRow);


            // Add channel grid row
            SmallChannelCardPresenter channelCardPresenter = new SmallChannelCardPresenter(getActivity());
            channelListAdapter = new androidx.leanback.widget.ArrayObjectAdapter(channelCardPresenter);
            final ListRow gridRow = new ListRow(null, channelListAdapter);
            rowsAdapter.add(gridRow);

        } else if (controlsRow != null && favoriteAction != null) {
            if(currentChannel.isFavorite()) {
                favoriteAction.setIndex(0);
            }
            else {
                try {
                    favoriteAction.setIndex(1);
                }
                catch (Exception ignored) {}
            }

            // Position 1 of the secondary actions is the favourite action when it was added.
            // Otherwise it is the program guide action, and the notification just redraws that.
            if (controlsRow.getSecondaryActionsAdapter() instanceof androidx.leanback.widget.ArrayObjectAdapter) {
                ((androidx.leanback.widget.ArrayObjectAdapter) controlsRow.getSecondaryActionsAdapter()).notifyArrayItemRangeChanged(1, 1);
            }
        }

        if (channels != null) {
            setChannels(channels);
        }

        // Binding happens here if the fragment view already existed when the adapter was first
        // built.
        bindRowsAdapter();
    }

    private void startProgram(Program program) {
        playProgram(program);
    }

    /**
     * Hides the overlay and stops the countdown, then opens the program guide dialog at the
     * current category, channel and program.
     */
    private void showChannelPicker(boolean fromAction) {
        showControls(true);
        cancelHideMessage();
        EpgDialog dialog = new EpgDialog(requireContext());
        dialog.setData(currentCategory, currentChannel, currentProgram);
        dialog.setListener(new EpgDialog.Listener() {
            @Override
            public void onChannelSelected(ChannelCategory category, Channel channel) {
                // A pick from another category first replaces the category and the channel row, so
                // the selected channel can be found in the grid.
                if (category != currentCategory) {
                    setCategory(category);
                    setChannels(ChannelProvider.getCategoryChannels(category, requireContext()));
                }
                selectChannel(channel, null);
                refreshSelectedChannelProgram();
                showControls(true);
            }

            @Override
            public void onProgramSelected(ChannelCategory category, Channel channel, Program program) {
                if (category != currentCategory) {
                    setCategory(category);
                    setChannels(ChannelProvider.getCategoryChannels(category, requireContext()));
                }
                selectChannel(channel, program);
                refreshSelectedChannelProgram();
                showControls(true);
            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the action's class. On the error row the ErrorAction is the only button, and
     * it runs errorInfo's listener with a null view.
     */
    private void onActionClicked(androidx.leanback.widget.Action action) {
        if (action instanceof FavoriteAction) {
            toggleFavorite(currentChannel);
        } else if (action instanceof ProgramGuideAction) {
            showChannelPicker(true);
        } else if (action instanceof ErrorAction) {
            if (errorInfo != null && errorInfo.getClickListener() != null) {
                errorInfo.getClickListener().onClick(null);
            }
        } else if (action instanceof PlayPauseAction) {
            onPlayPauseRequested();
        } else if (action instanceof SkipPreviousAction) {
            // Plays the program before currentProgram; playProgram returns early if there is none.
            playProgram(ProgramCache.getPreviousProgram(currentProgram, currentChannel));
            refreshSelectedChannelProgram();
        } else if (action instanceof SkipNextAction) {
            // Next moves to the following finished program, or goes live when there is none.
            playArchiveOrPrompt();
        } else if (action instanceof ChannelProgramAction) {
            // The live action asks before going back to live; in AIR mode it only shows a toast.
            offerReturnToLive(true);
        } else if (action instanceof ActionOnAirControl) {
            if(((ActionOnAirControl) action).isOn()) {
                Toast.makeText(requireActivity(), R.string.high_connection_quality, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(requireActivity(), R.string.low_connection_quality, Toast.LENGTH_SHORT).show();
            }
        } else if (action instanceof SettingsAction) {
            openVideoSettings();
        } else if (action instanceof ScaleAction) {
            toggleScaleMode();
        }
    }

    /**
     * Both overloads go to selectChannelProgram; the single-argument one passes a null program,
     * which means play the channel.
     */
    private void selectChannel(Channel channel, Program program) {
        selectChannelProgram(channel, program);
    }

    protected void selectChannel(Channel channel) {
        selectChannel(channel, null);
    }

    /*==============================================================================================
    =================================HANDLE SYSTEM BROADCASTS=====================================
    ==============================================================================================*/

    private Runnable programRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Requests the full program list for the watched channel. On success both program
            // lookups run again; failures are ignored.
            if(getActivity() != null && currentChannel != null) {
                Logger.d("FULL PROGRAM WILL BE REQUESTED NOW! for channel");
                ProgramCache.getPrograms(getActivity(), currentChannel, new ProgramCache.ProgramListener() {
                    @Override
                    public void onProgramsLoaded(ArrayList<Program> programs, Channel channel) {
                        Logger.d("onProgram");
                        refreshCurrentProgram();
                        refreshSelectedChannelProgram();
                    }

                    @Override
                    public void onProgramsFailed(Channel channel) {
                    }
                }, true);
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so updates arrive only while the
     * fragment is resumed.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            }
            switch (action) {
                // The system sends this tick once a minute. The program lookups, the clock and a
                // debounced full reload all follow the wall clock.
                case Intent.ACTION_TIME_TICK:
                    Logger.d("ACTION_TIME_TICK");
                    refreshCurrentProgram();
                    refreshSelectedChannelProgram();
                    updateClock();
                    scheduleProgramRefresh();
                    break;
                case "triolan.Broadcast.FullProgramsUpdated":
                    Logger.d("FULL_PROGRAMS_UPDATED");
                    break;
                case "triolan.Broadcast.LiteProgramUpdated":
                    refreshSelectedChannelProgram();
                    break;
                // A favourite change on either side refreshes the rows, which updates the
                // favourite icon for the watched channel.
                case "triolan.Broadcast.ChannelAddedToFavorites":
                case "triolan.Broadcast.ChannelRemovedFromFavorites":
                    prepareRows();
                    break;
            }
        }
    };

    private void registerTimeReceiver() {
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction("triolan.Broadcast.FullProgramsUpdated");
        timeFilter.addAction("triolan.Broadcast.ChannelAddedToFavorites");
        timeFilter.addAction("triolan.Broadcast.ChannelRemovedFromFavorites");
        timeFilter.addAction("triolan.Broadcast.LiteProgramUpdated");
        // The receiver is registered on the activity, so onPause must unregister it from the same
        // activity.
        getActivity().registerReceiver(timeTickReceiver, timeFilter);
    }

    /*==============================================================================================
    ================================OVERRIDDEN PUBLIC METHODS=====================================
    ==============================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initializes video fragment (video surface, controls, cards)
        rootView = inflater.inflate(R.layout.video_surface_fragment, container, false);
        ButterKnife.bind(this, rootView); // binds views
        // After recreation the child FragmentManager may have restored the controls fragment; a
        // new one is added only when it is absent.
        playbackControlsFragment = (androidx.leanback.app.RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.playback_controls_dock);
        if (playbackControlsFragment == null) {
            playbackControlsFragment = new androidx.leanback.app.RowsSupportFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.playback_controls_dock, playbackControlsFragment)
                    .commit();
        }
        // Focus changes on the overlay drive selectedChannel and selectedItem.
        playbackControlsFragment.setOnItemViewSelectedListener(selectionListener);

        mVideoSurfaceView.getHolder().addCallback(playerEventListener);

        // The background starts fully opaque, matching controlsVisible being true at start.
        backgroundAlpha = 255;
        applyBackgroundColor();
        // Binds now if prepareRows already built the adapter before the view existed.
        bindRowsAdapter();
        return rootView;
    }

    /**
     * Order from left to right: zoom, favourite (when added), program guide, live, connection
     * quality, video settings. The action fields are replaced on each call, so when
     * setErrorInfo(null) rebuilds the row the fields point at the actions on screen.
     */
    androidx.leanback.widget.ArrayObjectAdapter buildControlsAdapter() {
        androidx.leanback.widget.ArrayObjectAdapter controlsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new ActionPresenter());
        // Without an activity, an empty adapter is returned and the action fields keep their
        // previous objects.
        if (getActivity() == null) {
            return controlsAdapter;
        }

        zoomAction = new ScaleAction(requireContext());
        controlsAdapter.add(zoomAction);
        // The favourite toggle is offered only to a logged-in user, and it sits right after the
        // zoom action, shifting the indexes of the other actions.
        if (SessionStore.getUser() != null && currentChannel != null) {
            favoriteAction = new FavoriteAction(getActivity());
            if(currentChannel.isFavorite()) {
                favoriteAction.setIndex(0);
            }
            else {
                favoriteAction.setIndex(1);
            }
            controlsAdapter.add(favoriteAction);
        }
        ProgramGuideAction programGuideAction = new ProgramGuideAction(getActivity());
        controlsAdapter.add(programGuideAction);
        liveAction = new ChannelProgramAction(getActivity());
        connectionQualityAction = new ActionOnAirControl(getActivity());

        controlsAdapter.add(liveAction);

        controlsAdapter.add(connectionQualityAction);
        videoSettingsAction = new SettingsAction(getActivity());
        controlsAdapter.add(videoSettingsAction);

        return controlsAdapter;
    }

    /**
     * Returns one ErrorAction labelled with the subtitle, or null when there is no subtitle.
     */
    androidx.leanback.widget.ArrayObjectAdapter buildErrorAdapter() {
        if (errorInfo != null && errorInfo.getSubtitle() != null) {
            androidx.leanback.widget.ArrayObjectAdapter errorAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new ActionPresenter());
            errorAdapter.add(new ErrorAction(errorInfo.getSubtitle()));
            return errorAdapter;
        }

        return null;
    }

    // Class holds menu channels items
    class SmallChannelCardPresenter extends ChannelCardPresenter {

        /**
         * Placeholder sizes; the constructor replaces them with dimension resources rounded to
         * whole pixels.
         */
        private int cardWidth = 90;
        private int cardHeight = 118;

        public SmallChannelCardPresenter(Context context) {
            super(context);
            cardWidth = Math.round(context.getResources().getDimension(R.dimen.small_channel_card_width));
            cardHeight = Math.round(context.getResources().getDimension(R.dimen.small_channel_card_height));
        }

        @Override
        public void onBindData(Object item, androidx.leanback.widget.ImageCardView viewHolder) {

            super.onBindData(item, viewHolder);
            // Each bound card gets the small image size, overriding what the base presenter set.
            if (ChannelsPlaybackFragment.this.getActivity() != null) {
                viewHolder.setMainImageDimensions(cardWidth, cardHeight);
            }
        }
    }

    /**
     * Order from left to right: previous, rewind, play/pause, fast forward, next. The action
     * fields are replaced on each call, as in buildControlsAdapter.
     */
    androidx.leanback.widget.ArrayObjectAdapter buildPlaybackActionsAdapter() {
        androidx.leanback.widget.ArrayObjectAdapter rowAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new ActionPresenter());
        if (getActivity() == null) {
            return rowAdapter;
        }

        rewindAction = new RewindAction(getActivity());
        fastForwardAction = new FastForwardAction(getActivity());
        timeshiftAction = new SkipNextAction(getActivity());
        archiveAction = new SkipPreviousAction(getActivity());
        playPauseAction = new PlayPauseAction(getActivity());
        rowAdapter.add(archiveAction);
        rowAdapter.add(rewindAction);
        rowAdapter.add(playPauseAction);
        rowAdapter.add(fastForwardAction);

        rowAdapter.add(timeshiftAction);

        return rowAdapter;
    }

    // aligns the controls grid to the given height
    void onHeightChanged(int height) {
        // Aligns the vertical grid so the controls row sits at a fixed offset from the top of the
        // screen: offset = screenHeight − (height/2 + 0.3·cardHeight). For example, a 1080 px
        // screen, height 200 and card height 118 give 1080 − (100 + 35.4) = 944. height/2 uses
        // integer division, so 201 also gives 100.
        androidx.leanback.widget.BaseGridView  verticalGrid = getVerticalGrid();
        if (verticalGrid == null) {
            Logger.d("onHeightChanged return");
            return;
        }

        Resources res = getResources();
        float screenHeight = res.getDisplayMetrics().heightPixels;

        float normalCardHeight = res.getDimension(R.dimen.small_channel_card_height); // design card height
        float selectedItemFromBottom = 0.3f;

        int windowAlignmentOffset = (int) (screenHeight - ((height / 2 + normalCardHeight * selectedItemFromBottom)));

        verticalGrid.setWindowAlignmentOffset(windowAlignmentOffset);
        // Turning the percentage off makes the pixel offset alone decide the alignment.
        verticalGrid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        verticalGrid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes updateControls and the info bar ignore delayed callbacks that
        // arrive after destroy.
        viewReady = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver registered here must be unregistered in onPause, so the two calls have to stay
        // paired.
        registerTimeReceiver();
        // A visible overlay gets a fresh hide countdown each time the fragment resumes.
        if (controlsVisible) {
            postHideMessage();
        }

        // Focus and the intercept listeners are set on the controls fragment's grid. If that
        // grid's view does not exist yet, input is not intercepted until a later resume.
        if(getVerticalGrid() != null) {
            getVerticalGrid().setFocusable(true);
            getVerticalGrid().setFocusableInTouchMode(true);
            getVerticalGrid().setOnTouchInterceptListener(touchInterceptor);
            getVerticalGrid().setOnKeyInterceptListener(keyInterceptor);
        }

        updateClock();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume. The hide message and the program
        // refresh are not cancelled here.
        getActivity().unregisterReceiver(timeTickReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() != null) {
            analytics = FirebaseAnalytics.getInstance(getActivity());
        }
        Resources res = getResources();
        res.getDimensionPixelSize(R.dimen.lb_playback_other_rows_center_to_bottom);
        res.getDimensionPixelSize(R.dimen.lb_playback_controls_padding_bottom);
        // The first automatic hide comes after 4 s; later ones wait 10 s.
        hideDelay = 4000;
        backgroundColor = getResources().getColor(R.color.video_bg_dark);
        // The slide distance for the fades comes from a leanback dimension.
        fadeTranslateY = res.getDimensionPixelSize(R.dimen.lb_playback_major_fade_translate_y);
        // The listener must exist before onCreateView registers it on the surface holder, which is why it is
        // created here.
        playerEventListener = new PlayerListener();
        // The animators need the activity context, and the presenters must exist before
        // prepareRows can build the rows adapter.
        initBackgroundAnimators();
        initControlsAnimators();
        initRowsAnimators();
        initPlaybackRows();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts with the overlay shown and not ready.
        controlsVisible = true;
        viewReady = false;
        // The view counts as ready only if a channel and a channel list were supplied before it
        // was created. Otherwise viewReady stays false and updateControls keeps returning.
        if (currentChannel != null && channels != null) {
            viewReady = true;

            // Delay revealing the channel row
            new android.os.Handler().postDelayed(
                    this::revealRows,
                    1000);

            updateControls();
        }

        // The radio icon depends on viewReady, so it is shown only in the ready case above.
        if (currentChannel != null) {
            updateRadioIcon();
        }
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    public Program getCurrentProgram() {
        return currentProgram;
    }

    /**
     * Shows the radio icon for radio channels; before the view is ready it leaves the icon as it
     * is.
     */
    void updateRadioIcon() {
        if (viewReady) {
            if (isRadioChannel()) {
                imageRadio.setVisibility(View.VISIBLE);
            } else {
                imageRadio.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes the zero alpha set when the channel grid was created, then fades the rows in.
     * onViewCreated runs it 1000 ms after view creation.
     */
    private void revealRows() {
        if (channelGrid != null) {
            channelGrid.setAlpha(1f);
            toggleFadePair(rowsFadeOutAnimator, rowsFadeInAnimator, true);
        }
    }

    /**
     * Returns the watched channel to live: AIR mode, program lookups, then the controls state.
     */
    protected void playCurrentChannel() {
        Logger.d("playCurrentChannel");
        switchToAir();
        refreshCurrentProgram();
        refreshSelectedChannelProgram();
        updateControls();
    }

    /**
     * Reads the channel's saved scale mode and applies it; saveZoomMode keeps it in step when the
     * user changes it.
     */
    private void applySavedZoom(Channel channel) {
        scaleMode = loadZoomMode(channel);
        applyVideoLayout();
    }

    /**
     * Goes through the throttled setChannel. A call for the channel already watched only restarts
     * the 1000 ms window.
     */
    protected void playChannel(Channel channel) {
        setChannel(channel, false);
    }

    // method gets current channel grid
    VerticalGridView getVerticalGrid() {
        if (playbackControlsFragment == null) {
            return null;
        }
        return playbackControlsFragment.getVerticalGridView();
    }

    /**
     * Switches the watched channel and refreshes everything that depends on it, in order. A call
     * within 1000 ms of the last one is dropped.
     */
    protected void setChannel(Channel channel, boolean wasManuallySelected) {
        if(System.currentTimeMillis() - lastChannelSwitch < 1000) {
            return;
        }
        // The timestamp is updated even when the channel turns out to be the same one, which
        // restarts the window.
        lastChannelSwitch = System.currentTimeMillis();

        // A program reload scheduled for the old channel is cancelled; the new channel's reload is
        // run directly below.
        if(hideHandler != null) {
            hideHandler.removeCallbacks(programRefreshTask);
        }

        if (channel != null && channel != currentChannel) {
            Logger.d("setChannel %s %s", channel.getId(), channel.getName());
            currentChannel = channel; // update current channel
            selectedChannel = channel;

            updateRadioIcon(); // show icon if radio
            // On the first channel the controls row does not exist yet, so switchToAir returns
            // without changing the mode.
            switchToAir(); // switch buttons to air mode
            // On the first channel this builds the rows; later it only updates the favourite icon.
            prepareRows(); // change favorite button state
            refreshCurrentProgram(); // refresh epg in program info bar
            setResultChannel(); // set current channel id
            updateDetails(); // refresh epg in controls overlay
            setErrorInfo(null); // show that no error occurred
            if(channels != null && currentChannel != null) {
                int i = channels.indexOf(currentChannel);
                if (i > -1) {
                    int current = channelGrid.getSelectedPosition();
                    if (current != i) {
                        // Nearby targets (fewer than 7 cards away) scroll smoothly, farther ones
                        // jump. For example, from 3 to 8 scrolls, and from 0 to 20 jumps.
                        if (Math.abs(current - i) < 7) {
                            channelGrid.setSelectedPositionSmooth(i);
                        } else {
                            channelGrid.setSelectedPosition(i);
                        }
                    }
                }
            }
            // The full program list for the new channel is requested right away instead of after
            // the 2 s debounce.
            programRefreshTask.run();
            this.selectedChannel = this.currentChannel;
        }
    }

    /**
     * Replaces the channel row when a different list object is given.
     */
    protected void setChannels(ArrayList<Channel> channels) {
        // The comparison is by reference: passing the same list again after changing its contents
        // does not refresh the row.
        if (this.channels != channels) {
            System.out.println("my_debug: setChannels " + channels.size());
            this.channels = channels;
            updateChannelRow();
        }
    }

    /**
     * Hides the overlay: it passes show = false. The auto-hide handler, BACK, channel playback and
     * dialogs use it.
     */
    public void showControls(boolean animation) {
        showControlsOverlay(false, animation);
    }

    /**
     * Shows the overlay; resetControlsTimeout and setErrorInfo call it.
     */
    public void showControlsAnimated(boolean animation) {
        showControlsOverlay(true, animation);
    }

    /**
     * Changes overlay visibility with the background, controls and rows fades. If the requested
     * state already holds, a call without animation moves any running fade to its end.
     */
    void showControlsOverlay(boolean show, boolean animation) {
        Logger.d("showControlsOverlay: show %s, animation %s", show, animation);
        if (getView() == null) {
            return;
        }
        // When the fragment is not resumed, fades are applied at once rather than animated.
        if (!isResumed()) {
            animation = false;
        }
        if (show == controlsVisible) {
            if (!animation) {
                endRunningAnimator(bgFadeInAnimator, bgFadeOutAnimator);
                endRunningAnimator(controlsFadeInAnimator, controlsFadeOutAnimator);
                endRunningAnimator(rowsFadeInAnimator, rowsFadeOutAnimator);
            }
            return;
        }
        controlsVisible = show;
        // Hiding cancels the auto-hide timer. Showing does not post one; resetControlsTimeout does
        // that.
        if (!show) {
            cancelHideMessage();
        }
        if (show) {
            toggleFadePair(bgFadeOutAnimator, bgFadeInAnimator, animation);
            fadeControlsIn(animation);
        } else {
            toggleFadePair(bgFadeInAnimator, bgFadeOutAnimator, animation);
            // With keepOverlay set, only the background fades and the control fades are skipped.
            if (keepOverlay) {
                fadeOverlay(animation);
            } else {
                fadeControlsOut(animation);
            }
        }
    }

    /**
     * Shows the overlay and restarts its countdown, so key activity keeps it open.
     */
    public void resetControlsTimeout() {
        Logger.d("tickle");
        cancelHideMessage();
        showControlsAnimated(true);
        postHideMessage();
    }

    // method sets current category
    protected void setCategory(ChannelCategory channelCategory) {
        currentCategory = channelCategory;
    }

    protected void hideProgress() {
        if (mProgressView != null) {
            Logger.d("hideProgress");
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while an error is shown, so the spinner does not cover the error.
     */
    protected void showProgress() {
        if (mProgressView != null && errorInfo == null) {
            Logger.d("showProgress");
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        // The comparison is by reference: setting the same ErrorInfo again does nothing.
        if (this.errorInfo != errorInfo) {
            this.errorInfo = errorInfo;
            // An error turns the spinner off, raises the shutter, shows the overlay without a hide
            // timer and replaces every control with the error button.
            if (errorInfo != null) {
                hideProgress();
                showShutter();
                cancelHideMessage();
                showControlsAnimated(true);

                if(rowsAdapter != null) {
                    if (controlsRow != null) {
                        controlsRow.setSecondaryActionsAdapter(null);
                        controlsRow.setPrimaryActionsAdapter(buildErrorAdapter());
                        if(channelGrid != null) {
                            // The row rebind is posted and runs on a later pass of the UI thread,
                            // after the adapters have been swapped.
                            channelGrid.post(this::refreshRowsAfterLayout);
                        }
                    }
                }
            } else {
                // Clearing the error restarts the hide timer and rebuilds both action adapters,
                // which replaces the action fields.
                postHideMessage();

                if(rowsAdapter != null) {
                    if (controlsRow != null) {
                        controlsRow.setPrimaryActionsAdapter(buildPlaybackActionsAdapter());
                        controlsRow.setSecondaryActionsAdapter(buildControlsAdapter());
                        if(channelGrid != null) {
                            channelGrid.post(this::refreshRowsAfterRestore);
                        }
                    }
                }
            }
            // The info bar switches between error and channel details according to the new value.
            updateDetails();
        }
    }

    void hideShutter() {
        if (mShutterView != null) {
            mShutterView.setVisibility(View.GONE);
        }
    }

    // Before a new stream starts, the shutter covers the old picture until the new one is ready.
    protected void resetPlayerState() {
        showShutter();
    }

    // A stream that is ready starts playing only while the screen is in front.
    protected boolean shouldPlayWhenReady() {
        // A stream that is ready starts playing only while the fragment is resumed.
        return isResumed();
    }

    // method switches controller to "on-air" mode
    protected void switchToAir() {
        // Before prepareRows has built the controls row, this returns without changing the mode.
        if (liveAction == null || controlsRow == null) {
            return;
        }

        playbackMode = PlaybackMode.AIR;
        updateControls();
    }

    /*
        Fragment useful methods
     */
    // checks if current playback mode is "on-air"
    public boolean isLive() {
        // TIMESHIFT counts as live, so the current program follows the clock and updateControls
        // uses its live branches.
        return playbackMode == PlaybackMode.AIR || playbackMode == PlaybackMode.TIMESHIFT;
    }

    // method sets to "archive" mode
    protected void switchToArchive() {
        if (liveAction == null || controlsRow == null) {
            return;
        }

        // The pause icon is set before the mode changes; updateControls then also shows pause for
        // archive.
        playPauseAction.showPause();
        playbackMode = PlaybackMode.ARCHIVE;
        updateControls();
    }


    // method checks if current channel is radio
    Boolean isRadioChannel() {
        // A one-element array lets the lambda set the result. It is true when any category of the
        // watched channel has id 26.
        final boolean[] hasRadio = {false};
        if (currentChannel == null || currentChannel.getCategories() == null) {
            return false;
        }
        currentChannel.getCategories().forEach(category -> {
            if (category.getId() == 26) {
                hasRadio[0] = true;
            }
        });
        return hasRadio[0];
    }

    /*
        Progress position update
     */
    public void updateProgressPosition(long duration, long position, long bufferedPosition) {
        // if there is no program - use channel info
        if (currentProgram == null) {
            if(currentChannel.isHasArchive()) {
                controlsRow.setDuration(duration);
                controlsRow.setCurrentPosition(position);
                controlsRow.setBufferedPosition(bufferedPosition);
                controlsPresenter.setProgress(duration, position);
                refreshCurrentProgram();
            }
            else {
                controlsRow.setDuration(1);
                controlsRow.setCurrentPosition(0);
                controlsRow.setBufferedPosition(0);
                controlsPresenter.setProgress(0L, 0L);
            }
            return;
        }



        switch (playbackMode) {
            // AIR: the bar spans the program, and the position is wall clock minus program start.
            // For example, for a 20:00–21:00 program at 20:15, duration is 3600000 and position
            // 900000 ms, and buffered equals the same live offset.
            case AIR: // if live playback
                duration = currentProgram.getDuration();
                if (!userSeeking) {
                    position = new Date().getTime() - currentProgram.getStart().getTime();
                }
                bufferedPosition = new Date().getTime() - currentProgram.getStart().getTime();
                break;
            // TIMESHIFT: player times are offsets from playbackStartDate. For example, with the
            // program starting at 20:00, playback starting at 20:10 and the player at 5 min,
            // position is 15 min into the program. The player's duration becomes the buffered end.
            case TIMESHIFT: { // if program timeshift (live)
                long programDuration = currentProgram.getDuration();
                // position is relative to playback start
                position = (playbackStartDate.getTime() + position) - currentProgram.getStart().getTime();
                bufferedPosition = (playbackStartDate.getTime() + duration) - currentProgram.getStart().getTime();
                duration = programDuration;
                break;
            }
            // ARCHIVE keeps the player's values. Reaching the end moves to the next finished
            // program or goes live.
            case ARCHIVE: // if archive playback
                if (!userSeeking) {
                    if(position >= duration) {
                        playArchiveOrPrompt();
                    }
                }
                break;
        }

        controlsRow.setDuration(duration);

        // Changes of more than 2 s are animated over 500 ms in whole seconds; smaller ones are set
        // directly. For example, from 10000 to 70000 ms the bar runs through 10 to 70 s.
        if (Math.abs(position - controlsRow.getCurrentPosition()) > 2000 && !userSeeking) {
            positionAnimator.cancel();
            positionAnimator = ValueAnimator.ofInt(
                    (int) (controlsRow.getCurrentPosition() / 1000),
                    (int) (position / 1000)
            );
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // A seek that starts during the animation stops it from writing, so the user's
                    // position wins.
                    if (userSeeking) {
                        return;
                    }
                    long animatedPosition = ((int) animation.getAnimatedValue() * 1000);
                    controlsRow.setCurrentPosition(animatedPosition);
                }
            });
            positionAnimator.setDuration(500);
            positionAnimator.start();

        } else {
            controlsRow.setCurrentPosition(position);
        }

        controlsRow.setBufferedPosition(bufferedPosition);

    }

    /*
        Program playback
     */

    protected void playProgram(Program program) {
        // The overlay is hidden first, even when the program is null.
        showControls(true);

        if(program == null) {
            return;
        }
        // A scheduled reload for live playback is cancelled because archive playback does not
        // follow the clock.
        if(hideHandler != null) {
            hideHandler.removeCallbacks(programRefreshTask);
        }

        Date now = new Date();
        // if user selected current program - return to live
        if(program.getStart().before(now) && program.getStop().after(now)) {
            // A program airing now is not played from the archive. From ARCHIVE this goes back to
            // live; in other modes nothing changes.
            if (playbackMode == PlaybackMode.ARCHIVE) {
                offerReturnToLive(false);
            }
            return;
        }
        else {
            // A past or future program clears any error before the archive checks run.
            setErrorInfo(null);
        }

        // Archive playback needs a logged-in user and a program with archive. Otherwise
        // currentProgram and the mode stay as they were.
        if (SessionStore.getUser() != null) {
            if (program.isHasArchive()) {
                switchToArchive();
                currentProgram = program;
                updateDetails();
                updateControls();
            }
        }
    }

    /**
     * Rebinds every action in both action rows, so flags set on action objects (on/off, icon
     * index, play or pause) become visible.
     */
    public void notifyRowsUpdated() {
        if(controlsRow == null) {
            return;
        }
        // The cast requires the primary actions adapter to be an ArrayObjectAdapter, as built by
        // this class.
        androidx.leanback.widget.ArrayObjectAdapter additionalActions =
                (androidx.leanback.widget.ArrayObjectAdapter) controlsRow.getPrimaryActionsAdapter();
        if (additionalActions != null) {
            additionalActions.notifyArrayItemRangeChanged(0, additionalActions.size());
        }

        androidx.leanback.widget.ArrayObjectAdapter layoutActions =
                (androidx.leanback.widget.ArrayObjectAdapter) controlsRow.getSecondaryActionsAdapter();
        if (layoutActions != null) {
            layoutActions.notifyArrayItemRangeChanged(0, layoutActions.size());
        }
    }

    void setConnectionQuality(boolean isGood) {
        if(controlsRow == null || connectionQualityAction == null) {
            return;
        }
        // Only real changes reach the action and the adapter.
        if(isGood == connectionQualityState) {
            return;
        }

        connectionQualityState = isGood;

        connectionQualityAction.setOn(isGood);
        androidx.leanback.widget.ArrayObjectAdapter actionsAdapter =
                (androidx.leanback.widget.ArrayObjectAdapter) controlsRow.getSecondaryActionsAdapter();
        if (actionsAdapter != null) {
            // The action's own position, which depends on whether buildControlsAdapter added the
            // favourite action.
            int index = actionsAdapter.indexOf(connectionQualityAction);
            if (index >= 0) {
                actionsAdapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    /**
     * Switches the play/pause icon and redraws the rows; before the controls row exists it does
     * nothing.
     */
    void setPlayingState(boolean isPlaying) {
        if(playPauseAction == null || controlsRow == null) {
            return;
        }
        if(isPlaying) {
            playPauseAction.showPause();
        }
        else {
            playPauseAction.showPlay();
        }
        notifyRowsUpdated();
    }

    /**
     * Cycles FIT to STRETCH, STRETCH to FILL, FILL to FIT, lays the surface out again and saves
     * the mode for the watched channel.
     */
    public void toggleScaleMode() {
        switch (scaleMode) {
            case FILL:
                scaleMode = ScaleMode.FIT;
                break;
            case FIT:
                scaleMode = ScaleMode.STRETCH;
                break;
            default:
                scaleMode = ScaleMode.FILL;
                break;
        }
        applyVideoLayout();
        saveZoomMode(currentChannel, scaleMode);
    }

    /**
     * Stores the mode's ordinal under the channel's key; apply writes in the background.
     */
    private void saveZoomMode(Channel channel, ScaleMode scaleMode) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getString(R.string.zoom_preference_file_key), Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(channel.getZoomPreferencesKey(), scaleMode.ordinal());
            editor.apply();
        }
    }

    /**
     * Recomputes every action's state from the mode, the cached programs and the channel's archive
     * flag, then redraws. It does nothing during an error, without a channel, or before the view
     * is ready.
     */
    public void updateControls() {
        if (errorInfo != null || currentChannel == null || !viewReady) {
            return;
        }
        boolean canLoadPrevious = false;
        boolean canLoadNext = false;
        Program pastArchiveProgram = ProgramCache.getPreviousProgram(currentProgram, currentChannel);
        Program nextArchiveProgram = ProgramCache.getNextArchiveProgram(currentProgram, currentChannel);
        // Previous is enabled only when the program before currentProgram has archive.
        if (pastArchiveProgram != null && pastArchiveProgram.isHasArchive()) {
            canLoadPrevious = true;
        }

        // Next is enabled when a next archive program exists, or always in ARCHIVE mode, where it
        // can also go back to live.
        if (nextArchiveProgram != null || playbackMode == PlaybackMode.ARCHIVE) {
            canLoadNext = true;
        }
        archiveAction.setOn(canLoadPrevious);
        timeshiftAction.setOn(canLoadNext);

        // The live action and the progress colour mark live (AIR) against recorded (TIMESHIFT,
        // ARCHIVE) playback.
        switch (playbackMode) {
            case AIR:
                liveAction.selectChannel();
                controlsPresenter.setProgressColor(true, getResources().getColor(R.color.colorPrimary));
                break;
            case TIMESHIFT:
                liveAction.selectProgram();
                controlsPresenter.setProgressColor(true, getResources().getColor(R.color.colorArchive));
                break;
            case ARCHIVE:
                liveAction.selectProgram();
                controlsPresenter.setProgressColor(true, getResources().getColor(R.color.colorArchive));
                break;
        }

        // Live with archive: pause shown, rewind on, fast forward off. Live without archive:
        // play/pause dimmed, both off. Archive: pause shown, both on.
        if (isLive() && currentChannel.isHasArchive()) {
            Logger.d("updateControls has archive");
            playPauseAction.showPause();
            rewindAction.setOn(true);
            fastForwardAction.setOn(false);
        } else if(isLive() && !currentChannel.isHasArchive()) {
            Logger.d("updateControls no archive");
            playPauseAction.dim();
            rewindAction.setOn(false);
            fastForwardAction.setOn(false);
        } else {
            Logger.d("updateControls program");
            playPauseAction.showPause();
            rewindAction.setOn(true);
            fastForwardAction.setOn(true);
        }
        // Derived from fast forward, so rewindLocked is true in every live mode.
        rewindLocked = !fastForwardAction.isOn();
        notifyRowsUpdated();
    }

    /**
     * Replaces all cards with the list's contents; it does nothing until both the adapter and the
     * list exist.
     */
    protected void updateChannelRow() {
        if (channelListAdapter == null || channels == null) {
            return;
        }
        System.out.println("my_debug: updateRows " + channels.size());
        channelListAdapter.clear();
        channelListAdapter.addAll(0, channels);
    }

    /**
     * Presenter for the channel row. Creating the row's view holder is where channelGrid gets its
     * value.
     */
    class ChannelGridPresenter extends ListRowPresenter {
        public ChannelGridPresenter(int zoomFactor) {
            super(zoomFactor);
        }

        @Override
        protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
            // The grid starts transparent; revealRows makes it visible later.
            ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
            channelGrid = vh.getGridView();
            if (channelGrid != null) {
                channelGrid.setAlpha(0f);
                channelGrid.setFocusable(true);
                channelGrid.setFocusableInTouchMode(true);
                // With a channel list already set, focus goes to the grid and the watched
                // channel's card is selected.
                if (channels != null && currentChannel != null) {
                    channelGrid.requestFocus();
                    channelGrid.setSelectedPosition(channels.indexOf(currentChannel));
                }
            }
            return vh;
        }
    }

    /**
     * Ease-in curve: output = 1 − f(1 − t)·scale, where f(x) = 1 − c^(−x) + k·x. With c = 100 and
     * k = 0, t = 0.5 gives 1 − 0.9·1.0101 ≈ 0.09, so the start is slow.
     */
    public class EaseInInterpolator implements TimeInterpolator {

        int curvature;
        int offset;
        final float scale;

        public EaseInInterpolator(int curv, int coef) {
            curvature = curv;
            offset = coef;
            // Normalises the curve so that f(1)·scale = 1. With c = 100 and k = 0, f(1) = 0.99 and
            // scale ≈ 1.0101, so the endpoints map 0 to 0 and 1 to 1.
            scale = 1f / curve(1, curv, coef);
        }

        float curve(float x, int curv, int coef) {
            return (float) -Math.pow(curv, -x) + 1 + coef * x;
        }

        @Override
        public float getInterpolation(float input) {
            return 1 - curve(1 - input, curvature, offset) * scale;
        }
    }

    /**
     * Ease-out curve: output = f(t)·scale with the same f as the ease-in. With c = 100 and k = 0,
     * t = 0.5 gives 0.9·1.0101 ≈ 0.91, so most of the change happens early.
     */
    public class EaseOutInterpolator implements TimeInterpolator {

        int curvature;
        int offset;
        final float scale;

        public EaseOutInterpolator(int curv, int coef) {
            curvature = curv;
            offset = coef;
            scale = 1f / curve(1, curv, coef);
        }

        float curve(float x, int curv, int coef) {
            return (float) -Math.pow(curv, -x) + 1 + coef * x;
        }

        @Override
        public float getInterpolation(float input) {
            return curve(input, curvature, offset) * scale;
        }
    }

    /*==============================================================================================
    =================================CHANNELS PLAYBACK FRAGMENT====================================
    ==============================================================================================*/

    private class ChannelDetailsPresenter extends DescriptionPresenter {

        /**
         * Last view holder that was bound. Redraws before the first bind only touch the fragment's
         * own info views.
         */
        private DescriptionPresenter.DescriptionViewHolder detailsViewHolder;

        private ChannelDetailsPresenter() {
            new DescriptionHelper();
        }

        @Override
        protected void onBindDescription(DescriptionPresenter.DescriptionViewHolder vh, Object item) {
            // Each bind captures the holder and redraws it with the current state.
            detailsViewHolder = vh;
            updateDescription();
        }

        /**
         * Fills the fragment's info bar for selectedChannel. The icon is loaded with Glide, with
         * the placeholder for loading, missing and failed images. The watched channel shows
         * currentProgram and other channels show selectedProgram. The air icon uses the air
         * colour, except for the watched channel outside live modes, which uses the archive
         * colour.
         */
        @SuppressLint("SetTextI18n")
        void showChannelDetails() {
            Logger.d("showChannelDetails");
            if(!viewReady) {
                return;
            }
            if (selectedChannel != null) {
                if (selectedChannel.getImage() != null && channelIcon != null) {
                    com.bumptech.glide.Glide.with(ChannelsPlaybackFragment.this.requireActivity())
                            .load(selectedChannel.getImage())
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.channel_placeholder)
                            .fallback(R.drawable.channel_placeholder)
                            .error(R.drawable.channel_placeholder)
                            .into(channelIcon);
                }

                Program nowProgram;
                // The comparison is by reference, so a channel counts as watched only if it is the
                // same object as currentChannel.
                if (selectedChannel == currentChannel) {
                    nowProgram = currentProgram;
                } else {
                    nowProgram = selectedProgram;
                }

                // if there is selected program - show it in controls, or hide controls otherwise
                if (nowProgram != null) {
                    int color = androidx.core.content.res.ResourcesCompat.getColor(ChannelsPlaybackFragment.this.getResources(),
                            R.color.colorAir, ChannelsPlaybackFragment.this.requireActivity().getTheme());
                    if (selectedChannel == currentChannel) {
                        if (isLive()) {
                            ChannelsPlaybackFragment.this.getActivity().getResources().getString(R.string.on_air);
                        } else {
                            ChannelsPlaybackFragment.this.getActivity().getResources().getString(R.string.in_recording);
                            color = androidx.core.content.res.ResourcesCompat.getColor(ChannelsPlaybackFragment.this.getResources(),
                                    R.color.colorArchive, ChannelsPlaybackFragment.this.requireActivity().getTheme());
                        }
                    } else {
                        ChannelsPlaybackFragment.this.getActivity().getResources().getString(R.string.on_air);
                    }
                    airProgram.setColorFilter(color);

                    currentProgramTitle.setText(nowProgram.getTitle());
                    currentProgramTitle.setVisibility(View.VISIBLE);
                    // The next title is shown only alongside a current title.
                    if (nextSelectedProgram != null) {
                        nextProgramTitle.setText(nextSelectedProgram.getTitle());
                        nextProgramTitle.setVisibility(View.VISIBLE);
                    } else {
                        nextProgramTitle.setVisibility(View.GONE);
                    }
                } else {
                    currentProgramTitle.setVisibility(View.GONE);
                    nextProgramTitle.setVisibility(View.GONE);
                }
            }

            // The leanback title and subtitle are cleared and hidden, since the info bar views
            // carry the program text.
            if (detailsViewHolder != null) {
                detailsViewHolder.hideAlertIcon();
                detailsViewHolder.getTitleView().setVisibility(View.GONE);
                detailsViewHolder.getSubtitleView().setVisibility(View.GONE);
                detailsViewHolder.getTitleView().setText(null);
                detailsViewHolder.getSubtitleView().setText(null);
            }
        }

        /**
         * Shows the alert icon and the error title. The subtitle stays hidden here because it
         * labels the error button instead.
         */
        void showErrorDetails() {
            Logger.d("showError %s", errorInfo);
            if (detailsViewHolder == null || errorInfo == null) {
                return;
            }
            detailsViewHolder.showAlertIcon();
            detailsViewHolder.getTitleView().setText(errorInfo.getTitle());
            detailsViewHolder.getSubtitleView().setText(null);
            detailsViewHolder.getSubtitleView().setVisibility(View.GONE);
            currentProgramTitle.setVisibility(View.GONE);
            nextProgramTitle.setVisibility(View.GONE);
        }

        /**
         * The error state takes precedence over channel details.
         */
        void updateDescription() {
            Logger.d("updateDescription");
            if (errorInfo == null) {
                showChannelDetails();
            } else {
                Logger.d("updateDescription mError: %s", errorInfo.getTitle());
                showErrorDetails();
            }
        }
    }
}
