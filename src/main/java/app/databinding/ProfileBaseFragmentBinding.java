/*
 * Gives typed access to the profile_base_fragment layout: a LinearLayout root with a container
 * LinearLayout and title and description TextViews. Both inflate overloads end in bind. bind
 * checks the three ids in the order container, description, title, and either returns a fully
 * populated binding or throws naming the first absent id.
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
 * View binding of res/layout/profile_base_fragment.xml: the root and every view with an id.
 */
public final class ProfileBaseFragmentBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A child LinearLayout found by id, distinct from the root that getRoot returns.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView title;

    private ProfileBaseFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull TextView description, @NonNull TextView title) {
        this.rootView = rootView;
        this.container = container;
        this.description = description;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileBaseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileBaseFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Parent is used only for layout params. When attachToParent is false, the returned root
        // has params sized for parent but no parent of its own.
        View root = inflater.inflate(R.layout.profile_base_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileBaseFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.container;
            LinearLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all three lookups return non-null. The root cast throws
            // ClassCastException if the root is not a LinearLayout.
            return new ProfileBaseFragmentBinding((LinearLayout) rootView, container, description, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
