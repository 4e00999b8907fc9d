/*
 * Holds the views of the player_error_dialog layout: a LinearLayout root with a back WidgetButton,
 * a channel ImageView, contacts and message TextViews and a message container. bind looks them up
 * in the order back button, icon, contacts, message, container, and returns a binding only when
 * all are found. The inflate overloads just produce a root and pass it to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.widget.WidgetButton;

/**
 * View binding of res/layout/player_error_dialog.xml: the root and every view with an id.
 */
public final class PlayerErrorDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WidgetButton buttonBack;

    @NonNull
    public final ImageView channelIcon;

    @NonNull
    public final TextView contacts;

    /**
     * Other bindings here also use R.id.message. That causes no clash, because each lookup
     * searches only this binding's own root.
     */
    @NonNull
    public final TextView message;

    @NonNull
    public final LinearLayout messageContainer;

    private PlayerErrorDialogBinding(@NonNull LinearLayout rootView, @NonNull WidgetButton buttonBack, @NonNull ImageView channelIcon, @NonNull TextView contacts, @NonNull TextView message, @NonNull LinearLayout messageContainer) {
        this.rootView = rootView;
        this.buttonBack = buttonBack;
        this.channelIcon = channelIcon;
        this.contacts = contacts;
        this.message = message;
        this.messageContainer = messageContainer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlayerErrorDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayerErrorDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false stops the inflater from attaching the root, so the explicit addView below
        // is the only attachment and happens at most once.
        View root = inflater.inflate(R.layout.player_error_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerErrorDialogBinding bind(@NonNull View rootView) {
        int id;
        // For example, if contacts is absent, the block breaks after button_back and channel_icon
        // succeed. id then equals R.id.contacts, and the exception names that id even if message
        // is missing too.
        missingId: {
            id = R.id.button_back;
            WidgetButton buttonBack = rootView.findViewById(id);
            if (buttonBack == null) {
                break missingId;
            }

            id = R.id.channel_icon;
            ImageView channelIcon = rootView.findViewById(id);
            if (channelIcon == null) {
                break missingId;
            }

            id = R.id.contacts;
            TextView contacts = rootView.findViewById(id);
            if (contacts == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = rootView.findViewById(id);
            if (message == null) {
                break missingId;
            }

            id = R.id.message_container;
            LinearLayout messageContainer = rootView.findViewById(id);
            if (messageContainer == null) {
                break missingId;
            }

            return new PlayerErrorDialogBinding((LinearLayout) rootView, buttonBack, channelIcon, contacts, message, messageContainer);
        }
        // If the id cannot be resolved to a name, getResourceName throws
        // Resources.NotFoundException before the NullPointerException is built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
