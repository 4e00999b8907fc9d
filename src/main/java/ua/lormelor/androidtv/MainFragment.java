/*
 * Builds a leanback browse screen whose header column holds a profile row, a search row and one
 * row per channel category sorted by order. Each row opens its content fragment through the nested
 * factory. Rows are built on the first resume, rebuilt when a broadcast reports a user or channel
 * change, and rebuilt when the category count differs on a later resume. Each build clears and
 * refills the one rows adapter, then restores the last chosen category. Focus changes and banner
 * broadcasts drive a background image inserted beneath the browse frame; the receiver registered
 * in onViewCreated is removed in onDestroy.
 */
package ua.lormelor.androidtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.data.ChannelProvider;
import app.data.SessionStore;
import app.data.TopBannersManager;
import cards.CardPresenter;
import app.tv.cards.TopBannerCardView;

import connection.Utils;
import logging.Logger;
import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.settings.FavoritesFragment;
import ua.lormelor.androidtv.settings.SearchFragment;
import ua.lormelor.androidtv.settings.SettingsFragment;
import ua.lormelor.androidtv.widget.ChannelCard;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.common.models.User;

/**
 * Main browse screen with profile, search and channel category rows over a top banner background.
 */
public class MainFragment extends BrowseSupportFragment {
    /**
     * Header item ids for the two fixed rows. createFragment compares a row's header id with these
     * to return SettingsFragment or SearchFragment.
     */
    public final static Long PROFILE_ROW_ID = 100003L;
    public final static Long SEARCH_ROW_ID = 100004L;
    private Handler handler;

    /**
     * Card currently showing the selected state. onGlobalFocusChanged clears it before marking the
     * newly focused card, so this path leaves at most one card marked.
     */
    private ChannelCard selectedCard;
    /**
     * Kept in a field so the same listener instance is the one added to the root view tree in
     * onCreateView.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener focusListener = this::onGlobalFocusChanged;

    private BackgroundManager backgroundManager;
    private ArrayObjectAdapter rowsAdapter;
    private BroadcastReceiver updatesReceiver;
    private View backgroundContainer;
    private ImageView backgroundImage;
    private ImageView topLogo;
    /**
     * True between the start and stop of a headers transition, as set by the listener installed in
     * onCreateView.
     */
    public boolean rowSelected = false;
    /**
     * Sorted categories from the last populateRows. selectLastChannelRow maps index i here to
     * adapter position i + 2, and onResume compares its size with a fresh fetch.
     */
    ArrayList<ChannelCategory> categories;

