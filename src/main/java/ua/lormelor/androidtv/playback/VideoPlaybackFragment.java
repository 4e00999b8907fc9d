/*
 * Plays a TV channel in one of three modes: live air, timeshift and archive. Each play path
 * cancels the held CasRequest, starts a new one for the stream or program URL, arms a 5 s
 * connection watchdog, and on success hands the returned URL to an ExoPlayer HLS source. Failures
 * go through retryOrShowError, which retries at once, then twice more after 1 s, then shows an
 * error dialog. Connection checks either restore the UI and continue that retry ladder, or show
 * the no-connection screen. Holding a seek key moves playbackPosition in steps that grow over
 * time, and releasing it switches air to timeshift or seeks the player. The player is built in
 * onStart and released in onStop above API 23, and in onResume and onPause below that.
 */
package ua.lormelor.androidtv.playback;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import api.ApiHeaders;
import cas.CasRequest;
import connection.ConnectionQualityManager;
import app.data.ChannelProvider;
import app.data.ProgramCache;
import app.data.SessionStore;
import app.dialogs.BadConnectionDialog;
import app.dialogs.ChannelMessageDialog;
import app.dialogs.TrialEndedDialog;
import app.dialogs.VideoSettingsDialog;
import logging.Logger;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.settings.DevicesActivity;
import ua.lormelor.common.models.CasError;
import ua.lormelor.common.models.CasResponse;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.Program;
import ua.lormelor.common.models.Stream;

public class VideoPlaybackFragment extends ChannelsPlaybackFragment {
    /**
     * Category resolved in onCreate from the intent extras; setChannel saves preferences only
     * while it is non-null.
     */
    private ChannelCategory category;
    /**
     * Main-looper handler for delayed retries; cancelRetry removes every callback on it, not only
     * mRetryRunnable.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of retryPlayback calls since the last reset. onPlaybackDelayTimeout and
     * onPlaybackStarted set it back to 0, and retryOrShowError reads it to choose between retrying
     * and showing the error.
     */
    private int retryCount = 0;

    /**
     * The CAS request currently held; every play path calls releaseCasRequest before replacing it,
     * so only the latest request is kept.
     */
    private CasRequest casRequest;

    /**
     * While this dialog is showing, handlePlaybackError returns early, and playTimeshift and
     * playProgram refuse to start.
     */
    private ChannelMessageDialog errorDialog;

    /**
     * Clears the flag and removes every pending callback on connectionHandler, including a check
     * queued by scheduleConnectionCheck. CAS success and onPlaybackStarted call it, so a slow but
     * successful request does not end in a connection check.
     */
    private void cancelConnectionCheck() {
        connectionChecking = false;
        if (connectionHandler != null) {
            connectionHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelRetry() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The connectionChecking flag stops overlapping checks until onConnectionResult or
     * cancelConnectionCheck clears it.
     */
    private void checkConnection() {
        if (connectionChecking) {
            return;
        }

        Logger.log("checkHasConnection");
        connectionChecking = true;
        ConnectionQualityManager.checkConnection(hasConnection -> onConnectionResult(hasConnection), "VideoPlaybackFragment");
    }

    /**
     * Acts as a watchdog: any earlier pending check is removed first, so repeated calls restart
     * the 5 s timer instead of stacking checks. Play paths arm it just before executing a CAS
     * request.
     */
    private void scheduleConnectionCheck() {
        if (connectionHandler == null) {
            connectionHandler = new Handler(Looper.getMainLooper());
        }
        connectionHandler.removeCallbacksAndMessages(null);
        connectionHandler.postDelayed(() -> checkConnection(), 5000);
    }

    /**
     * Handles errors in order. Too many devices opens the device list. An expired token is
     * refreshed: success re-enters retryOrShowError, failure clears the session and opens login.
     * Any other error shows at most one error or trial dialog.
     */
    private void handlePlaybackError(CasError error) {
        if (error.type == CasError.ErrorType.TOO_MANY_DEVICES) {
            Intent intent = new Intent(requireContext(), DevicesActivity.class);
            startActivity(intent);
            return;
        }

        if (error.type == CasError.ErrorType.TOKEN_EXPIRED) {
            SessionStore.refreshToken(requireContext(), new SessionStore.SessionListener() {
                @Override
                public void onTokenRefreshFailed() {
                    SessionStore.clearSession(requireContext());
                    SessionStore.openLogin(requireContext());
                }

                @Override
                public void onTokenRefreshed() {
                    retryOrShowError();
                }
            });
            return;
        }

        // A dialog that exists but is not showing is dismissed before being replaced; one that is
        // showing blocks a new dialog.
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                return;
            } else {
                errorDialog.dismiss();
            }
        }

        if (trialDialog != null) {
            if (trialDialog.isShowing()) {
                return;
            } else {
                trialDialog.dismiss();
            }
        }

        errorDialog = new ChannelMessageDialog(requireContext());
        errorDialog.setOnCancelListener(dialogInterface -> onErrorDialogCancel(dialogInterface));

        Channel mCurrentChannel = getCurrentChannel();
        // outside of live playback: no session access and channel not in the provider's list
        boolean accessLimited = playbackMode != ChannelsPlaybackFragment.PlaybackMode.AIR
                && !SessionStore.hasActiveSession()
                && !ChannelProvider.containsChannel(mCurrentChannel);

        // Only non-air playback with accessLimited false shows archive_not_available, for example
        // ARCHIVE with an active session. Air playback always falls to the else branch, because
        // accessLimited needs a non-AIR mode, and so does limited non-air playback.
        if (playbackMode != ChannelsPlaybackFragment.PlaybackMode.AIR && !accessLimited) {
            errorDialog.showMessage(mCurrentChannel, getString(R.string.archive_not_available));
            errorDialog.show();
        } else {
            if (error.type == CasError.ErrorType.AUTH_FOR_TRIAL || error.type == CasError.ErrorType.TRIAL_ENDED) {
                // Cancelling the trial dialog finishes the activity through onAccessDialogCancel.
                trialDialog = new TrialEndedDialog(requireContext());
                trialDialog.show();
                trialDialog.setOnCancelListener(dialogInterface -> onAccessDialogCancel(dialogInterface));
            } else {
                errorDialog.showMessage(mCurrentChannel, getString(R.string.channel_not_available));
                errorDialog.show();
            }
        }
    }

