package ua.lormelor.androidtv.playback;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.utels.tv.tv.R;

public class ChannelsPlaybackFragment_ViewBinding implements Unbinder {

    public ChannelsPlaybackFragment_ViewBinding(ChannelsPlaybackFragment target, View source) {
        target.mVideoSurfaceView = Utils.c(
                source, R.id.surface_view, "field 'mVideoSurfaceView'", SurfaceView.class);
        target.mBackgroundView = Utils.findRequiredView(
                source, R.id.playback_fragment_background, "field 'mBackgroundView'");
        target.mShutterView = Utils.findRequiredView(source, R.id.shutter, "field 'mShutterView'");
        target.mProgressView = Utils.c(
                source, R.id.progress, "field 'mProgressView'", ProgressBar.class);
        target.infoContainer = Utils.c(
                source, R.id.info_container, "field 'infoContainer'", LinearLayout.class);
        target.channelIcon = Utils.c(
                source, R.id.channel_icon, "field 'channelIcon'", ImageView.class);
        target.currentProgramTitle = Utils.c(
                source, R.id.current_program_title, "field 'currentProgramTitle'", TextView.class);
        target.nextProgramTitle = Utils.c(
                source, R.id.next_program_title, "field 'nextProgramTitle'", TextView.class);
        target.mClock = Utils.c(source, R.id.clock, "field 'mClock'", TextView.class);
        target.imageRadio = Utils.c(source, R.id.image_radio, "field 'imageRadio'", ImageView.class);
        target.airProgram = Utils.c(source, R.id.air_program, "field 'airProgram'", ImageView.class);
    }
}
