/*
 * Empty-state page for the favourites row: a full-size, centred text view, supplied to the browse
 * screen through the MainFragmentAdapterProvider contract.
 */
package ua.lormelor.androidtv.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;

import ua.utels.tv.tv.R;

/**
 * Page of the favourites category while it has no channels: a message only.
 */
public class FavoritesFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    /**
     * BrowseSupportFragment asks its main fragments for this adapter to coordinate with them. One
     * instance is created per fragment and always returned.
     */
    private final BrowseSupportFragment.MainFragmentAdapter<Fragment> mainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<>(this);

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code rather than inflated, so the container is not used.
        TextView message = new TextView(requireContext());
        message.setText(R.string.no_fav_channels);
        message.setGravity(Gravity.CENTER);
        message.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return message;
    }
}