    /**
     * Does nothing once the view is gone, because it needs the activity and the grid.
     */
    private void showPlayerUi() {
        if (getView() == null) {
            return;
        }

        ((VideoPlaybackActivity) requireActivity()).hideNoConnectionScreen();
        getVerticalGrid().requestFocus();
    }

    /**
     * The selector is shared with the settings dialog, so choices made there change the same
     * selector the player uses. After the listeners are attached, playback starts by mode: isLive
     * plays the channel, otherwise the current program. Without a context nothing is built.
     */
    private void initializePlayer() {
        Logger.log("initializePlayer");
        if (getContext() != null) {
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            mTrackSelector = new DefaultTrackSelector(requireContext(), factory);
            trackSelectionDialog = new VideoSettingsDialog(requireContext());
            trackSelectionDialog.setTrackSelector(mTrackSelector);

            player = new SimpleExoPlayer.Builder(requireContext())
                    .setTrackSelector(mTrackSelector)
                    .build();
            player.setVideoSurfaceView(mVideoSurfaceView);
            player.addVideoListener(playerEventListener);
            player.addListener(playerEventListener);
            player.addAnalyticsListener(playerListener);

            if (isLive()) {
                playChannel();
            } else {
                playProgram();
            }
        }
    }

    private boolean isErrorDialogShowing() {
        return errorDialog != null && errorDialog.isShowing();
    }

    /**
     * A working connection restores the UI and takes one step of the retry ladder. A missing
     * connection only shows the no-connection screen and leaves retryCount as it is.
     */
    private void onConnectionResult(boolean hasConnection) {
        Logger.log("hasConnection %s", hasConnection);
        connectionChecking = false;
        if (hasConnection) {
            showPlayerUi();

            retryOrShowError();
        } else {
            showNoConnection();
        }
    }

    /**
     * On air, cancelling jumps to the first channel of the current list and resets the category to
     * the main one; a null or empty list finishes the activity. In timeshift or archive it returns
     * to live on the current channel.
     */
    private void onErrorDialogCancel(DialogInterface dialogInterface) {
        if (playbackMode == ChannelsPlaybackFragment.PlaybackMode.AIR) {
            ArrayList<Channel> channels = ChannelProvider.getCurrentChannels();
            if (channels != null && channels.size() > 0) {
                selectChannel(channels.get(0));
                playChannel();
                setCategory(ChannelProvider.getMainCategory());
            } else {
                requireActivity().finish();
            }
        } else {
            playCurrentChannel();
        }
    }

    private void onAccessDialogCancel(DialogInterface dialogInterface) {
        requireActivity().finish();
    }

    /**
     * Replays the current mode and counts the attempt. It is reached through mRetryRunnable from
     * retryOrShowError and restartPlayback.
     */
    private void retryPlayback() {
        Logger.log("playercall retry");
        switch (playbackMode) {
            case AIR:
                playChannel();
                break;
            case TIMESHIFT:
                playTimeshift();
                break;
            case ARCHIVE:
                playProgram();
                break;
        }
        retryCount++;
    }

