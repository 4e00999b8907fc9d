/*
 * A leanback rows screen for one channel category. It shows an optional carousel row of top
 * banners above grid rows of five channels each. onCreate reads the category id and builds the
 * rows once. It also starts a polling loop that auto-plays a channel when the app is ready. After
 * that, broadcasts keep the screen current: a channels update rebuilds every row, and banner
 * updates and clock ticks refresh the banner row in place. selectedRow, selectedColumn and
 * ignoreRowChange are shared between the grid's row listener, the item-selected listener and
 * SelectableGridPresenter. Together they keep the focused column steady when moving between rows.
 * A click opens VideoPlaybackActivity with request code 12032, and onActivityResult scrolls back
 * to the channel the player returns.
 */
package ua.lormelor.androidtv;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.ChannelProvider;
import app.data.SessionStore;
import app.data.TopBannersManager;
import app.tv.cards.CarouselRowPresenter;
import app.tv.cards.ResultsProvider;
import app.tv.cards.SelectableGridPresenter;
import app.tv.cards.SelectedPositionProvider;
import app.tv.cards.TitleRowPresenter;
import app.tv.cards.TopBannerPresenter;
import connection.Utils;
import logging.Logger;

import ua.utels.tv.tv.R;
import ua.lormelor.androidtv.playback.VideoPlaybackActivity;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.common.models.User;

public class TopProgramsFragment extends RowsSupportFragment {

	private ChannelCategory category;
	/**
	 * Set by the grid listener when the focused row changes. The next item-selected call then
	 * leaves selectedColumn alone, so vertical moves keep the column.
	 */
	private boolean ignoreRowChange = false;
	/**
	 * Flat channel list in display order. Index n sits in channel row n / 5, column n % 5.
	 */
	private ArrayList<Channel> channels;
	private int selectedRow = 0;
	private int selectedColumn = 0;
	private ArrayObjectAdapter rowsAdapter;
	private CarouselRowPresenter carouselPresenter;
	private ArrayObjectAdapter topBannersAdapter;
	private FirebaseAnalytics analytics;
	private long categoryId = 0;
	/**
	 * True when row 0 of rowsAdapter is the banner row. Every channel row index is then shifted
	 * down by one.
	 */
	private boolean hasTopRow = false;
	/**
	 * Carries the auto-play polling runnable. onDestroy clears it.
	 */
	private Handler handler = new Handler();

