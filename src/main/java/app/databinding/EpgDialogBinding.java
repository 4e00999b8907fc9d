/*
 * Holds the views of the epg_dialog layout: the BrowseConstraingLayout root, three
 * VerticalGridViews for categories, channels and programs, two hint TextViews and a ProgressBar.
 * The inflate methods build the layout and hand the root to bind. bind casts the root and looks up
 * the six child views in a fixed order. It either returns a binding with all of them or throws
 * naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.widget.BrowseConstraingLayout;

/**
 * View binding of res/layout/epg_dialog.xml: the root and every view with an id.
 */
public final class EpgDialogBinding {
    @NonNull
    private final BrowseConstraingLayout rootView;

    /**
     * This is the same object as rootView. bind casts the root itself into this field rather than
     * looking up a child, so getRoot() and browseLayout always return one view.
     */
    @NonNull
    public final BrowseConstraingLayout browseLayout;

    @NonNull
    public final VerticalGridView categoriesGrid;

    @NonNull
    public final VerticalGridView gridChannels;

    @NonNull
    public final VerticalGridView gridPrograms;

    @NonNull
    public final TextView noChannelsHint;

    @NonNull
    public final TextView noProgramHint;

    @NonNull
    public final ProgressBar progressBar;

    private EpgDialogBinding(@NonNull BrowseConstraingLayout rootView, @NonNull BrowseConstraingLayout browseLayout, @NonNull VerticalGridView categoriesGrid, @NonNull VerticalGridView gridChannels, @NonNull VerticalGridView gridPrograms, @NonNull TextView noChannelsHint, @NonNull TextView noProgramHint, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.browseLayout = browseLayout;
        this.categoriesGrid = categoriesGrid;
        this.gridChannels = gridChannels;
        this.gridPrograms = gridPrograms;
        this.noChannelsHint = noChannelsHint;
        this.noProgramHint = noProgramHint;
        this.progressBar = progressBar;
    }

    @NonNull
    public BrowseConstraingLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EpgDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EpgDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the root detached while still giving it layout params from parent.
        // When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.epg_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EpgDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast runs before any lookup, so a root of another type fails with
            // ClassCastException rather than the missing-view exception.
            BrowseConstraingLayout browseLayout = (BrowseConstraingLayout) rootView;

            // Order matters for error reporting. If both categories_grid and progress_bar are
            // missing, id still holds categories_grid at the break, so only that one is named.
            id = R.id.categories_grid;
            VerticalGridView categoriesGrid = rootView.findViewById(id);
            if (categoriesGrid == null) {
                break missingId;
            }

            id = R.id.grid_channels;
            VerticalGridView gridChannels = rootView.findViewById(id);
            if (gridChannels == null) {
                break missingId;
            }

            id = R.id.grid_programs;
            VerticalGridView gridPrograms = rootView.findViewById(id);
            if (gridPrograms == null) {
                break missingId;
            }

            id = R.id.no_channels_hint;
            TextView noChannelsHint = rootView.findViewById(id);
            if (noChannelsHint == null) {
                break missingId;
            }

            id = R.id.no_program_hint;
            TextView noProgramHint = rootView.findViewById(id);
            if (noProgramHint == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            return new EpgDialogBinding((BrowseConstraingLayout) rootView, browseLayout, categoriesGrid, gridChannels, gridPrograms, noChannelsHint, noProgramHint, progressBar);
        }
        // getResourceName turns the numeric id into the package:type/entry resource name used in
        // the message. This line is reached only through a break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
