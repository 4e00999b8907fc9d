/*
 * Connects ChannelsPlaybackFragment's view fields to the views in an inflated layout and later
 * clears them. The constructor looks up each view by resource ID under the given source view and
 * assigns it directly into the fragment's fields, so those fields must not be private. unbind
 * nulls the same fields and drops the target, and it can run only once per binding.
 */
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
    private ChannelsPlaybackFragment target;

    /**
     * Each findRequiredView or findRequiredViewAsType call throws if the ID is absent under source
     * or the view has the wrong class, and the message names the field. A layout change that
     * removes or retypes one of these views therefore fails here at bind time, not later as a null
     * field.
     */
    public ChannelsPlaybackFragment_ViewBinding(ChannelsPlaybackFragment target, View source) {
        this.target = target;
        target.mVideoSurfaceView = Utils.findRequiredViewAsType(
                source, R.id.surface_view, "field 'mVideoSurfaceView'", SurfaceView.class);
        target.mBackgroundView = Utils.findRequiredView(
                source, R.id.playback_fragment_background, "field 'mBackgroundView'");
        target.mShutterView = Utils.findRequiredView(source, R.id.shutter, "field 'mShutterView'");
        target.mProgressView = Utils.findRequiredViewAsType(
                source, R.id.progress, "field 'mProgressView'", ProgressBar.class);
        target.infoContainer = Utils.findRequiredViewAsType(
                source, R.id.info_container, "field 'infoContainer'", LinearLayout.class);
        target.channelIcon = Utils.findRequiredViewAsType(
                source, R.id.channel_icon, "field 'channelIcon'", ImageView.class);
        target.currentProgramTitle = Utils.findRequiredViewAsType(
                source, R.id.current_program_title, "field 'currentProgramTitle'", TextView.class);
        target.nextProgramTitle = Utils.findRequiredViewAsType(
                source, R.id.next_program_title, "field 'nextProgramTitle'", TextView.class);
        target.mClock = Utils.findRequiredViewAsType(source, R.id.clock, "field 'mClock'", TextView.class);
        target.imageRadio = Utils.findRequiredViewAsType(source, R.id.image_radio, "field 'imageRadio'", ImageView.class);
        target.airProgram = Utils.findRequiredViewAsType(source, R.id.air_program, "field 'airProgram'", ImageView.class);
    }

    @Override
    public void unbind() {
        ChannelsPlaybackFragment target = this.target;
        // A second unbind finds target already null and throws, so a double unbind is reported
        // rather than silently ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer holds
        // the fragment.
        this.target = null;
        target.mVideoSurfaceView = null;
        target.mBackgroundView = null;
        target.mShutterView = null;
        target.mProgressView = null;
        target.infoContainer = null;
        target.channelIcon = null;
        target.currentProgramTitle = null;
        target.nextProgramTitle = null;
        target.mClock = null;
        target.imageRadio = null;
        target.airProgram = null;
    }
}
