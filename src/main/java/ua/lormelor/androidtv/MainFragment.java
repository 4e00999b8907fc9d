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
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.b0_2;
import androidx.leanback.widget.f1_2;
import androidx.leanback.widget.g1_2;
import androidx.leanback.widget.k1_2;
import androidx.leanback.widget.m0_2;
import androidx.leanback.widget.p0_2;
import androidx.leanback.widget.w0_2;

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
public class MainFragment extends androidx.leanback.app.f_2 {
    public final static Long PROFILE_ROW_ID = 100003L;
    public final static Long SEARCH_ROW_ID = 100004L;
    private Handler handler;

    private ChannelCard selectedCard;
    private ViewTreeObserver.OnGlobalFocusChangeListener focusListener = this::onGlobalFocusChanged;

    private androidx.leanback.app.b_2 backgroundManager;
    private androidx.leanback.widget.b_2 rowsAdapter;
    private BroadcastReceiver updatesReceiver;
    private View backgroundContainer;
    private ImageView backgroundImage;
    private ImageView topLogo;
    public boolean rowSelected = false;
    ArrayList<ChannelCategory> categories;

    public MainFragment() {
        // Main-looper handler. G0 and the row factory both drop all of its pending callbacks.
        handler = new Handler(Looper.getMainLooper());
        updatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( final Context context, final android.content.Intent intent ) {
                String action = intent.getAction();
                // Intents without an action are ignored.
                if ( action != null ) {
                    switch ( action ) {
                        case "triolan.Broadcast.UserChanged":
                            Logger.log("USER_CHANGED");
                            // Reset row selection
                            T2(0);
                            loadData();
                            break;

                        // Only logged; the rows are not rebuilt.
                        case "triolan.Broadcast.IspHasChanged":
                            Logger.log("ISP_HAS_CHANGED");
                            break;

                        case "triolan.Broadcast.ChannelsUpdated":
                            Logger.log("CHANNELS_UPDATED");
                            // Reset row selection
                            T2(0);
                            loadData();
                            break;

                        case "triolan.Broadcast.TopBannersUpdated":
                            // Only the first banner is used. A null or empty list leaves the
                            // background unchanged.
                            List<TopBanner> banners = TopBannersManager.getAllBanners();
                            if ( banners != null && banners.size() > 0 ) {
                                showBanner( banners.get( 0 ) );
                            }
                            break;

                        // These actions are registered but change nothing here.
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
            rowsAdapter.s();

            // Get channel categories
            categories = fetchCategories();
            // With a null list no rows are added and no row is selected.
            if ( categories != null ) {
                // Sort categories by their order
                Collections.sort( categories, new Comparator<ChannelCategory>() {
                    @Override
                    public int compare( final ChannelCategory o1, final ChannelCategory o2 ) {
                        // Ascending by order. Collections.sort is stable, so categories with equal
                        // order keep their provider order.
                        return o1.getOrder() < o2.getOrder() ? -1 : o1.getOrder() == o2.getOrder() ? 0 : 1;
                    }
                } );

                // Special rows, profile and search
                // Profile
                b0_2 profileHeader = new b0_2( PROFILE_ROW_ID, a0( R.string.profile ) );
                k1_2 profileRow = new w0_2( profileHeader );
                profileRow.f( 0 );
                rowsAdapter.q( profileRow );

                // Search
                b0_2 searchHeader = new b0_2( SEARCH_ROW_ID, a0( R.string.search ) );
                k1_2 searchRow = new w0_2( searchHeader );
                searchRow.f( 1 );
                rowsAdapter.q( searchRow );


                // Channel category rows
                int index = 2;
                for ( ChannelCategory channelCategory : categories ) {
                    Logger.log("channelCategory %s", channelCategory.getName() );
                    b0_2 header = new b0_2( channelCategory.getId(), channelCategory.getName() );
                    k1_2 row = new w0_2( header );
                    row.f( index );
                    rowsAdapter.q( row );
                    index++;
                }

                selectLastChannelRow();

            } else {
                Logger.log("mCategories is null");
            }
    }

    private void onGlobalFocusChanged(View oldFocus, View newFocus) {
        Logger.log("globalFocus: old %s, new %s", oldFocus, newFocus);

        // Focusing a banner card swaps the background to that banner.
        if ( newFocus instanceof TopBannerCardView ) {
            final TopBanner program = (( TopBannerCardView ) newFocus).getProgram();
            showBanner( program );
        }

        // At most one ChannelCard is marked selected. Focus moving to anything else clears the
        // mark.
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
        if ( rowsAdapter == null ) {
            Logger.log("loadData");
            // The adapter is created once and reused by later loadData calls.
            rowsAdapter = new androidx.leanback.widget.b_2(new m0_2());
            H2( rowsAdapter );
        }

        populateRows();
    }

    private void registerUpdatesReceiver() {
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

        y1().registerReceiver( updatesReceiver, intentFilter );
    }

    private void setBannerImage( String url ) {
        // backgroundContainer is set only when the root view was a FrameLayout. Without it, or
        // once s() is null, no banner is shown.
        if ( backgroundContainer != null && s() != null ) {
            if ( backgroundImage != null && url != null ) {
                (( com.bumptech.glide.j_2 ) com.bumptech.glide.c_2.u( this ).s( url ).K0( c1.d_2.k( 400 ) ).d()).E0( backgroundImage );
                backgroundContainer.setVisibility( View.VISIBLE );
            } else {
                // A null url or missing image view hides the background instead of keeping the old
                // picture.
                backgroundContainer.setVisibility( View.INVISIBLE );
            }
        }
    }

    private void setupVerticalGrid() {
        VerticalGridView gridView = u2().b2();
        if ( gridView == null ) {
            // Retries every 500 ms until the grid view exists, with no retry limit.
            new Handler().postDelayed( () -> {
                setupVerticalGrid();
            }, 500 );
            return;
        }
        int horizontalPadding = Utils.dpToPx( z1(), 24 );
        gridView.setPadding( horizontalPadding, 0, horizontalPadding, 0 );
        gridView.setVerticalSpacing( Utils.dpToPx( z1(), 4 ) );

        // This is the same view as gridView above, used through the e_2 type.
        androidx.leanback.widget.e_2 gridPresenter = ( androidx.leanback.widget.e_2 ) u2().b2();
        gridPresenter.setWindowAlignmentOffset( ( int ) U().getDimension(R.dimen.header_top_alligment ) );
        gridPresenter.setWindowAlignmentOffsetPercent( -1.0F );
        gridPresenter.setWindowAlignment( 1 );
        if ( u2().c0() != null ) {
            u2().c0().setPadding( 0, 0, 0, 0 );
            new TextView( z1() ).setBackgroundColor( Color.GREEN );
        }
        androidx.leanback.widget.q_2.e( u2().Y1(), false );

        u2().j2(new g1_2() {
            @Override
            public f1_2 a( Object item ) {
                // Override default logic in favor of CardPresenter
                return new CardPresenter( z1() );
            }
        });
    }

    private void unregisterUpdatesReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps that from propagating, for instance when Y0 never ran.
        try {
            y1().unregisterReceiver( updatesReceiver );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void z0( Bundle savedInstanceState ) {
        super.z0(savedInstanceState);

        Logger.log("onCreate: " + (savedInstanceState == null) );

        I2( androidx.core.content.a_2.c( s(), R.color.sideMenuBackground ) );
        N2( 1 );
        O2(true);

        if ( backgroundManager == null ) {
            backgroundManager = androidx.leanback.app.b_2.i( s() );
        }

        // The background manager is attached to the window only when l() reports false.
        if ( ! backgroundManager.l() ) {
            backgroundManager.a( s().getWindow() );
        }

        // Every w0_2 row gets its content fragment from RowFragmentFactory.
        v2()
            .b( w0_2.class, new MainFragment.RowFragmentFactory( backgroundManager ) );
    }

    @Override
    public void G0() {
        // Pending callbacks are dropped before the receiver goes away.
        handler.removeCallbacksAndMessages( null );
        unregisterUpdatesReceiver();
        super.G0();
    }

    @Override
    public void U0() {
        super.U0();
        Logger.log("onResume");

        if ( rowsAdapter == null ) {
            loadData();

        } else {
            // A null list on either side skips the check and leaves the rows as they are.
            ArrayList<ChannelCategory> localCategories = fetchCategories();
            if ( categories != null && localCategories != null ) {
                try {
                    // The rebuild is decided by category count alone, so a list with the same
                    // count but different contents keeps the old rows.
                    if ( categories.size() != localCategories.size() ) {
                        loadData();
                    }
                } catch ( Exception e ) {

                }
            }
        }

        setupVerticalGrid();
    }

    @Override
    public void Y0( View view, Bundle savedInstanceState ) {
        super.Y0(view, savedInstanceState);

        registerUpdatesReceiver();
    }

    @Override
    public View D0( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View root = super.D0( inflater, container, savedInstanceState );
        if ( root != null ) {
            root.setBackgroundResource( R.color.colorBackground );
            // Focus changes anywhere in this view tree drive banner and card selection.
            root.getViewTreeObserver().addOnGlobalFocusChangeListener( focusListener );
        }

        if ( root instanceof FrameLayout) {
            FrameLayout groceryBrowseFrame = ( FrameLayout ) root;
            // Inflated with no parent, so the layout params of the outer tag are not applied.
            ConstraintLayout backgroundLayout = ( ConstraintLayout ) inflater.inflate( R.layout.main_fragment_backround_image, null, false );
            backgroundContainer = backgroundLayout.findViewById( R.id.container );
            backgroundImage = backgroundLayout.findViewById( R.id.imageView );
            // Index 0 puts the background under every existing child of the browse frame.
            groceryBrowseFrame.addView( backgroundLayout, 0 );
        }

        J2(new androidx.leanback.app.f_2.n_2() {
            @Override
            public void a( boolean swipeRefreshing ) {
                super.a( swipeRefreshing );
                rowSelected = true;
            }
            @Override
            public void b( boolean swipeRefreshing ) {
                super.b( swipeRefreshing );
                rowSelected = false;
            }
        } );
        return root;
    }

    @Override
    public View Z1( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.main_title, container, false );
        topLogo = view.findViewById( R.id.top_logo );
        return view;
    }

    /**
     * Protected so the category source can be replaced. populateRows and the resume check both
     * read categories through it.
     */
    protected ArrayList<ChannelCategory> fetchCategories() {
        return ChannelProvider.getCategories();
    }

    public void selectLastChannelRow() {
        if ( s() == null ) {
            return;
        }

        MainActivity activity = ( MainActivity ) s();
        User user = SessionStore.getUser();
        // The host must be a MainActivity, or the cast above throws ClassCastException. The stored
        // row is restored only for default startup and a user with both money and a tariff.
        if ( activity.isDefaultStartup() && user != null && user.hasMoney() && user.hasTarif() ) {
            // Select the last selected channel category if default startup is true and user has money and a tariff
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( s() );
            // A default of 0 means no stored id. Only positive ids are looked up.
            long lastSelectedChannelCategoryId = sharedPreferences.getLong( "ua.lormelor.androidtv.last_channel_category_id", 0 );

            if ( lastSelectedChannelCategoryId > 0 ) {
                ChannelCategory channelCategory = ChannelProvider.getCategoryById( lastSelectedChannelCategoryId );
                p0_2 rowsPresenter = t2();

                if ( channelCategory != null && rowsPresenter != null ) {
                    for ( int i = 0; i < categories.size(); i++ ) {
                        ChannelCategory category = categories.get( i );

                        if ( category.getId() == lastSelectedChannelCategoryId ) {
                            // Category rows follow the profile and search rows
                            U2( i + 2, false );
                            return;
                        }
                    }
                }
            }
        }

        // Fallback is position 2, the first category row. With an empty category list no row
        // exists at that position.
        U2( 2, false );
    }

    public void showBanner( TopBanner topBanner ) {
        if ( topBanner != null ) {
            // A banner of any type but 2 and with no positive channel id shows its image. Every
            // other banner shows its banner picture.
            if ( topBanner.getType() != 2 && topBanner.getChannelId() <= 0 ) {
                setBannerImage( topBanner.getImage() );
            } else {
                setBannerImage( topBanner.getBanner() );
            }
        } else {
            setBannerImage( null );
        }
    }

    public void hideTopLogo() {
        topLogo.setVisibility( View.VISIBLE );
    }

    private class RowFragmentFactory extends androidx.leanback.app.f_2.p_2 {
        private final androidx.leanback.app.b_2 browser;

        RowFragmentFactory( androidx.leanback.app.b_2 browser ) {
            this.browser = browser;
        }

        @Override
        public Fragment a( Object row ) {
            // Only w0_2 rows reach this factory, so the cast holds.
            k1_2 rowHeaderItem = ( k1_2 ) row;

            // Update background just before transitioning
            if ( browser.l() ) {
                browser.u( null );
            }
            hideTopLogo();
            // Drops anything still queued on the shared handler before the new row fragment is
            // made.
            handler.removeCallbacksAndMessages( null );

            if ( rowHeaderItem.a().c() == PROFILE_ROW_ID ) {
                showBanner( null );
                return new SettingsFragment();
            } else if ( rowHeaderItem.a().c() == SEARCH_ROW_ID ) {
                showBanner( null );
                return new SearchFragment();
            } else if ( rowHeaderItem.a().c() == 100001L ) {
                showBanner( null );
                return new SettingsFragment();
            } else {
                ChannelCategory category = ChannelProvider.getCategoryById( rowHeaderItem.a().c() );
                if ( category == null ) {
                    // A category row whose id ChannelProvider no longer knows ends in an exception
                    // rather than an empty fragment.
                    throw new IllegalArgumentException( String.format( "Invalid row %s", row ) );
                }

                // Category rows show the first top banner, if any, as background.
                List<TopBanner> topBanners = TopBannersManager.getAllBanners();
                if ( topBanners != null && topBanners.size() > 0 ) {
                    showBanner( topBanners.get( 0 ) );
                }

                // For this category id, an empty favorites list gets FavoritesFragment with no
                // banner. Once it has channels, it falls through to the program rows below.
                if ( category.getId() == 90002L ) {
                    if ( ChannelProvider.getFavoriteChannels().isEmpty() ) {
                        showBanner( null );
                        return new FavoritesFragment();
                    }
                }

                // Every other category, including this one once it has favorites, gets program
                // rows for its id.
                return TopProgramsFragment.newInstance( category.getId() );
            }
        }
    }
}
