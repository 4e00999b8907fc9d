/*
 * Binds the only_clients_dialog layout, whose LinearLayout root holds a single description
 * TextView. The inflate overloads build the layout and delegate to bind. bind looks up the
 * description and throws with its resource name if it is missing.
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

/**
 * View binding of res/layout/only_clients_dialog.xml: the root and every view with an id.
 */
public final class OnlyClientsDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView description;

    private OnlyClientsDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView description) {
        this.rootView = rootView;
        this.description = description;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnlyClientsDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnlyClientsDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached and added to parent only when attachToParent is true,
        // and that path needs a non-null parent.
        View root = inflater.inflate(R.layout.only_clients_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnlyClientsDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Even with one required view, id is set first so that the shared error path below can
            // report description by name.
            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            return new OnlyClientsDialogBinding((LinearLayout) rootView, description);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