    public MainFragment() {
        // Main-looper handler. onDestroy and the row factory both drop all of its pending callbacks.
        handler = new Handler(Looper.getMainLooper());
        // UserChanged and ChannelsUpdated both rebuild the rows, and TopBannersUpdated shows the
        // first banner. IspHasChanged is only logged, and the other registered actions do nothing.
        updatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( final Context context, final android.content.Intent intent ) {
                String action = intent.getAction();
                if ( action != null ) {
                    switch ( action ) {
                        case "triolan.Broadcast.UserChanged":
                            Logger.log("USER_CHANGED");
                            // Reset row selection
                            setSelectedPosition(0);
                            loadData();
                            break;

                        case "triolan.Broadcast.IspHasChanged":
                            Logger.log("ISP_HAS_CHANGED");
                            break;

                        case "triolan.Broadcast.ChannelsUpdated":
                            Logger.log("CHANNELS_UPDATED");
                            // Reset row selection
                            setSelectedPosition(0);
                            loadData();
                            break;

                        case "triolan.Broadcast.TopBannersUpdated":
                            // Only the first banner is shown; a null or empty list leaves the
                            // current background unchanged.
                            List<TopBanner> banners = TopBannersManager.getAllBanners();
                            if ( banners != null && banners.size() > 0 ) {
                                showBanner( banners.get( 0 ) );
                            }
                            break;

                        // Registered in registerUpdatesReceiver but deliberately handled as no-ops
                        // here.
                        case "triolan.Broadcast.LiteProgramUpdated":
                        case "triolan.Broadcast.ChannelAddedToFavorites":
                        case "triolan.Broadcast.ChannelRemovedFromFavorites":
                        case "android.intent.action.TIME_TICK":
                        case "triolan.Broadcast.TopChannelsUpdated":
                            break;
                    }
                }
            }
        };
    }

    private void populateRows() {
            // Clearing first leaves the adapter holding only the rows added below. If
            // fetchCategories returns null, the adapter stays empty.
            rowsAdapter.clear();

            // Get channel categories
            categories = fetchCategories();
            if ( categories != null ) {
                // Sort categories by their order
                Collections.sort( categories, new Comparator<ChannelCategory>() {
                    @Override
                    public int compare( final ChannelCategory o1, final ChannelCategory o2 ) {
                        // Ascending by getOrder, with equal orders comparing as 0.
                        // Collections.sort is stable, so ties keep provider order. Example: orders
                        // 3, 1, 2 become 1, 2, 3.
                        return o1.getOrder() < o2.getOrder() ? -1 : o1.getOrder() == o2.getOrder() ? 0 : 1;
                    }
                } );

                // Special rows, profile and search
                // Profile
                HeaderItem profileHeader = new HeaderItem( PROFILE_ROW_ID, getString( R.string.profile ) );
                Row profileRow = new PageRow( profileHeader );
                // Row ids match adapter positions (0 and 1 here, then 2 upward), while header ids
                // pick the fragment in createFragment.
                profileRow.setId( 0 );
                rowsAdapter.add( profileRow );

                // Search
                HeaderItem searchHeader = new HeaderItem( SEARCH_ROW_ID, getString( R.string.search ) );
                Row searchRow = new PageRow( searchHeader );
                searchRow.setId( 1 );
                rowsAdapter.add( searchRow );


                // Channel category rows
                int index = 2;
                for ( ChannelCategory channelCategory : categories ) {
                    Logger.log("channelCategory %s", channelCategory.getName() );
                    // The header id is the category id, which createFragment later passes to
                    // ChannelProvider.getCategoryById.
                    HeaderItem header = new HeaderItem( channelCategory.getId(), channelCategory.getName() );
                    Row row = new PageRow( header );
                    row.setId( index );
                    rowsAdapter.add( row );
                    index++;
                }

                // Runs after every row is added, so the position it selects already exists in the
                // adapter.
                selectLastChannelRow();

            } else {
                Logger.log("mCategories is null");
            }
    }

    /**
     * A focused TopBannerCardView swaps the background to its banner. The selected flag then moves
     * from the previous ChannelCard to the new one, or is dropped when focus lands elsewhere.
     */
    private void onGlobalFocusChanged(View oldFocus, View newFocus) {
        Logger.log("globalFocus: old %s, new %s", oldFocus, newFocus);

        if ( newFocus instanceof TopBannerCardView ) {
            final TopBanner program = (( TopBannerCardView ) newFocus).getProgram();
            showBanner( program );
        }

        if ( selectedCard != null ) {
            selectedCard.setIsSelected( false );
        }

        if ( newFocus instanceof ChannelCard ) {
            ChannelCard card = ( ChannelCard ) newFocus;
            card.setIsSelected( true );
            selectedCard = card;
        } else {
            selectedCard = null;
        }
    }

    private void loadData() {
        // The adapter is created and attached only once. Later calls reuse it and just refill its
        // rows, and onResume treats a null adapter as "never loaded".
        if ( rowsAdapter == null ) {
            Logger.log("loadData");
            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
            setAdapter( rowsAdapter );
        }

        populateRows();
    }

    private void registerUpdatesReceiver() {
        // A broadcast reaches onReceive only if its action is added here, so a new case in the
        // switch also needs a line in this filter.
        android.content.IntentFilter intentFilter = new android.content.IntentFilter();
        intentFilter.addAction( "triolan.Broadcast.IspHasChanged" );
        intentFilter.addAction( "triolan.Broadcast.UserChanged" );
        intentFilter.addAction( "android.intent.action.TIME_TICK" );
        intentFilter.addAction( "triolan.Broadcast.ChannelsUpdated" );
        intentFilter.addAction( "triolan.Broadcast.TopChannelsUpdated" );
        intentFilter.addAction( "triolan.Broadcast.TopBannersUpdated" );
        intentFilter.addAction( "triolan.Broadcast.LiteProgramUpdated" );
        intentFilter.addAction( "triolan.Broadcast.ChannelAddedToFavorites" );
        intentFilter.addAction( "triolan.Broadcast.ChannelRemovedFromFavorites" );

        // Registered on the activity, so unregisterUpdatesReceiver must unregister from the same
        // activity. requireActivity throws if the fragment is detached.
        requireActivity().registerReceiver( updatesReceiver, intentFilter );
    }

    private void setBannerImage( String url ) {
        // backgroundContainer is set only when the root view was a FrameLayout. Without it, or
        // once getActivity() is null, no banner is shown.
        if ( backgroundContainer != null && getActivity() != null ) {
            if ( backgroundImage != null && url != null ) {
                // Glide ties the load to this fragment's lifecycle, cross-fades over 400 ms and
                // center-crops the image to fill the view.
                Glide.with( this ).load( url ).transition( DrawableTransitionOptions.withCrossFade( 400 ) ).centerCrop().into( backgroundImage );
                backgroundContainer.setVisibility( View.VISIBLE );
            } else {
                // A null url hides the whole background container rather than clearing the image.
                backgroundContainer.setVisibility( View.INVISIBLE );
            }
        }
    }

    private void setupVerticalGrid() {
        // The headers fragment may not have built its grid yet, in which case this returns null.
        VerticalGridView gridView = getHeadersSupportFragment().getVerticalGridView();
        if ( gridView == null ) {
            // Retries every 500 ms until the grid view exists, while the fragment is added.
            new Handler().postDelayed( () -> {
                if ( isAdded() ) setupVerticalGrid();
            }, 500 );
            return;
        }
        // 24 dp of horizontal padding and 4 dp between headers, converted to pixels for the
        // current display.
        int horizontalPadding = Utils.dpToPx( requireContext(), 24 );
        gridView.setPadding( horizontalPadding, 0, horizontalPadding, 0 );
        gridView.setVerticalSpacing( Utils.dpToPx( requireContext(), 4 ) );

        // With the percentage disabled, the alignment offset is the pixel value of this dimension
        // resource alone.
        gridView.setWindowAlignmentOffset( ( int ) getResources().getDimension(R.dimen.header_top_alligment ) );
        gridView.setWindowAlignmentOffsetPercent( BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED );
        gridView.setWindowAlignment( BaseGridView.WINDOW_ALIGN_LOW_EDGE );
        if ( getHeadersSupportFragment().getView() != null ) {
            getHeadersSupportFragment().getView().setPadding( 0, 0, 0, 0 );
            new TextView( requireContext() ).setBackgroundColor( Color.GREEN );
        }
        // The false argument turns off scaling, so header focus is highlighted without scaling the
        // item.
        FocusHighlightHelper.setupHeaderItemFocusHighlight( getHeadersSupportFragment().getBridgeAdapter(), false );

        // Every header item, the profile and search rows included, is drawn by a freshly created
        // CardPresenter.
        getHeadersSupportFragment().setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter( Object item ) {
                // Override default logic in favor of CardPresenter
                return new CardPresenter( requireContext() );
            }
        });
    }

    private void unregisterUpdatesReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps that from propagating, for instance when onViewCreated never ran.
        try {
            // Pairs with the registration in registerUpdatesReceiver on the same activity.
            requireActivity().unregisterReceiver( updatesReceiver );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        Logger.log("onCreate: " + (savedInstanceState == null) );

        // The fragment is attached by onCreate, so getActivity is non-null for these calls.
        setBrandColor( ContextCompat.getColor( getActivity(), R.color.sideMenuBackground ) );
        setHeadersState( HEADERS_ENABLED );
        setHeadersTransitionOnBackEnabled(true);

        // BackgroundManager.getInstance returns one manager per activity; the field guard skips
        // fetching it again.
        if ( backgroundManager == null ) {
            backgroundManager = BackgroundManager.getInstance( getActivity() );
        }

        // The background manager is attached to the window only when isAttached() reports false.
        if ( ! backgroundManager.isAttached() ) {
            backgroundManager.attach( getActivity().getWindow() );
        }

        // Every PageRow gets its content fragment from RowFragmentFactory.
        getMainFragmentRegistry()
            .registerFragment( PageRow.class, new MainFragment.RowFragmentFactory( backgroundManager ) );
    }

    @Override
    public void onDestroy() {
        // Clearing callbacks and unregistering before super stops broadcasts from calling loadData
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages( null );
        unregisterUpdatesReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");

        // Example: 5 cached categories and 6 fetched trigger a rebuild. Same-sized lists with
        // different contents, or a null on either side, leave the rows as they are.
        if ( rowsAdapter == null ) {
            loadData();

        } else {
            ArrayList<ChannelCategory> localCategories = fetchCategories();
            if ( categories != null && localCategories != null ) {
                try {
                    if ( categories.size() != localCategories.size() ) {
                        loadData();
                    }
                } catch ( Exception e ) {

                }
            }
        }

        // Runs on every resume, after any reload above.
        setupVerticalGrid();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver stays registered until onDestroy, so broadcasts received while paused still
        // rebuild the rows.
        registerUpdatesReceiver();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View root = super.onCreateView( inflater, container, savedInstanceState );
        if ( root != null ) {
            root.setBackgroundResource( R.color.colorBackground );
            // The root view tree reports focus moves between any of its views, which is how banner
            // cards and channel cards reach onGlobalFocusChanged.
            root.getViewTreeObserver().addOnGlobalFocusChangeListener( focusListener );
        }

        if ( root instanceof FrameLayout) {
            FrameLayout browseFrame = ( FrameLayout ) root;
            // Inflated without a parent, then added at index 0 so it draws beneath the browse
            // content as the background. Without a FrameLayout root, setBannerImage has no
            // container and does nothing.
            ConstraintLayout backgroundLayout = ( ConstraintLayout ) inflater.inflate( R.layout.main_fragment_backround_image, null, false );
            backgroundContainer = backgroundLayout.findViewById( R.id.container );
            backgroundImage = backgroundLayout.findViewById( R.id.imageView );
            browseFrame.addView( backgroundLayout, 0 );
        }

        // Only maintains rowSelected; the default transition behaviour is kept through the super
        // calls.
        setBrowseTransitionListener(new BrowseSupportFragment.BrowseTransitionListener() {
            @Override
            public void onHeadersTransitionStart( boolean swipeRefreshing ) {
                super.onHeadersTransitionStart( swipeRefreshing );
                rowSelected = true;
            }
            @Override
            public void onHeadersTransitionStop( boolean swipeRefreshing ) {
                super.onHeadersTransitionStop( swipeRefreshing );
                rowSelected = false;
            }
        } );
        return root;
    }

    @Override
    public View onInflateTitleView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Replaces the default title view. topLogo is set only here, so showTopLogo needs this to
        // have run first.
        View view = inflater.inflate( R.layout.main_title, container, false );
        topLogo = view.findViewById( R.id.top_logo );
        return view;
    }

    /**
     * The one source of categories for both populateRows and onResume's change check.
     */
    protected ArrayList<ChannelCategory> fetchCategories() {
        return ChannelProvider.getCategories();
    }

    /**
     * The host must be a MainActivity for the cast below. A stored id of 0, the preference
     * default, means nothing was saved, so selection falls to position 2, the first category row.
     * Example: a saved id found at index 1 of the sorted list selects position 3.
     */
    public void selectLastChannelRow() {
        if ( getActivity() == null ) {
            return;
        }

        MainActivity activity = ( MainActivity ) getActivity();
        User user = SessionStore.getUser();
        if ( activity.isDefaultStartup() && user != null && user.hasMoney() && user.hasTarif() ) {
            // Select the last selected channel category if default startup is true and user has money and a tariff
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getActivity() );
            long lastSelectedChannelCategoryId = sharedPreferences.getLong( "ua.lormelor.androidtv.last_channel_category_id", 0 );

            if ( lastSelectedChannelCategoryId > 0 ) {
                // The saved category must still exist in the provider before the sorted list is
                // searched for its id.
                ChannelCategory channelCategory = ChannelProvider.getCategoryById( lastSelectedChannelCategoryId );
                ObjectAdapter adapter = getAdapter();

                if ( channelCategory != null && adapter != null ) {
                    for ( int i = 0; i < categories.size(); i++ ) {
                        ChannelCategory category = categories.get( i );

                        if ( category.getId() == lastSelectedChannelCategoryId ) {
                            // Category rows follow the profile and search rows
                            setSelectedPosition( i + 2, false );
                            return;
                        }
                    }
                }
            }
        }

        setSelectedPosition( 2, false );
    }

    public void showBanner( TopBanner topBanner ) {
        if ( topBanner != null ) {
            // Uses getImage only when the type is not 2 and the channel id is 0 or less; otherwise
            // uses getBanner. Example: type 1 with channel 0 uses the image, while type 2 or
            // channel 5 uses the banner.
            if ( topBanner.getType() != 2 && topBanner.getChannelId() <= 0 ) {
                setBannerImage( topBanner.getImage() );
            } else {
                setBannerImage( topBanner.getBanner() );
            }
        } else {
            // A null banner hides the background container.
            setBannerImage( null );
        }
    }

    public void showTopLogo() {
        topLogo.setVisibility( View.VISIBLE );
    }

    /**
     * An inner class, so it can call showTopLogo, showBanner and the handler of the enclosing
     * fragment.
     */
    private class RowFragmentFactory extends BrowseSupportFragment.FragmentFactory {
        private final BackgroundManager backgroundManager;

        RowFragmentFactory( BackgroundManager backgroundManager ) {
            this.backgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment( Object row ) {
            // Only PageRow rows reach this factory, so the cast holds.
            Row rowHeaderItem = ( Row ) row;

            // Update background just before transitioning
            if ( backgroundManager.isAttached() ) {
                // Clears the window background before the new row's fragment appears, when the
                // manager is attached.
                backgroundManager.setDrawable( null );
            }
            showTopLogo();
            // Each row switch drops any callbacks still pending on the shared handler.
            handler.removeCallbacksAndMessages( null );

            // Checked in order: profile id, search id, a third fixed id that also opens
            // SettingsFragment, then category ids.
            if ( rowHeaderItem.getHeaderItem().getId() == PROFILE_ROW_ID ) {
                showBanner( null );
                return new SettingsFragment();
            } else if ( rowHeaderItem.getHeaderItem().getId() == SEARCH_ROW_ID ) {
                showBanner( null );
                return new SearchFragment();
            } else if ( rowHeaderItem.getHeaderItem().getId() == 100001L ) {
                showBanner( null );
                return new SettingsFragment();
            } else {
                // Any other header id must be a category the provider knows, or an
                // IllegalArgumentException is thrown.
                ChannelCategory category = ChannelProvider.getCategoryById( rowHeaderItem.getHeaderItem().getId() );
                if ( category == null ) {
                    throw new IllegalArgumentException( String.format( "Invalid row %s", row ) );
                }

                // Category rows take the first top banner as background, as the TopBannersUpdated
                // broadcast does.
                List<TopBanner> topBanners = TopBannersManager.getAllBanners();
                if ( topBanners != null && topBanners.size() > 0 ) {
                    showBanner( topBanners.get( 0 ) );
                }

                // For this one category id, an empty favorites list gives FavoritesFragment with
                // no background. A non-empty list falls through to TopProgramsFragment like any
                // other category.
                if ( category.getId() == 90002L ) {
                    if ( ChannelProvider.getFavoriteChannels().isEmpty() ) {
                        showBanner( null );
                        return new FavoritesFragment();
                    }
                }

                return TopProgramsFragment.newInstance( category.getId() );
            }
        }
    }
}