	public static TopProgramsFragment newInstance(long categoryId) {
		TopProgramsFragment fragment = new TopProgramsFragment();
		Bundle bundle = new Bundle();
		// Read back in onCreate under the same key. A missing argument means category 0.
		bundle.putLong("categoryId", categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			// analytics stays null until the fragment is attached to an activity, and
			// logBannerSelect does nothing while it is null.
			analytics = FirebaseAnalytics.getInstance(getActivity());
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			categoryId = getArguments().getLong("categoryId", 0);
		} else {
			categoryId = 0;
		}
		// May be null for an unknown id. autoStartPlay then returns without playing.
		category = ChannelProvider.getCategoryById(categoryId);
		// Builds the adapter before the view exists, so onViewCreated finds rows already in place.
		setupRows();
		setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) -> onItemSelected(itemViewHolder, item, rowViewHolder, row));
		setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> onItemClicked(itemViewHolder, item, rowViewHolder, row));
		// First check after 1200 ms, then every 1000 ms until the app reports ready. onDestroy removes
		// all pending callbacks, which ends this loop.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (App.isAppReady()) {
					autoStartPlay();
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		}, 1200);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 12032 is the request code that playChannel and playProgram use. Result code 1 is the
		// player's signal to return focus to a channel.
		if (requestCode == 12032 && resultCode == 1) {
			Channel channel = ChannelProvider.getChannelById(data.getIntExtra("VideoPlaybackActivity", -1));
			ChannelCategory category = ChannelProvider.getCategoryById(categoryId);
			// Only the favourites category can change size while a channel plays, for example when
			// the user adds or removes a favourite. A different count there means the rows must be
			// rebuilt before scrolling.
			if (getActivity() != null && category != null && category.equals(ChannelProvider.getFavoriteCategory(getActivity())) && loadChannels() != null && loadChannels().size() != channels.size()) {
				setupRows();
				// scroll once the rebuilt rows are in place
				if (channel != null) {
					// The 200 ms delay lets the rebuilt rows lay out before the selection moves.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollToChannel(channel);
						}
					}, 200);
				}
			} else {
				if (channel != null) {
					this.scrollToChannel(channel);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause. The calls must stay paired, since unregistering
		// a receiver that was never registered throws. The tick afterwards catches up on
		// broadcasts missed while paused.
		registerChannelReceiver();
		if (carouselPresenter != null) {
			carouselPresenter.startAutoScroll();
		}
		onTimeTick();
	}

	@Override
	public void onDestroy() {
		// Removes the pending auto-play polling runnable. Without this, the loop would keep
		// posting itself after the fragment is gone.
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			// The unregister half of the pair described in onResume.
			getActivity().unregisterReceiver(channelReceiver);
		}
		if (carouselPresenter != null) {
			carouselPresenter.stopAutoScroll();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		VerticalGridView grid = getVerticalGridView();
		grid.addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
			@Override
			public void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder itemViewHolder, int position, int subposition) {
				super.onChildViewHolderSelected(recyclerView, itemViewHolder, position, subposition);
				Logger.log("onItemSelected2 p:" + position + " sp:" + subposition);
				// The grid reports the position of a whole row. A changed position means the user
				// moved vertically.
				if (position != selectedRow) {
					ignoreRowChange = true;
					selectedRow = position;
				}
			}
		});
		// 12 dp gap between rows, converted to pixels for this screen's density.
		grid.setVerticalSpacing(Utils.dpToPx(requireContext(), 12));
	}

	private void onItemSelected(@Nullable Presenter.ViewHolder itemViewHolder, Object item, @Nullable RowPresenter.ViewHolder rowViewHolder, Row row) {
		if (item instanceof Channel) {
			if (!ignoreRowChange) {
				selectedColumn = getChannelColumn((Channel)item);
			}
		}
		// The flag is cleared after every selection, so it only protects the one selection that
		// follows a row change.
		ignoreRowChange = false;
	}

	private void scrollToChannel(Channel channel) {
		if (channels != null && channels.contains(channel)) {
			// Example: index 12 gives 2.4, so the channel is in row 2, column round(0.4 * 5) = 2.
			// With a banner row above, that becomes grid position 3. Rounding absorbs the float
			// error in the fraction.
			float item = ((float)channels.indexOf(channel)) / 5;
			int rowIndex = (int)Math.floor(item);
			int column = Math.round((item - rowIndex) * 5);
			int position = hasTopRow ? rowIndex + 1 : rowIndex;
			selectedColumn = column;
			setSelectedPosition(position, false, new ListRowPresenter.SelectItemViewHolderTask(column));
		}
	}

	private void resetSelection() {
		// Row 0 and column 0. Used after a banner row is inserted at the top.
		setSelectedPosition(0, false, new ListRowPresenter.SelectItemViewHolderTask(0));
	}

	private void onItemClicked(@Nullable Presenter.ViewHolder itemViewHolder, Object item, @Nullable RowPresenter.ViewHolder rowViewHolder, Row row) {

		Logger.log("onItemClicked: %s", item);
		if (item instanceof TopBanner) {
			TopBanner banner = (TopBanner) item;
			// Type 2, or any banner that carries a positive channel id, plays that channel. A
			// channel id that does not resolve is ignored.
			if (banner.getType() == 2 || banner.getChannelId() > 0) {
				Channel channel = ChannelProvider.getChannelById(banner.getChannelId());
				if (channel != null) {
					playChannel(channel);
				}
			} else {

				Intent i = new Intent(Intent.ACTION_VIEW);
				Logger.log("Action %s", banner.getAction());
				i.setData(Uri.parse(banner.getAction()));
				// Type 0 opens the URI in another app, and a missing handler is only logged. Any
				// other type is routed to handleDeepLink inside this app.
				if (banner.getType() == 0) {
					try {
						startActivity(i);
					} catch (ActivityNotFoundException exception) {
						Logger.logError(exception);
					}
				} else {
					handleDeepLink(i);
				}
			}
			// Runs for every banner click, whichever branch handled it.
			logBannerSelect(banner);
		} else if (item instanceof Channel) {
			playChannel((Channel) item);
		}
	}

	private void handleDeepLink(Intent i) {
		if (i == null) {
			return;
		}
		Uri data = i.getData();
		if (data == null) {
			return;
		}

		String host = data.getHost();
		String path = data.getPath();
		if (host == null) {
			return;
		}
		// With a "play" host, a deep link that parses into two parts names a channel, and one that
		// parses into three parts adds a program id. Any other count does nothing.
		if (host.equals("play")) {
			ArrayList<String> parts = Utils.parseDeepLink(i.getDataString());
			if (parts.size() == 2) {
				playChannelByName(parts.get(1));
			} else if (parts.size() == 3) {
				playProgram(parts.get(1), Integer.parseInt(parts.get(2)));
			}
		} else if (path != null && !matchesPath(path, "/reset/.+")) {
			File file = new File(path);
			playChannelByName(file.getName());
		}
	}

	static private boolean matchesPath(@NonNull String path, @NonNull String pattern) {
		try {
			// An invalid pattern throws a RuntimeException, which is treated as no match.
			return path.matches(pattern);
		} catch (RuntimeException exception) {
			return false;
		}
	}

	protected ArrayList<Channel> loadChannels() {
		ChannelCategory category = ChannelProvider.getCategoryById(categoryId);
		if (category != null && getActivity() != null) {
			return ChannelProvider.getCategoryChannels(category, getActivity());
		}
		// Null when the category is unknown or the fragment has no activity. Callers must check
		// for it.
		return null;
	}

	public void playChannel(Channel channel) {
		Intent channelPlaybackIntent = new Intent(getActivity(), VideoPlaybackActivity.class);
		channelPlaybackIntent.putExtra("VideoPlaybackActivity", channel.getId());
		// The category id goes along with the channel, so the player knows which category's list
		// it came from.
		channelPlaybackIntent.putExtra("VideoPlaybackActivityCategory", categoryId);
		startActivityForResult(channelPlaybackIntent, 12032);
	}

	private void playChannelByName(String name) {
		Channel channel = ChannelProvider.getChannelByUrl(name);
		if (channel != null) {
			playChannel(channel);
		}
	}

	private void playProgram(String name, int programId) {
		Channel channel = ChannelProvider.getChannelByUrl(name);
		// A program id of zero or below is ignored, just like an unknown channel.
		if (channel != null && programId > 0) {
			Intent channelPlaybackIntent = new Intent(getActivity(), VideoPlaybackActivity.class);
			channelPlaybackIntent.putExtra("VideoPlaybackActivity", channel.getId());
			channelPlaybackIntent.putExtra("VideoPlaybackActivityProgram", programId);
			channelPlaybackIntent.putExtra("VideoPlaybackActivityCategory", categoryId);
			startActivityForResult(channelPlaybackIntent, 12032);
		}
	}

	private int getChannelColumn(Channel channel) {
		if (channels == null) {
			// Loads the channel list on first use, in case selection happens before the list has
			// been stored.
			channels = loadChannels();
		}
		if (channels == null) {
			return 0;
		}
		double i = channels.indexOf(channel) / 5.0;
		// Example: index 7 gives 1.4, so column round(0.4 * 5) = 2. A channel that is not in the
		// list has index -1, which gives -0.2 and comes out as column 4.
		return (int)Math.round((i - (int)Math.floor(i)) * 5);
	}

	private ArrayObjectAdapter getOrCreateTopBannersAdapter(TopBannerPresenter presenter) {
		if (topBannersAdapter == null) {
			// Created once and reused after that. The presenter passed on later calls is ignored.
			topBannersAdapter = new ArrayObjectAdapter(presenter);
		}
		return topBannersAdapter;
	}

	private void loadTopBanners() {
		ListRow row = this.createTopBannersRow();
		if (row != null) {
			// Added before any channel rows, so the banner row is always at index 0.
			rowsAdapter.add(row);
			hasTopRow = true;
		} else {
			hasTopRow = false;
		}
	}

	private ListRow createTopBannersRow() {
		topBannersAdapter = getOrCreateTopBannersAdapter(new TopBannerPresenter());
		updateTopBanners();

		// No banners means no row. Callers then set hasTopRow to false.
		if (topBannersAdapter == null || topBannersAdapter.size() <= 0) {
			return null;
		}

		// The TitleRowPresenter object itself serves as the row. setupRows maps its class to the
		// carousel presenter.
		return new TitleRowPresenter(topBannersAdapter, null);
	}

	private void buildChannelRows() {
		channels = loadChannels();
		ResultsProvider resultsProvider = new ResultsProvider();
		if (channels != null && channels.size() > 0) {
			// Example: 12 channels need ceil(2.4) = 3 rows, holding 5, 5 and 2 channels.
			int rows = (int)Math.ceil(channels.size() / 5.0);
			for (int i = 0; i < rows; i++ ) {
				ArrayObjectAdapter adapter = new ArrayObjectAdapter(resultsProvider);
				for (int j = 0; j < 5; j++) {
					int position = i * 5 + j;
					if (channels.size() > position) {
						Channel channel = channels.get(position);
						if (channel != null) {
							adapter.add(channel);
						}
					}
				}
				// ListRow items are drawn by SelectableGridPresenter, through the mapping set up
				// in setupRows.
				rowsAdapter.add(new ListRow(null, adapter));
			}
		}
	}

	private void registerChannelReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("triolan.Broadcast.ChannelsUpdated");
		intentFilter.addAction("triolan.Broadcast.TopBannersUpdated");
		// The clock tick arrives once a minute and drives onTimeTick while the fragment is
		// resumed.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		if (getActivity() != null) {
			getActivity().registerReceiver(channelReceiver,intentFilter);
		}
	}

	private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
				case "triolan.Broadcast.ChannelsUpdated":
					// A channels update rebuilds every row, including the banner row.
					setupRows();
					break;
				case "triolan.Broadcast.TopBannersUpdated":
					Logger.log("TOP_BANNERS_UPDATED");
					refreshTopBanners();
					break;
				case Intent.ACTION_TIME_TICK:
					onTimeTick();
					break;
			}
		}
	};

	private void refreshTopBanners() {
		ListRow row = this.createTopBannersRow();
		// Banners that appear while no banner row is shown are inserted at index 0. Selection is
		// then reset after 100 ms, because every channel row has moved down by one.
		if (row != null && !hasTopRow) {
			Logger.log("resetupTopPrograms");
			rowsAdapter.add(0, row);
			hasTopRow = true;
			new Handler().postDelayed(this::resetSelection, 100);
		} else if (row == null && hasTopRow) {
			rowsAdapter.removeItems(0, 1);
			hasTopRow = false;
		}
	}

	private void setupRows() {
		// The first call builds the presenter mapping. Banner rows go to the carousel presenter,
		// and ListRow channel rows go to the grid presenter, which reads the focused column
		// through getSelectedColumn. Later calls clear and refill the same adapter.
		if (rowsAdapter == null) {
			carouselPresenter = new CarouselRowPresenter();
			SelectableGridPresenter gridPresenter = new SelectableGridPresenter(this::getSelectedColumn, getActivity());
			ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
			presenterSelector.addClassPresenter(TitleRowPresenter.class, carouselPresenter);
			presenterSelector.addClassPresenter(ListRow.class, gridPresenter);

			rowsAdapter = new ArrayObjectAdapter(presenterSelector);
		} else {
			rowsAdapter.clear();
		}

		// Banners must go first so that hasTopRow matches row 0 before the channel rows are
		// appended.
		loadTopBanners();
		buildChannelRows();
		setAdapter(rowsAdapter);

	}

	private void onTimeTick() {
		// Without a banner adapter, the screen has never been built, so the whole screen is built.
		// Otherwise only the banners are refreshed.
		if (topBannersAdapter != null) {
			this.updateTopBanners();
		} else {
			setupRows();
		}
	}

	private void updateTopBanners() {
		if (topBannersAdapter != null) {
			List<TopBanner> banners = TopBannersManager.getAllBanners();
			if (banners != null && banners.size() > 0) {
				// The list is rebuilt only when its banners differ from the shown ones.
				if (!banners.equals(topBannersAdapter.unmodifiableList())) {
					topBannersAdapter.clear();
					for (TopBanner banner : banners) {
						topBannersAdapter.add(banner);
					}
				}
			} else {
				// An empty or null banner list empties the adapter, which makes
				// createTopBannersRow report no row.
				topBannersAdapter.clear();
			}
		}
	}

	@Override
	public void setExpand(boolean b) {
		// Rows always stay expanded, whatever value is passed in.
		super.setExpand(true);
	}

	@Override
	public void setAlignment(int alignedPosition) {
		super.setAlignment(alignedPosition);
		VerticalGridView grid = getVerticalGridView();
		if (grid != null) {
			Logger.log("setAlligment");
			// No-edge alignment keeps the focused row at the fixed offset below, even at the top
			// and bottom of the list.
			grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
			if (getActivity() != null) {
				grid.setWindowAlignmentOffset(Math.round(getContext().getResources().getDimension(R.dimen.top_program_igage_card_top)));
			}

		}

	}

	public void autoStartPlay() {
		if (getActivity() == null) {
			return;
		}
		// Only an active session can auto-play.
		if (!SessionStore.active)
			return;
		MainActivity mainActivity = (MainActivity)getActivity();
		User user = SessionStore.getUser();
		if (mainActivity.isDefaultStartup() && user != null && user.hasMoney() && user.hasTarif()) {
			// The startup flag is cleared before the category check. Auto-play is tried at most
			// once per startup, even when it ends up playing nothing.
			mainActivity.setDefaultStartup(false);
			if (category == null) {
				return;
			}
			ArrayList<Channel> categoryChannels = ChannelProvider.getCategoryChannels(category, requireContext());
			if (categoryChannels != null && !categoryChannels.isEmpty()) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The last played channel id comes from default preferences. Zero or below means
				// none is stored.
				int lastChannelId = prefs.getInt("ua.lormelor.androidtv.last_channel_id", 0);
				if (lastChannelId > 0) {
					for (Channel channel : categoryChannels) {
						if (channel.getId() == lastChannelId) {
							// Plays the stored channel only when it belongs to this category.
							// Otherwise the first channel in the category plays.
							playChannel(channel);
							return;
						}
					}
				}
				//play default channel
				playChannel(categoryChannels.get(0));
			}
		}
	}

	public int getSelectedColumn() {
		// Read by SelectableGridPresenter through the method reference passed to it in setupRows.
		return selectedColumn;
	}

	public void logBannerSelect(TopBanner topBanner) {
		if (topBanner == null || analytics == null) {
			return;
		}
		Bundle params = new Bundle();
		// Only type 2 banners log an item id. Every banner logs its title and the content type
		// "top_program".
		if (topBanner.getType() == 2) {
			params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(topBanner.getId()));
		}
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, topBanner.getTitle());
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "top_program");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, params);
	}
}
