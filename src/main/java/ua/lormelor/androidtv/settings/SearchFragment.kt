/*
 * Shows a Leanback search screen where row 0 always holds the query input and a second row, when
 * present, shows either matching channels or an empty-result message. Each query change is stored
 * in searchQuery, and performSearch runs 300 ms after the last change through a main-thread
 * handler. performSearch matches channels from ChannelProvider against the query, ignoring case,
 * and replaces the second row. Clicking a Channel opens VideoPlaybackActivity. onDestroy clears
 * the handler so a pending search cannot run after destruction.
 */
package ua.lormelor.androidtv.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter

import app.tv.cards.ResultsProvider
import app.tv.cards.SearchQueryProvider
import app.data.ChannelProvider
import app.util.dpToPx

import ua.utels.tv.tv.R
import ua.lormelor.androidtv.playback.VideoPlaybackActivity
import ua.lormelor.common.models.Channel

class SearchFragment : RowsSupportFragment() {

    /**
     * Index 0 is the input row; the code below keeps at most one more row, at index 1, holding
     * either resultRow or an empty-message row.
     */
    private lateinit var mRowsAdapter: ArrayObjectAdapter
    /**
     * Created once in setupResultAdapter. performSearch clears and refills it, then re-adds the
     * same resultRow instead of building a new row.
     */
    private lateinit var resultAdapter: ArrayObjectAdapter
    private lateinit var resultRow: ListRow
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the latest text from the query listener, read only when searchRunnable fires.
     */
    private var searchQuery: String = ""
    private val searchRunnable = Runnable { performSearch() }

    override fun setAlignment(align: Int) {
        super.setAlignment(align)
        // verticalGridView can be null before the fragment view exists, and then these settings
        // are skipped. WINDOW_ALIGN_NO_EDGE keeps the focused row at the search_input_top offset
        // even at the list edges.
        verticalGridView?.apply {
            setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE)
            setWindowAlignmentOffset(resources.getDimension(R.dimen.search_input_top).toInt())
            val startPadding = resources.getDimension(R.dimen.search_start_padding).toInt()
            setPadding(startPadding, 0, 0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val presenterSelector = ClassPresenterSelector()
        val listRowPresenter = ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL)
        // With the select effect off, rows that are not selected are not dimmed.
        listRowPresenter.setSelectEffectEnabled(false)
        presenterSelector.addClassPresenter(ListRow::class.java, listRowPresenter)

        mRowsAdapter = ArrayObjectAdapter(presenterSelector)

        // Must run before setAdapter so the input row sits at index 0. setupResultAdapter only
        // builds resultRow and does not add it.
        setupSearchRow()
        setupResultAdapter()

        setAdapter(mRowsAdapter)
        // Only Channel items react. Clicks on the input cell or on the empty message match no
        // branch.
        setOnItemViewClickedListener { _, item, _, _ ->
            when (item) {
                is Channel -> openChannel(item)
            }
        }
    }

    private fun setupSearchRow() {
        val queryProvider = SearchQueryProvider().apply {
            setOnQueryChangeListener(object : SearchQueryProvider.OnQueryChangeListener {
                override fun onQueryChanged(text: String) {
                    searchQuery = text
                    // Debounce: typing "n", "ne", "new" less than 300 ms apart cancels each
                    // earlier post, so one search runs 300 ms after the last change and reads
                    // "new".
                    handler.removeCallbacksAndMessages(null)

                    handler.postDelayed(searchRunnable, 300)
                }
            })
        }
        val inputAdapter = ArrayObjectAdapter(queryProvider)
        // A single item makes the row show exactly one input cell.
        inputAdapter.add(Object())
        val searchRow = ListRow(null, inputAdapter)
        mRowsAdapter.add(searchRow)
    }

    private fun setupResultAdapter() {
        val resultProvider = ResultsProvider()
        resultAdapter = ArrayObjectAdapter(resultProvider)
        resultRow = ListRow(null, resultAdapter)
    }

    private fun performSearch() {
        // Clearing first means results from an earlier query never mix with new ones.
        resultAdapter.clear()

        val query = searchQuery

        if (query.isNotEmpty()) {
            // Both sides are uppercased, so the match is a case-insensitive substring test on name
            // or searchHelp. A null channel list counts as no results.
            val q = query.uppercase()
            val results = ChannelProvider.getChannels()?.filter {
                it.name.uppercase().contains(q) || it.searchHelp.uppercase().contains(q)
            } ?: emptyList()

            if (results.isNotEmpty()) {
                for (result in results) {
                    resultAdapter.add(result)
                }
                // Drops every row after the input before adding resultRow, so exactly two rows
                // remain.
                if (mRowsAdapter.size() > 1) {
                    mRowsAdapter.removeItems(1, mRowsAdapter.size() - 1)
                }
                mRowsAdapter.add(resultRow)
            } else {
                // Only index 1 is removed because this code never adds more than one row after the
                // input.
                if (mRowsAdapter.size() > 1) {
                    mRowsAdapter.removeItems(1, 1)
                }
                mRowsAdapter.add(createEmptyRow())
            }
        } else {
            // An empty query leaves only the input row.
            if (mRowsAdapter.size() > 1) {
                mRowsAdapter.removeItems(1, 1)
            }
        }
    }

    private fun createEmptyRow(): ListRow {
        // A new row is built on each empty search. Its single item, 1, makes the presenter draw
        // the message once.
        val emptyAdapter = ArrayObjectAdapter(SearchEmptyPresenter())
        emptyAdapter.add(1)
        return ListRow(null, emptyAdapter)
    }

    /**
     * Inner class so onBindViewHolder can read the fragment's view width.
     */
    private inner class SearchEmptyPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
            val context = parent!!.context
            val textView = TextView(context).apply {
                setText(R.string.search_empty)
                setPadding(0, dpToPx(24), 0, 0)
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            return Presenter.ViewHolder(textView)
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
            // The text view is widened to the fragment's width so Gravity.CENTER centres the
            // message across the screen.
            val textView = viewHolder?.view ?: return
            val layoutParams = textView.layoutParams
            // With no fragment view the width stays WRAP_CONTENT as set in onCreateViewHolder().
            layoutParams.width = view?.width ?: layoutParams.width
            textView.layoutParams = layoutParams
        }

        override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {

        }
    }

    private fun openChannel(channel: Channel) {
        val intent = Intent(activity, VideoPlaybackActivity::class.java).apply {
            // Passes the channel id and a fixed category value under keys named after the playback
            // activity.
            putExtra("VideoPlaybackActivity", channel.id)
            putExtra("VideoPlaybackActivityCategory", 90001L)
        }
        startActivity(intent)
    }

    /**
     * Drops any pending debounced search so performSearch cannot run after onDestroy.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object
}
