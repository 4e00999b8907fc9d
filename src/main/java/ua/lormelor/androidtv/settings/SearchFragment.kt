package ua.lormelor.androidtv.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.app.k_2
import androidx.leanback.widget.f1_2
import androidx.leanback.widget.l0_2
import androidx.leanback.widget.m0_2

import app.tv.cards.ResultsProvider
import app.tv.cards.SearchQueryProvider
import app.data.ChannelProvider
import util.dpToPx

import ua.utels.tv.tv.R
import ua.lormelor.androidtv.playback.VideoPlaybackActivity
import ua.lormelor.common.models.Channel

/**
 * Search screen whose first row holds the query input; a matching channel row or an empty-result
 * row is placed after it as the user types.
 */
class SearchFragment : k_2() {

    private lateinit var mRowsAdapter: androidx.leanback.widget.b_2
    private lateinit var resultAdapter: androidx.leanback.widget.b_2
    private lateinit var resultRow: l0_2
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts empty, so performSearch adds no result row until the user types something.
     */
    private var searchQuery: String = ""
    private val searchRunnable = Runnable { performSearch() }

    override fun i2(align: Int) {
        super.i2(align)
        b2()?.apply {
            setWindowAlignment(0)
            setWindowAlignmentOffset(U().getDimension(R.dimen.search_input_top).toInt())
            val startPadding = U().getDimension(R.dimen.search_start_padding).toInt()
            setPadding(startPadding, 0, 0, 0)
        }
    }

    override fun z0(savedInstanceState: Bundle?) {
        super.z0(savedInstanceState)

        val presenterSelector = androidx.leanback.widget.h_2()
        val listRowPresenter = m0_2(1)
        listRowPresenter.G(false)
        presenterSelector.c(l0_2::class.java, listRowPresenter)

        mRowsAdapter = androidx.leanback.widget.b_2(presenterSelector)

        setupSearchRow()
        setupResultAdapter()

        g2(mRowsAdapter)
        // Only Channel items open playback; the query row's placeholder and the empty row's item
        // are ignored.
        r2 { _, item, _, _ ->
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
                    // searchRunnable is the only thing this fragment posts to handler, so clearing
                    // everything cancels just the pending search.
                    handler.removeCallbacksAndMessages(null)

                    // Debounces typing: a search runs only once 300 ms pass with no further text
                    // change.
                    handler.postDelayed(searchRunnable, 300)
                }
            })
        }
        val inputAdapter = androidx.leanback.widget.b_2(queryProvider)
        inputAdapter.q(Object())
        val searchRow = l0_2(null, inputAdapter)
        mRowsAdapter.q(searchRow)
    }

    private fun setupResultAdapter() {
        val resultProvider = ResultsProvider()
        resultAdapter = androidx.leanback.widget.b_2(resultProvider)
        resultRow = l0_2(null, resultAdapter)
    }

    private fun performSearch() {
        resultAdapter.s()

        // Reads the latest text at run time, not the text from when the search was scheduled.
        val query = searchQuery

        if (query.isNotEmpty()) {
            // Both sides are uppercased, so matching ignores case: "bbc" finds "BBC One".
            val q = query.uppercase()
            // A null channel list counts as no matches and leads to the empty row.
            val results = ChannelProvider.getChannels2()?.filter {
                it.name.uppercase().contains(q) || it.searchHelp.uppercase().contains(q)
            } ?: emptyList()

            if (results.isNotEmpty()) {
                for (result in results) {
                    resultAdapter.q(result)
                }
                // Index 0 is the search row added in setupSearchRow, so result rows start at index
                // 1.
                if (mRowsAdapter.n() > 1) {
                    mRowsAdapter.u(1, mRowsAdapter.n() - 1)
                }
                mRowsAdapter.q(resultRow)
            } else {
                if (mRowsAdapter.n() > 1) {
                    mRowsAdapter.u(1, 1)
                }
                mRowsAdapter.q(createEmptyRow())
            }
        } else {
            if (mRowsAdapter.n() > 1) {
                mRowsAdapter.u(1, 1)
            }
        }
    }

    private fun createEmptyRow(): l0_2 {
        val emptyAdapter = androidx.leanback.widget.b_2(SearchEmptyPresenter())
        // SearchEmptyPresenter never reads this value; the row just needs one entry.
        emptyAdapter.q(1)
        return l0_2(null, emptyAdapter)
    }

    private inner class SearchEmptyPresenter : f1_2() {
        override fun e(parent: ViewGroup?): f1_2.a_2 {
            // Throws if parent is null.
            val context = parent!!.context
            val imageView = TextView(context).apply {
                setText(R.string.search_empty)
                setPadding(0, dpToPx(24), 0, 0)
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            return f1_2.a_2(imageView)
        }

        override fun c(viewHolder: f1_2.a_2?, item: Any?) {
            val imageView = viewHolder?.e ?: return
            val layoutParams = imageView.layoutParams
            // When c0() returns null the width stays WRAP_CONTENT as set in e().
            layoutParams.width = c0()?.width ?: layoutParams.width
            imageView.layoutParams = layoutParams
        }

        override fun f(viewHolder: f1_2.a_2?) {

        }
    }

    private fun openChannel(channel: Channel) {
        val intent = Intent(s(), VideoPlaybackActivity::class.java).apply {
            putExtra("VideoPlaybackActivity", channel.id)
            putExtra("VideoPlaybackActivityCategory", 90001L)
        }
        S1(intent)
    }

    /**
     * Drops any pending debounced search so performSearch cannot run after G0.
     */
    override fun G0() {
        handler.removeCallbacksAndMessages(null)
        super.G0()
    }

    companion object
}