    /**
     * Without a current program it falls back to live. The mode is set to TIMESHIFT before the
     * request so that onFirstFrameRendered and onSeekStopped treat the new stream as timeshift.
     */
    private void playTimeshift() {
        if (isErrorDialogShowing()) {
            return;
        }
        if (getCurrentProgram() == null) {
            playChannel();
            return;
        }
        releaseCasRequest();
        playbackMode = ChannelsPlaybackFragment.PlaybackMode.TIMESHIFT;
        updateControls();
        // Checked by onFirstFrameRendered to seek to the program position once the first frame is
        // rendered.
        mTimeshiftPending = true;

        String timeshiftUrl = getCurrentProgram().getTimeshiftUrl();
        casRequest = new CasRequest(timeshiftUrl, null);
        scheduleConnectionCheck();
        // onFailure here only starts a connection check; any retry then comes from
        // onConnectionResult.
        casRequest.execute(new CasRequest.Callback() {
            @Override
            public void onSuccess(CasResponse response) {
                Logger.log("playTimeshift onCas %s", response.playbackUrl);
                cancelConnectionCheck();
                playUrl(Uri.parse(response.playbackUrl));
            }

            @Override
            public void onError(CasError error) {
                Logger.log("playProgram onCasError %s", error);
                handlePlaybackError(error);
            }

            @Override
            public void onFailure() {
                Logger.log("playTimeshift onCasError");
                checkConnection();
            }
        });
    }

    private void playUrl(Uri uri) {
        // Does nothing unless the URI, player and getContext() are all non-null. The MIME type forces HLS
        // handling.
        if (uri != null && player != null && getContext() != null) {
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType("application/x-mpegURL")
                    .build();
            // A new data source factory is made per call, with a user agent built from the app
            // name.
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            dataSourceFactory.setUserAgent(Util.getUserAgent(requireContext(), ApiHeaders.getAppName()));
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            player.setMediaSource(factory.createMediaSource(mediaItem));
            player.prepare();
            // If this is false the player is prepared but not started here; onFirstFrameRendered
            // later sets play-when-ready to true anyway.
            if (shouldPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
        }
    }

    private void releaseCasRequest() {
        if (casRequest != null) {
            casRequest.cancel();
            casRequest = null;
        }
    }

    /**
     * Pending retries are cancelled first so that no queued retry starts a new CAS request after
     * the player is gone; the CAS request and position polling are stopped too.
     */
    private void releasePlayer() {
        cancelRetry();
        if (player != null) {
            player.release();
            player.removeListener(playerEventListener);
            player = null;
        }
        releaseCasRequest();
        stopTrackingPosition();
    }

    /**
     * Ladder: retryCount 0 retries at once, and 1 or 2 retry after 1 s. At 3 or more it shows the
     * error dialog, but only when no connection check is running; otherwise the check's result
     * decides. Because retryPlayback increments the count, three retries run before the error.
     */
    private void retryOrShowError() {
        if (retryCount < 1) {
            mRetryRunnable.run();
        } else if (retryCount < 3) {
            cancelRetry();
            retryHandler.postDelayed(mRetryRunnable, 1000);
        } else if (!connectionChecking) {
            if (isLive()) {
                handlePlaybackError(new CasError(CasError.ErrorType.SIMPLE_TEXT, getString(R.string.channel_not_available), ""));
            } else {
                handlePlaybackError(new CasError(CasError.ErrorType.SIMPLE_TEXT, getString(R.string.archive_not_available), ""));
                // Clearing playingChannel makes the next playChannel or scheduleStartDelay see
                // the channel as new.
                playingChannel = null;
            }
        }
    }

    /**
     * Saves the last channel id and category id to the default shared preferences, using 0 for a
     * null argument; apply writes them in the background.
     */
    private void savePreferences(Channel channel, ChannelCategory category) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        if (channel != null) {
            editor.putInt("ua.lormelor.androidtv.last_channel_id", channel.getId());
        } else {
            editor.putInt("ua.lormelor.androidtv.last_channel_id", 0);
        }

        if (category != null) {
            editor.putLong("ua.lormelor.androidtv.last_channel_category_id", category.getId());
        } else {
            editor.putLong("ua.lormelor.androidtv.last_channel_category_id", 0);
        }
        editor.apply();
    }

    /**
     * Uses the fragment's playbackPosition, not the player's, so during key-held seeking the
     * progress bar shows the pending target.
     */
    private void updateProgress() {
        if (player != null) {
            updateProgressPosition(player.getDuration(), playbackPosition, player.getBufferedPosition());
        }
    }

