/*
 * Holds the eight views of the video_settings_dialog layout under its FrameLayout root. They are
 * the bandwidth, video quality and settings title TextViews, a close WidgetButton, the info and
 * panel LinearLayouts, a plain overlay View and a settings VerticalGridView. The inflate overloads
 * produce the root and pass it to bind. bind resolves every id in a fixed order and either returns
 * a complete binding or throws naming the first missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.widget.WidgetButton;

/**
 * View binding of res/layout/video_settings_dialog.xml: the root and every view with an id.
 */
public final class VideoSettingsDialogBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView bandwidth;

    @NonNull
    public final WidgetButton closeButton;

    @NonNull
    public final LinearLayout info;

    /**
     * Typed as plain View, so any view class can carry the overlay id without the lookup's cast
     * failing.
     */
    @NonNull
    public final View overlay;

    @NonNull
    public final LinearLayout panel;

    /**
     * A leanback VerticalGridView. The binding only holds it, and giving it an adapter is left to
     * the code using the binding.
     */
    @NonNull
    public final VerticalGridView settingsList;

    @NonNull
    public final TextView settingsTitle;

    @NonNull
    public final TextView videoQuality;

    private VideoSettingsDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView bandwidth, @NonNull WidgetButton closeButton, @NonNull LinearLayout info, @NonNull View overlay, @NonNull LinearLayout panel, @NonNull VerticalGridView settingsList, @NonNull TextView settingsTitle, @NonNull TextView videoQuality) {
        this.rootView = rootView;
        this.bandwidth = bandwidth;
        this.closeButton = closeButton;
        this.info = info;
        this.overlay = overlay;
        this.panel = panel;
        this.settingsList = settingsList;
        this.settingsTitle = settingsTitle;
        this.videoQuality = videoQuality;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoSettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoSettingsDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToParent false, so parent only supplies layout params. The root is
        // then added to parent only if asked.
        View root = inflater.inflate(R.layout.video_settings_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoSettingsDialogBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run bandwidth, close_button, info, overlay, panel, settings_list,
        // settings_title, video_quality. If overlay and panel are both missing, the break at
        // overlay leaves id at R.id.overlay and panel is never checked.
        missingId: {
            id = R.id.bandwidth;
            TextView bandwidth = rootView.findViewById(id);
            if (bandwidth == null) {
                break missingId;
            }

            id = R.id.close_button;
            WidgetButton closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.info;
            LinearLayout info = rootView.findViewById(id);
            if (info == null) {
                break missingId;
            }

            id = R.id.overlay;
            View overlay = rootView.findViewById(id);
            if (overlay == null) {
                break missingId;
            }

            id = R.id.panel;
            LinearLayout panel = rootView.findViewById(id);
            if (panel == null) {
                break missingId;
            }

            id = R.id.settings_list;
            VerticalGridView settingsList = rootView.findViewById(id);
            if (settingsList == null) {
                break missingId;
            }

            id = R.id.settings_title;
            TextView settingsTitle = rootView.findViewById(id);
            if (settingsTitle == null) {
                break missingId;
            }

            id = R.id.video_quality;
            TextView videoQuality = rootView.findViewById(id);
            if (videoQuality == null) {
                break missingId;
            }

            // All eight lookups have returned non-null by this point. The FrameLayout cast of the
            // root is the last check and throws ClassCastException on another root type.
            return new VideoSettingsDialogBinding((FrameLayout) rootView, bandwidth, closeButton, info, overlay, panel, settingsList, settingsTitle, videoQuality);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
