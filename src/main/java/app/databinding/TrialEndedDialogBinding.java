/*
 * Wraps the trial_ended_dialog layout, a LinearLayout root with a back WidgetButton and a
 * description TextView. Callers inflate it or bind an existing root. bind looks up button_back,
 * then description, and throws with the missing id's resource name if either lookup returns null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.widget.WidgetButton;

/**
 * View binding of res/layout/trial_ended_dialog.xml: the root and every view with an id.
 */
public final class TrialEndedDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WidgetButton buttonBack;

    @NonNull
    public final TextView description;

    private TrialEndedDialogBinding(@NonNull LinearLayout rootView, @NonNull WidgetButton buttonBack, @NonNull TextView description) {
        this.rootView = rootView;
        this.buttonBack = buttonBack;
        this.description = description;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrialEndedDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrialEndedDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // If attachToParent is true and parent is null, addView throws NullPointerException after
        // inflation has already happened.
        View root = inflater.inflate(R.layout.trial_ended_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrialEndedDialogBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so the code after this block knows which id failed
        // without needing a separate variable per view.
        missingId: {
            id = R.id.button_back;
            WidgetButton buttonBack = rootView.findViewById(id);
            if (buttonBack == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            // Both children are non-null here, which is what lets the fields carry @NonNull.
            return new TrialEndedDialogBinding((LinearLayout) rootView, buttonBack, description);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