    /**
     * Skipped when the view is gone or errorInfo is already set, so an existing error message is
     * not covered by the no-connection screen.
     */
    private void showNoConnection() {
        if (getView() == null) {
            return;
        }

        if (errorInfo != null) {
            return;
        }

        if (trackSelectionDialog != null && trackSelectionDialog.isShowing()) {
            trackSelectionDialog.dismiss();
        }
        hideProgress();
        ((VideoPlaybackActivity) requireActivity()).showNoConnectionScreen();
    }

    /**
     * Shows the progress indicator if playback has not started within 3 s. hideProgress removes
     * every pending post of this runnable.
     */
    private void scheduleTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.postDelayed(mShowProgressRunnable, 3000);
    }

    /**
     * Polls the player position into playbackPosition every 1 s. It does not start while the user
     * is seeking, so the pending seek target is not overwritten. Earlier callbacks are removed so
     * only one poll loop runs.
     */
    private void startTrackingPosition() {
        Logger.log("startTrackingPlaybackPosition");
        if (userSeeking) {
            return;
        }
        if (positionHandler == null) {
            positionHandler = new Handler();
        }
        positionHandler.removeCallbacksAndMessages(null);
        positionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackPosition = player.getCurrentPosition();
                updateProgress();
                positionHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private void stopTrackingPosition() {
        Logger.log("stopTrackingPlaybackPosition");
        if (positionHandler != null) {
            positionHandler.removeCallbacksAndMessages(null);
        }
        positionAnimator.cancel();
    }

    /**
     * Each user-data broadcast takes one step of the retry ladder.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //user data was updated, try to request cas again
            retryOrShowError();
        }
    };

    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    private void registerUserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserUpdated");
        requireActivity().registerReceiver(userUpdateReceiver, filter);
    }

    private void unregisterUserReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so failures are only printed.
        try {
            requireActivity().unregisterReceiver(userUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void playCurrentChannel() {
        super.playCurrentChannel();
        Toast.makeText(requireContext(), getString(R.string.you_are_on_air), Toast.LENGTH_SHORT).show();
        // The debounce in playChannel drops this call if another play started less than 1 s
        // earlier.
        playChannel();
    }

    @Override
    public void onDestroy() {
        unregisterUserReceiver();
        timeoutHandler.removeCallbacksAndMessages(null);
        positionHandler.removeCallbacksAndMessages(null);
        seekHandler.removeCallbacksAndMessages(null);
        delayedDialogHandler.removeCallbacksAndMessages(null);
        cancelConnectionCheck();
        super.onDestroy();
    }

    /**
     * Any pending delayed start is dropped first. The same channel already on air returns early.
     * Otherwise the mode becomes AIR and playback starts at once, or through scheduleStartDelay
     * when delay is true.
     */
    @Override
    protected void setChannel(Channel channel, boolean delay) {
        super.setChannel(channel, delay);
        cancelPlaybackDelay();
        if (playingChannel == channel && playbackMode == ChannelsPlaybackFragment.PlaybackMode.AIR) {
            return;
        }
        playbackMode = ChannelsPlaybackFragment.PlaybackMode.AIR;
        if (channel != null) {
            Logger.log("setChannel %s", channel.getName());
        }
        if (!delay) {
            mPlaybackDelayRunnable.run();
        } else {
            scheduleStartDelay();
        }
        if (category != null) {
            savePreferences(channel, category);
        }
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(mShowProgressRunnable);
        }
    }

    @Override
    @TargetApi(24)
    public void onPause() {
        super.onPause();
        // On API 23 and below, the player is released here and created in onResume. Above 23, onStart creates
        // it and onStop releases it.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    /**
     * The handler is set to null as well, so the next scheduleStartDelay makes a new one.
     */
    protected void cancelPlaybackDelay() {
        if (mPlaybackDelayHandler != null) {
            mPlaybackDelayHandler.removeCallbacks(mPlaybackDelayRunnable);
            mPlaybackDelayHandler = null;
        }
    }

    /**
     * One shared instance, run directly by retryOrShowError and restartPlayback or posted with a 1
     * s delay.
     */
    private Runnable mRetryRunnable = () -> retryPlayback();

    private Runnable mPlaybackDelayRunnable = () -> onPlaybackDelayTimeout();

    /**
     * A fresh start: the retry state is reset, the old stream is stopped and the player state
     * reset before dispatching on the mode.
     */
    private void onPlaybackDelayTimeout() {
        Logger.log("mPlaybackDelayRunnable");
        cancelRetry();
        retryCount = 0;

        if (player != null) {
            player.stop();
        }
        resetPlayerState();

        switch (playbackMode) {
            case AIR:
                playChannel();
                break;
            case TIMESHIFT:
                playTimeshift();
                break;
            case ARCHIVE:
                playProgram();
                break;
        }
    }

    /**
     * Ignored for a null program or while the error dialog is showing. It sets ARCHIVE and runs
     * the delay runnable at once, which ends in playProgram().
     */
    @Override
    protected void playProgram(Program program) {
        if (program == null || isErrorDialogShowing()) {
            return;
        } else {
            Logger.log("setProgram %s", program.getTitle());
        }
        stopTrackingPosition();
        super.playProgram(program);
        playbackMode = ChannelsPlaybackFragment.PlaybackMode.ARCHIVE;

        mPlaybackDelayRunnable.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above API 23 the player is built here only when none exists, so a player from onStart is
        // not rebuilt.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    protected void restorePreviousChannel() {
        if (previousChannel != null) {
            selectChannel(previousChannel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        registerUserReceiver();
    }

    @Override
    protected void onControlsHidden() {
        super.onControlsHidden();
    }

    @Override
    protected void onPreviousChannelAction() {
        super.onPreviousChannelAction();

        restorePreviousChannel();
    }

    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the fragment.
     */
    private Handler timeoutHandler = new Handler();
    private Runnable mShowProgressRunnable = () -> showProgress();
    private Handler delayedDialogHandler = new Handler(Looper.getMainLooper());

    public void playChannel() {
        // Debounce: calls within 1000 ms of the last accepted call are dropped. For example, calls
        // at 5,000 and 5,600 leave only the first, and lastPlayTime moves only when a call is
        // accepted.
        long current = System.currentTimeMillis();
        if ((current - lastPlayTime) < 1000) {
            return;
        } else {
            lastPlayTime = current;
        }

        Channel channel = getCurrentChannel();

        if (channel == null || getActivity() == null) {
            return;
        }

        playbackMode = ChannelsPlaybackFragment.PlaybackMode.AIR;

        playbackPosition = 0;
        Logger.log("playChannel %s", channel.getName());
        stopTrackingPosition();
        releaseCasRequest();

        Stream mCurrentChannelStream = channel.getSource().getStream();
        // Only streams of type YOUTVC are played; any other type shows channel_not_available in
        // place of the video.
        if (mCurrentChannelStream.getType() != Stream.Type.YOUTVC) {
            setErrorInfo(new ErrorInfo(getActivity().getResources().getString(R.string.channel_not_available)));
            return;
        }
        scheduleTimeout();
        // previousChannel records the last different channel so that onPreviousChannelAction can
        // return to it.
        if (channel != playingChannel) {
            previousChannel = playingChannel;
        }
        playingChannel = channel;
        String uri = mCurrentChannelStream.getUrl();
        Logger.log("playChannel url %s", uri);

        // An unavailable channel gets no CAS request; the error shows its start and stop times in
        // the device's time format.
        if (playingChannel.isAvailable()) {
            casRequest = new CasRequest(uri, null);
            scheduleConnectionCheck();
            casRequest.execute(new CasRequest.Callback() {
                @Override
                public void onSuccess(CasResponse response) {
                    cancelConnectionCheck();
                    Uri uri = Uri.parse(response.getPlaybackUrl());
                    Logger.log("onCas url %s", uri);
                    playUrl(uri);
                    logPlaybackStarted(channel);
                    ConnectionQualityManager.cancelChecks();
                }

                @Override
                public void onError(CasError error) {
                    Logger.log("onCasError(error) %s %s", error.type.toString(), error.message);
                    handlePlaybackError(error);
                }

                @Override
                public void onFailure() {
                    Logger.log("play channel onCasError");
                    showProgress();
                    checkConnection();
                    retryOrShowError();
                }
            });
        } else {
            DateFormat df = android.text.format.DateFormat.getTimeFormat(getActivity());
            String starts = df.format(playingChannel.getStartsAtDate());
            String stops = df.format(playingChannel.getStopsAtDate());
            setErrorInfo(new ErrorInfo(String.format(getActivity().getResources().getString(R.string.error_channel_not_available_in_time), starts, stops)));
        }
    }

    /**
     * Plays the current program as archive from position 0. Unlike playChannel, CAS onFailure only
     * starts a connection check.
     */
    public void playProgram() {
        if (isErrorDialogShowing()) {
            return;
        }

        scheduleTimeout();

        Program mCurrentProgram = getCurrentProgram();
        playbackMode = ChannelsPlaybackFragment.PlaybackMode.ARCHIVE;
        playbackPosition = 0;
        releaseCasRequest();

        Logger.log("playProgram %s", mCurrentProgram.getTitle());

        String uri = mCurrentProgram.getUrl();
        casRequest = new CasRequest(uri, null);
        scheduleConnectionCheck();
        casRequest.execute(new CasRequest.Callback() {
            @Override
            public void onSuccess(CasResponse response) {
                Logger.log("playProgram onCas %s", response.playbackUrl);
                cancelConnectionCheck();
                playUrl(Uri.parse(response.playbackUrl));
            }

            @Override
            public void onError(CasError error) {
                Logger.log("playProgram onCasError %s", error);
                handlePlaybackError(error);
            }

            @Override
            public void onFailure() {
                Logger.log("playProgram onCasError");
                checkConnection();
            }
        });
    }

    @Override
    protected void onNumberPressed(int progress) {
        // Number keys jump to a percentage only outside live playback.
        if (isLive()) {
            return;
        }
        super.onNumberPressed(progress);

        // Division comes before multiplication. A getDuration() of 3,600,000 and a progress of 25 give
        // 36,000 * 25 = 900,000.
        long time = player.getDuration() / 100 * progress;
        player.seekTo(time);
        updateProgress();
    }

    /**
     * Resets the retry ladder, clears any error text and disarms the connection watchdog, because
     * the stream is playing.
     */
    @Override
    protected void onPlaybackStarted() {
        Logger.log("onPlaybackStarted");
        cancelRetry();
        retryCount = 0;

        hideShutter();
        hideProgress();
        showPlayerUi();
        setErrorInfo(null);
        startTrackingPosition();
        cancelConnectionCheck();
        updateControls();
    }

    /**
     * Shows progress and arms the 5 s watchdog; recovery then runs through onConnectionResult and
     * retryOrShowError.
     */
    @Override
    protected void onPlayerError() {
        Logger.log("onPlayerError");
        showProgress();
        stopTrackingPosition();
        scheduleConnectionCheck();
    }

    @Override
    protected void onFirstFrameRendered() {
        Logger.log("onRenderFirstFrame: dur %s, pos %s", player.getDuration(), player.getCurrentPosition());

        Date now = new Date();
        // Date of the stream's start, taken as now minus getDuration(). A getDuration() of 7,200,000 puts it two
        // hours back.
        playbackStartDate = new Date(now.getTime() - player.getDuration());
        // Resets the backward-seek floor to the stream start; the timeshift branch moves it to the
        // program start.
        lastSeekTime = 0;
        // On air, when getCurrentPosition() is within 30 s of getDuration() and getDuration() is at least 50 s, playback is moved to
        // 40 s before getDuration(). For example, getDuration() 120,000 and getCurrentPosition() 100,000 give a gap of 20,000, so the
        // target is 80,000.
        if (playbackMode == ChannelsPlaybackFragment.PlaybackMode.AIR && player.getDuration() - player.getCurrentPosition() < 30000 && player.getDuration() >= 50000) {
            Logger.log("was shifted");
            player.seekTo(player.getDuration() - 40000);
        } else if (playbackMode == ChannelsPlaybackFragment.PlaybackMode.TIMESHIFT && mTimeshiftPending && getCurrentProgram() != null) {
            mTimeshiftPending = false;
            // Example: program start 10:00, playbackStartDate 9:00, playbackPosition 600,000 gives
            // 3,600,000 + 600,000 = 4,200,000 ms. lastSeekTime becomes 3,600,000, so seeking back
            // cannot go before the program start.
            long currentPlayerTime = getCurrentProgram().getStart().getTime() - playbackStartDate.getTime() + playbackPosition;
            player.seekTo(currentPlayerTime);
            lastSeekTime = getCurrentProgram().getStart().getTime() - playbackStartDate.getTime();
        }
        player.setPlayWhenReady(true);
    }

    /**
     * Limits the rewind-locked toast to once per 2 s.
     */
    private boolean rewindHintAllowed = true;
    private void allowRewindHint() {
        rewindHintAllowed = true;
    }

    private long seekStartTime = 0;
    /**
     * Position in ms in player stream time, shared by polling, key seeking, the progress bar and
     * onSeekStopped.
     */
    private long playbackPosition = 0;
    /**
     * Current step per seek tick, set by the repeating runnable from the hold time.
     */
    private int seekStep = 1;
    private Handler seekHandler = new Handler();

    /**
     * Repeated calls while a key is held only restart the tick loop. The first call records the
     * start time and stops polling. On air it sets the position from the wall clock: a program
     * that started 20 minutes ago gives 1,200,000.
     */
    @Override
    protected void onStartChangingPlaybackPosition(boolean forward) {
        Logger.log("onStartChangingPlaybackPosition");

        if (errorInfo != null) {
            return;
        }

        if (forward && rewindLocked) {
            if (rewindHintAllowed) {
                rewindHintAllowed = false;
                Toast.makeText(getContext(), R.string.rewind_locked, Toast.LENGTH_SHORT).show();
                new Handler(Looper.getMainLooper()).postDelayed(() -> allowRewindHint(), 2000);
            }
            return;
        }

        if (getCurrentProgram() == null) {
            return;
        }
        positionAnimator.cancel();
        if (!userSeeking) {
            seekStartTime = System.currentTimeMillis();
            stopTrackingPosition();
            if (playbackMode == ChannelsPlaybackFragment.PlaybackMode.AIR) {
                playbackPosition = new Date().getTime() - getCurrentProgram().getStart().getTime();
            }
        }

        userSeeking = true;
        seekHandler.removeCallbacksAndMessages(null);
        // The step is 1 % of the program length on live, else 1 % of getDuration(). A one-hour program
        // gives 36,000.
        int step;
        if (isLive() && getCurrentProgram() != null) {
            step = (int) (getCurrentProgram().getDuration() / 100f);
        } else {
            step = (int) (player.getDuration() / 100f);
        }

        // the seek step grows the longer the key is held
        new Runnable() {
            @Override
            public void run() {
                // Runs at once and then every 250 ms until seekHandler is cleared. With a step of
                // 36,000, each tick moves 36,000 in the first second, 72,000 up to 3 s, then
                // 108,000.
                long elapsedTime = System.currentTimeMillis() - seekStartTime;
                if (elapsedTime < 1000) {
                    seekStep = step;
                } else if (elapsedTime < 3000) {
                    seekStep = step * 2;
                } else {
                    seekStep = step * 3;
                }
                if (forward) {
                    seekForward();
                } else {
                    seekBackward();
                }
                updateProgress();
                seekHandler.postDelayed(this, 250);
            }
        }.run();
    }

    /**
     * Forward does nothing on air; backward still moves, and onSeekStopped then switches to
     * timeshift.
     */
    private void seekForward() {
        if (playbackMode == ChannelsPlaybackFragment.PlaybackMode.AIR) {
            return;
        }
        playbackPosition += seekStep;
        // Clamped to 1 s before getDuration() when the step overshoots.
        if (playbackPosition > player.getDuration()) {
            // Example: getDuration 3,600,000 and position 3,610,000 give 3,599,000.
            playbackPosition = player.getDuration() - 1000;
        }
    }

    /**
     * Clamped first to lastSeekTime, then to 0. Example: floor 3,600,000, position 3,620,000, step
     * 36,000 gives 3,584,000, which is raised to 3,600,000.
     */
    private void seekBackward() {
        playbackPosition = playbackPosition - seekStep;
        if (playbackPosition < lastSeekTime) {
            playbackPosition = lastSeekTime;
        } else if (playbackPosition < 0) {
            playbackPosition = 0;
        }
    }

    /**
     * The repeating seek ticks stop and the seek is applied 250 ms later; a new key press in that
     * time cancels it.
     */
    @Override
    protected void onStopChangingPlaybackPosition() {
        if (!userSeeking) {
            return;
        }
        seekHandler.removeCallbacksAndMessages(null);
        seekHandler.postDelayed(() -> onSeekStopped(), 250);
    }

    /**
     * Runs one retry at once, which counts toward retryCount.
     */
    public void restartPlayback() {
        mRetryRunnable.run();
    }

    private void onSeekStopped() {
        switch (playbackMode) {
            case AIR:
                // The accumulated position is applied by onFirstFrameRendered once the timeshift
                // stream starts, as an offset from the program start.
                playTimeshift();
                break;
            case TIMESHIFT:
                // Landing within 30 s of getDuration() returns to live. With a getDuration() of 3,600,000, positions
                // from 3,570,000 on switch to air.
                if (playbackPosition >= player.getDuration() - 30 * 1000) {
                    playCurrentChannel();
                } else {
                    player.seekTo(playbackPosition);
                }
                break;
            case ARCHIVE:
                player.seekTo(playbackPosition);
                break;
        }
        // Cleared only after the seek is applied, so position polling started by the new playback
        // does not overwrite the target.
        userSeeking = false;

        Logger.log("onStopChangingPlaybackPosition");
    }

    @Override
    protected void onSurfaceReady(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        Logger.log("onVideoSizeChanged %sx%s", width, height);
        if (trackSelectionDialog != null) {
            trackSelectionDialog.setHeight(height);
        }
    }

    /**
     * Only a channel other than the one playing gets a delayed start, 10 s later, replacing any
     * earlier delayed start.
     */
    protected void scheduleStartDelay() {
        Logger.log("startPlaybackDelayHandler");
        if (getCurrentChannel() != playingChannel) {
            cancelPlaybackDelay();
            mPlaybackDelayHandler = new Handler();
            mPlaybackDelayHandler.postDelayed(mPlaybackDelayRunnable, 10000);
        }
    }

    @Override
    protected void onPlayPauseRequested() {
        // Toggles play-when-ready from the player's current playing state and mirrors it in the
        // controls.
        if (player.isPlaying()) {
            player.setPlayWhenReady(false);
            setPlayingState(false);
        } else {
            player.setPlayWhenReady(true);
            setPlayingState(true);
        }
    }

    private Handler positionHandler = new Handler();
    private Handler connectionHandler = new Handler(Looper.getMainLooper());
    private Handler mPlaybackDelayHandler;
    private long lastPlayTime = 0;
    /**
     * Set by playTimeshift and consumed once by onFirstFrameRendered, so later first frames do not
     * seek again.
     */
    private boolean mTimeshiftPending = false;
    private boolean connectionChecking = false;
    private SimpleExoPlayer player;

    private com.google.firebase.analytics.FirebaseAnalytics analytics;

    protected Channel previousChannel, playingChannel;
    private TrialEndedDialog trialDialog;

    /**
     * Logs a playback_started event with the channel id, name and content type; skipped without a
     * name or an analytics instance.
     */
    public void logPlaybackStarted(Channel channel) {
        if (channel == null || channel.getName() == null) {
            return;
        }

        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", String.valueOf(channel.getId()));
            bundle.putString("item_name", channel.getName());
            bundle.putString("content_type", "tvchannel");

            analytics.logEvent("playback_started", bundle);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onCreate reads the channel, program and category from the intent extras. An unknown category
        // falls back to the all-channels category.
        if (getActivity() == null) {
            return;
        }
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());
        // A missing channel extra gives 0. If the provider returns no channel, the activity
        // finishes before any list or category is set.
        int channelId = getActivity().getIntent().getIntExtra("VideoPlaybackActivity", 0);
        int programId = getActivity().getIntent().getIntExtra("VideoPlaybackActivityProgram", 0);

        category = ChannelProvider.getCategoryById(getActivity().getIntent().getLongExtra("VideoPlaybackActivityCategory", ChannelProvider.getAllChannelsCategoryId()));
        if (category == null) {
            category = ChannelProvider.getAllChannelsCategory(getActivity());
        }
        Channel channel = ChannelProvider.getChannelById(channelId);

        if (channel == null) {
            getActivity().finish();
            return;
        }
        selectChannel(channel);

        setChannels(ChannelProvider.getCategoryChannels(category, getActivity()));
        setCategory(category);

        // With a program id, programs load asynchronously, and the matching program plays only if
        // the loaded channel is still the current one. Progress is hidden on every path.
        if (programId > 0) {
            ProgramCache.getPrograms(getContext(), channel, new ProgramCache.ProgramListener() {
                @Override
                public void onProgramsLoaded(ArrayList<Program> programs, Channel channel) {
                    Logger.log("onProgram");
                    if (channel == getCurrentChannel()) {
                        for (Program program : programs) {
                            if (program.getId() == programId) {
                                playProgram(program);
                            }
                        }
                    }
                    hideProgress();
                }

                @Override
                public void onProgramsFailed(Channel channel)  {
                    Logger.log("onProgramFailed");
                    hideProgress();
                }
            }, true);
        } else {
            hideProgress();
        }
    }

    /**
     * Turns bandwidth estimates into bitrate display, connection-quality state and a delayed
     * bad-connection dialog.
     */
    private final AnalyticsListener playerListener = new AnalyticsListener() {
        private void showBadConnectionDialog(long bitrate) {
            if (VideoPlaybackFragment.this.getView() == null) {
                return;
            }
            new BadConnectionDialog(VideoPlaybackFragment.this.requireContext(), bitrate).show();
        }

        @Override
        public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int loadTimeMs, long bytesLoaded, long bitrate) {
            // Example: 2,500,000 bps gives 2,500 kbps, which is above 2,000 and counts as high
            // bandwidth.
            long bitrateKbps = bitrate / 1000;
            if (trackSelectionDialog != null) {
                trackSelectionDialog.setBitrate(bitrateKbps);
            }
            boolean isHighBandwidth = bitrateKbps > 2000;
            if (isHighBandwidth != connectionQualityState) {
                // On a drop to low, a connection check is queued when player.isPlaying() is false, and the
                // bad-connection dialog follows in 5 s.
                if (!isHighBandwidth) {
                    if (!player.isPlaying()) {
                        scheduleConnectionCheck();
                    }
                    delayedDialogHandler.removeCallbacksAndMessages(null);
                    delayedDialogHandler.postDelayed(() -> showBadConnectionDialog(bitrateKbps), 5000);
                }
            }
            // Any high estimate cancels a pending dialog, so the dialog shows only if no high
            // estimate arrives within the 5 s.
            if (isHighBandwidth) {
                delayedDialogHandler.removeCallbacksAndMessages(null);
            }
            setConnectionQuality(isHighBandwidth);
        }

        @Override
        public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int state) {
        }
    };
}
