/*
 * Gives typed access to the no_connection_screen layout: a FrameLayout root holding the connecting
 * text, description, main and reconnection containers and a retry WidgetButton. Callers either
 * inflate the layout here or bind an existing root. bind requires all five child ids under the
 * root and throws otherwise, so every public field is non-null once a binding exists.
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

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.widget.WidgetButton;

/**
 * View binding of res/layout/no_connection_screen.xml: the root and every view with an id.
 */
public final class NoConnectionScreenBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView connectingText;

    @NonNull
    public final TextView description;

    @NonNull
    public final LinearLayout mainContainer;

    @NonNull
    public final LinearLayout reconnectionContainer;

    /**
     * bind assigns whatever findViewById returns, so the view with id retry_button must be a
     * WidgetButton or the assignment throws ClassCastException.
     */
    @NonNull
    public final WidgetButton retryButton;

    private NoConnectionScreenBinding(@NonNull FrameLayout rootView, @NonNull TextView connectingText, @NonNull TextView description, @NonNull LinearLayout mainContainer, @NonNull LinearLayout reconnectionContainer, @NonNull WidgetButton retryButton) {
        this.rootView = rootView;
        this.connectingText = connectingText;
        this.description = description;
        this.mainContainer = mainContainer;
        this.reconnectionContainer = reconnectionContainer;
        this.retryButton = retryButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoConnectionScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container, and getRoot() must be
        // added to a view hierarchy by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NoConnectionScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.no_connection_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NoConnectionScreenBinding bind(@NonNull View rootView) {
        int id;
        // findViewById searches the root and all its descendants, so these ids need not belong to
        // direct children. The first null ends the block with id left at that lookup.
        missingId: {
            id = R.id.connecting_text;
            TextView connectingText = rootView.findViewById(id);
            if (connectingText == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.main_container;
            LinearLayout mainContainer = rootView.findViewById(id);
            if (mainContainer == null) {
                break missingId;
            }

            id = R.id.reconnection_container;
            LinearLayout reconnectionContainer = rootView.findViewById(id);
            if (reconnectionContainer == null) {
                break missingId;
            }

            id = R.id.retry_button;
            WidgetButton retryButton = rootView.findViewById(id);
            if (retryButton == null) {
                break missingId;
            }

            // The root cast comes last, after all lookups succeed. A root that is not a
            // FrameLayout therefore throws ClassCastException only when every id was found.
            return new NoConnectionScreenBinding((FrameLayout) rootView, connectingText, description, mainContainer, reconnectionContainer, retryButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
