/*
 * Shows a three-column TV guide dialog of categories, the chosen category's channels and the
 * focused channel's programme schedule, and reports the user's pick of a live channel or an
 * archived programme through Listener. setData fills the category and channel grids and asks
 * ProgramCache for programmes, which answer through onProgramsLoaded or onProgramsFailed. Moving
 * focus onto another channel or category restarts that chain after a 500 ms delay. Remote-control
 * moves between columns go through onFocusSearch, which tracks the column in focusArea and refuses
 * moves while navLocked, catSelected or programsFocusable say a grid is being rebuilt. Card
 * backgrounds are swapped by hand from view tags as focus moves.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ChannelProvider
import app.data.LiteProgramCache
import app.data.ProgramCache
import app.databinding.EpgDialogBinding
import logging.Logger
import app.util.fadeIn
import app.util.fadeOut
import app.util.hide
import app.util.hideSystemUi
import app.util.isVisible
import app.util.show
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import ua.utels.tv.tv.R
import ua.lormelor.androidtv.widget.BrowseConstraingLayout
import ua.lormelor.androidtv.widget.SeekBar
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.ChannelCategory
import ua.lormelor.common.models.Program
import java.util.Calendar
import java.util.Date

class EpgDialog(context: Context) : Dialog(context, R.style.MyDialogTheme), ProgramCache.ProgramListener {

    /**
     * Column holding focus as tracked by onFocusSearch; it decides which grid a left or right move
     * targets and whether freshly loaded programmes are faded in.
     */
    private enum class FocusArea { CAT, CHANNEL, PROGRAM }
    interface Listener {
        fun onChannelSelected(category: ChannelCategory, channel: Channel)
        fun onProgramSelected(category: ChannelCategory, channel: Channel, program: Program)
    }

    private val binding = EpgDialogBinding.inflate(LayoutInflater.from(context))

    /**
     * The initial fields keep what setData passed and are not changed afterwards, while the
     * selected fields follow the user's browsing, so the two differ once another category or
     * channel is focused.
     */
    private var initialCategory: ChannelCategory? = null
    private var initialChannel: Channel? = null
    private var initialProgram: Program? = null
    private var selectedCategory: ChannelCategory? = null
    private var selectedChannel: Channel? = null
    private var listener: Listener? = null
    /**
     * While true, onFocusSearch keeps focus where it is; set when a channel or category focus
     * change schedules a delayed reload and cleared when that reload runs.
     */
    private var navLocked = false
    /**
     * Last focused view that carried a tag, used by the child-focus listener as the previous side
     * of each background swap.
     */
    private var focusedView: View? = null
    /**
     * Separate handlers so cancelling a pending channel reload does not drop a pending category
     * switch, and the reverse; both are cleared in onDetachedFromWindow.
     */
    private val channelHandler = Handler(Looper.getMainLooper())
    private val categoryHandler = Handler(Looper.getMainLooper())
    /**
     * False between a category focus change and the rebuilt channel grid; a right move out of the
     * category column is ignored meanwhile.
     */
    private var catSelected = true
    /**
     * False from a channel focus change until setupProgramsGrid fills the grid for that channel,
     * so focus cannot enter a programme list that still belongs to the previous channel.
     */
    private var programsFocusable = true
    /**
     * Set by setupChannelsGrid; while the category has no channels, onFocusSearch keeps focus
     * where it is for every direction.
     */
    private var channelsEmpty = true

    private val favoriteChannelIds = listOf(90002L, 90001L)

    private var focusArea = FocusArea.CHANNEL

    private val channelListener = object: ChannelAdapter.ChannelListener {
        // Runs on every focus gain of a channel card. Each call cancels the previous pending load,
        // so while the user scrolls through channels only the one that keeps focus for 500 ms gets
        // its programmes fetched; refocusing the channel already selected does nothing.
        override fun onChannelSelected(channel: Channel) {
            Logger.log("onChennelSelected ${channel.name}")
            if (selectedChannel == channel) return
            selectedChannel = channel
            programsFocusable = false
            navLocked = true
            channelHandler.removeCallbacksAndMessages(null)
            channelHandler.postDelayed({
                loadPrograms()
                navLocked = false
            }, 500)
        }

        // A click hands the channel to Listener together with the current category and closes the
        // dialog.
        override fun onChannelClicked(channel: Channel) {
            Logger.log("onChennelClicked ${channel.name}")
            listener?.onChannelSelected(selectedCategory!!, channel)
            dismiss()
        }
    }

    private val programListener = object: ProgramAdapter.ProgramListener {
        override fun onProgramSelected(program: Program) {
            Logger.log("onProgramSelected ${program.title}")
        }

        // A programme on air now switches to its channel live; a programme that has an archive and
        // has already started is passed on with its channel. Upcoming programmes, and past ones
        // without an archive, leave the dialog open and do nothing. Each accepted case dismisses
        // before calling the listener.
        override fun onProgramClicked(program: Program) {
            Logger.log("onProgramClicked ${program.title}")
            val currentDate = Date()
            val isOnAir = DateUtil.isOnAir(program)
            if (isOnAir) {
                dismiss()
                if (selectedChannel != null && selectedCategory != null) listener?.onChannelSelected(
                    selectedCategory!!, selectedChannel!!
                )
            } else if (program.isHasArchive && program.start.before(currentDate)) {
                dismiss()
                listener?.onProgramSelected(selectedCategory!!, selectedChannel!!, program)
            }
        }
    }

    init {
        // Clicks on the root layout itself close the dialog.
        binding.browseLayout.setOnClickListener { dismissOnClick(it) }

        setContentView(binding.root)

        setupFocusListeners()
    }

    private fun dismissOnClick(v: View) { dismiss() }

    private fun setupFocusListeners() {
        // The layout asks onFocusSearch for the next view on each move and reports each child
        // focus change. Backgrounds then swap by tag pair: between categories the highlight moves,
        // leaving categories for a card marks the category as selected, and a channel left for the
        // programme list stays marked as selected.
        binding.browseLayout.setOnFocusSearchListener { focused, direction -> onFocusSearch(focused, direction) }
        binding.browseLayout.setOnChildFocusListener(object: BrowseConstraingLayout.OnChildFocusListener {
            override fun onRequestChildFocus(oldFocus: View?, focused: View?) {
                Logger.log("onRequestChildFocus oldFocus ${focusedView?.tag}, focused ${focused?.tag}")
                if (focusedView?.tag == "item_epg_category" && focused?.tag == "item_epg_category") {
                    focusedView?.setBackgroundResource(0)
                    focused?.setBackgroundResource(R.drawable.bg_epg_cat_focused)
                } else if (focusedView?.tag == "item_epg_category" && (focused?.tag == "epg_channel_card" || focused?.tag == "epg_program_card")) {
                    focusedView?.setBackgroundResource(R.drawable.bg_epg_cat_selected)
                    focused?.setBackgroundResource(R.drawable.bg_epg_channel_focused)
                } else if (focusedView?.tag == "epg_channel_card" && focused?.tag == "epg_channel_card") {
                    focusedView?.setBackgroundResource(R.drawable.bg_epg_channel_normal)
                    focused?.setBackgroundResource(R.drawable.bg_epg_channel_focused)
                } else if (focusedView?.tag == "epg_channel_card" && focused?.tag == "item_epg_category") {
                    focusedView?.setBackgroundResource(R.drawable.bg_epg_channel_normal)
                    focused?.setBackgroundResource(R.drawable.bg_epg_cat_focused)
                } else if (focusedView?.tag == "epg_channel_card" && focused?.tag == "epg_program_card") {
                    focusedView?.setBackgroundResource(R.drawable.bg_epg_channel_selected)
                } else if (focusedView?.tag == "epg_program_card" && focused?.tag == "epg_channel_card") {
                    focused?.setBackgroundResource(R.drawable.bg_epg_channel_focused)
                }
                // Untagged views such as the grids themselves do not replace focusedView, so the
                // next swap still compares against the last card.
                if (focused?.tag != null) focusedView = focused
            }
            // Returning false means the layout does not hand focus to a descendant by itself when
            // asked.
            override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean { return false }
        })
    }


    /**
     * Initial focus is placed 300 ms after showing, once the grids have had time to lay out their
     * items; the system bars are hidden before the dialog window appears.
     */
    override fun show() {
        Handler(Looper.getMainLooper()).postDelayed({ showChannelsDelayed() }, 300)
        hideSystemUi()
        super.show()
    }

    /**
     * Pending delayed reloads are cancelled so loadPrograms and scrollToChannels do not run
     * against a detached dialog.
     */
    override fun onDetachedFromWindow() {
        channelHandler.removeCallbacksAndMessages(null)
        categoryHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onProgramsLoaded(programs: ArrayList<Program>?, channel: Channel?) {
        Logger.log("onProgram; selectedChannel ${selectedChannel?.name}, forChannel ${channel?.name}, programsSize ${programs?.size}")
        // Results for any channel other than the selected one are stale and dropped. The two
        // defaults differ so that missing ids never match: with no selected channel and a null
        // channel the check compares -1 with -2 and returns.
        if ((selectedChannel?.id ?: -1) != (channel?.id ?: -2)) return
        setupProgramsGrid(programs ?: listOf())
        hideNoProgramHint()
        stopLoading()
        // While focus is in the category column the programme grid stays hidden; a later right
        // move fades it in.
        if (focusArea != FocusArea.CAT) binding.gridPrograms.fadeIn()
    }

    override fun onProgramsFailed(channel: Channel?) {
        // Failure for the selected channel shows the hint; programsFocusable stays false, so a
        // right move into programmes is refused until a later load succeeds.
        if ((channel?.id ?: -1) != (selectedChannel?.id ?: -2)) return
        Logger.log("onProgramFailed")
        showNoProgramHint()
    }


    /**
     * Stores the starting selection, builds the category and channel grids, then starts the
     * programme fetch for the starting channel. With a null category setupChannelsGrid closes the
     * dialog. showChannelsDelayed reads selectedCategory, so first focus follows whatever this has
     * stored when the delay in show ends.
     */
    fun setData(category: ChannelCategory?, channel: Channel?, program: Program?) {
        Logger.log("setData")
        initialCategory = category
        initialChannel = channel
        initialProgram = program
        selectedCategory = category
        selectedChannel = channel
        setupCategoriesGrid()
        setupChannelsGrid()
        loadPrograms()
    }

    fun setListener(l: Listener) {
        listener = l
    }

    /**
     * The hint replaces both the spinner and the programme grid.
     */
    private fun showNoProgramHint() {
        Logger.log("showNoProgramHint")
        binding.noProgramHint.fadeIn()
        binding.progressBar.fadeOut()
        binding.gridPrograms.fadeOut()
    }

    private fun hideNoProgramHint() {
        Logger.log("hideNoProgramHint")
        binding.noProgramHint.fadeOut()
    }

    /**
     * Grid and hint are hidden so old programmes are not visible under the spinner.
     */
    private fun startLoading() {
        Logger.log("startLoading")
        binding.progressBar.fadeIn()
        binding.gridPrograms.fadeOut()
        binding.noProgramHint.fadeOut()
    }

    private fun stopLoading() {
        Logger.log("stopLoading")
        binding.progressBar.fadeOut()
    }

    /**
     * The fetch answers through this dialog's onProgramsLoaded or onProgramsFailed, since the
     * dialog passes itself as the listener; nothing is fetched when no channel is selected.
     */
    private fun loadPrograms() {Logger.log("loadProgramsForSelectedChannelChannel ${selectedChannel?.name}")
        if (selectedChannel == null) return
        startLoading()
        ProgramCache.fetchPrograms(context, selectedChannel!!, this, true, 0)
    }

    private fun setupCategoriesGrid() {
        // With no categories from the provider the grid is left without an adapter.
        val categories = ChannelProvider.getCategories() ?: return
        Logger.log("setupCategoriesGrid ${categories.size}")
        // The adapter calls this on both focus and click. A new category is debounced like
        // channels: catSelected and navLocked hold navigation until scrollToChannels rebuilds the
        // channel grid 500 ms after the last change.
        binding.categoriesGrid.adapter = CategoryAdapter(categories) { cat ->
            if (cat != selectedCategory) {
                Logger.log("select cat ${cat.name}")
                catSelected = false
                selectedCategory = cat
                navLocked = true
                categoryHandler.removeCallbacksAndMessages(null)
                categoryHandler.postDelayed({ scrollToChannels() }, 500)
            }
        }
        (0 until categories.size).forEach {
            // The elvis operator binds tighter than ==, so a null initialCategory compares each
            // category id with 0L.
            if (categories[it].id == initialCategory?.id ?: 0L) {
                binding.categoriesGrid.setSelectedPosition(it)
            }
        }
    }

    /**
     * Rebuilds the channel column for selectedCategory; with either the selected or the initial
     * category missing there is nothing to show and the dialog closes.
     */
    private fun setupChannelsGrid() {
        if (selectedCategory == null || initialCategory == null) {
            Logger.log("setupChannelsGrid selected ${selectedCategory == null} or current cat ${(initialCategory == null)} is null ")
            dismiss()
            return
        }
        Logger.log("setupChannelsGrid: selected ${selectedChannel?.name}, cur ${initialChannel?.name}")
        val itemsToUse = mutableListOf<EpgChannelItem>()
        val categoryChannels = ChannelProvider.getCategoryChannels(selectedCategory!!, context)
        if (!categoryChannels.isNullOrEmpty()) {
            binding.noChannelsHint.hide()
        } else {
            // favourites category
            if (selectedCategory?.id == 90002L) {
                binding.noChannelsHint.setText(R.string.no_fav_channels)
                binding.noChannelsHint.show()
            } else binding.noChannelsHint.hide()
        }
        channelsEmpty = categoryChannels.isNullOrEmpty()

        // Row 0 is always a header of type 0 carrying the category name; each channel follows as a
        // type 1 row, so channel n sits at position n + 1.
        itemsToUse.add(0, EpgChannelItem(0, selectedCategory!!.name, null))
        (0 until categoryChannels.size).forEach {
            itemsToUse.add(EpgChannelItem(1, selectedCategory!!.name, categoryChannels[it]))
        }
        binding.gridChannels.adapter = ChannelAdapter(itemsToUse, channelListener)
        // Relies on data-class equality: the selected channel is found only if it belongs to this
        // category, otherwise indexOf gives -1. After a category switch selectedChannel still
        // holds the channel from the previous category.
        binding.gridChannels.setSelectedPosition(itemsToUse.indexOf(EpgChannelItem(1, selectedCategory!!.name, selectedChannel)))
    }

    /**
     * Builds a flat list in the given order, inserting a divider row of type 0 whenever the day
     * label changes. Example: programmes at 23:00 today and 01:00 tomorrow give a today divider,
     * the programme, a tomorrow divider, then the programme.
     */
    private fun setupProgramsGrid(programsList: List<Program>) {
        Logger.log("setupProgramsGrid ${programsList.size}")
        val itemsToUse = mutableListOf<EpgProgramItem>()

        val yesterday = context.getString(R.string.date_diff_yesterday)
        val today = context.getString(R.string.date_diff_today)
        val tomorrow = context.getString(R.string.date_diff_tomorrow)

        val current = Date()
        var lastDivider = ""
        programsList.forEach {
            val currentDate = it.start.time
            val daysDiff = DateUtil.daysBetween(current, it.start)
            // A distance of one day back or ahead, or the same day, uses the localized strings;
            // any other distance prints the programme's date.
            val divider = when (daysDiff) {
                -1 -> yesterday
                0 -> today
                1 -> tomorrow
                else -> {
                    DateUtils.formatDateTime(
                            context, currentDate,
                            DateUtils.FORMAT_SHOW_DATE
                    )
                }
            }
            if (divider != lastDivider) {
                itemsToUse.add(
                        EpgProgramItem(0, null, divider)
                )
            }
            lastDivider = divider
            itemsToUse.add(EpgProgramItem(1, it, null))
        }

        // Highlighted programme: the initial one if its channelId matches the initial channel,
        // otherwise the cache's current programme for the initial channel.
        val currentProgram = if (initialProgram?.channelId == initialChannel?.id) initialProgram else ProgramCache.getCurrentProgram(initialChannel)

        binding.gridPrograms.adapter = ProgramAdapter(
                itemsToUse, currentProgram,
                programListener
        )
        // The scroll target is the initial programme's row, falling back to the row of the
        // selected channel's current programme; both are found by data-class equality.
        var index = itemsToUse.indexOf(EpgProgramItem(1, initialProgram, null))
        if (index == -1) {
            index = itemsToUse.indexOf(
                    EpgProgramItem(1, ProgramCache.getCurrentProgram(selectedChannel), null)
            )
        }
        binding.gridPrograms.scrollToPosition(index)
        // Only from here may focus enter the programme grid.
        programsFocusable = true
    }

    /**
     * Returns the view that should take focus, and returning v keeps focus where it is. Right
     * moves step one column at a time: categories to channels needs catSelected, channels to
     * programmes needs programsFocusable and a visible grid. Left moves always step back, and
     * moving left into categories hides the whole programme column.
     */
    private fun onFocusSearch(v: View, direction: Int): View {
        var view: View = v
        Logger.log("FocusSearch: navLocked $navLocked; state $focusArea, catSelected $catSelected")
        if (navLocked || channelsEmpty) {
            return view
        } else if (direction == View.FOCUS_RIGHT && focusArea == FocusArea.CAT && catSelected) {
            focusArea = FocusArea.CHANNEL
            // The grid shows again only once it holds the selected channel's programmes.
            if (programsFocusable) binding.gridPrograms.fadeIn()
            view = binding.gridChannels
        } else if (direction == View.FOCUS_RIGHT && focusArea == FocusArea.CHANNEL && programsFocusable) {
            if (binding.gridPrograms.isVisible) {
                focusArea = FocusArea.PROGRAM
                view = binding.gridPrograms
            }
        } else if (direction == View.FOCUS_LEFT && focusArea == FocusArea.PROGRAM) {
            focusArea = FocusArea.CHANNEL
            view = binding.gridChannels
        } else if (direction == View.FOCUS_LEFT && focusArea == FocusArea.CHANNEL) {
            focusArea = FocusArea.CAT
            hideNoProgramHint()
            stopLoading()
            binding.gridPrograms.fadeOut()
            view = binding.categoriesGrid
        }
        return view
    }

    /**
     * Places first focus: on categories when there is no category or it has no channels, otherwise
     * on the channel grid. Backgrounds are set directly because the child-focus listener has no
     * earlier tagged view to swap from yet.
     */
    private fun showChannelsDelayed() {
        Logger.log("show")
        if (selectedCategory != null) {
            val cat = selectedCategory!!
            if (ChannelProvider.getCategoryChannels(cat, context).isEmpty()) {
                focusArea = FocusArea.CAT
                binding.categoriesGrid.requestFocus()
                binding.categoriesGrid.findViewHolderForAdapterPosition(binding.categoriesGrid.selectedPosition)?.itemView?.setBackgroundResource(R.drawable.bg_epg_cat_focused)

            } else {
                focusArea = FocusArea.CHANNEL
                binding.gridChannels.requestFocus()
                binding.gridChannels.findViewHolderForAdapterPosition(binding.gridChannels.selectedPosition)?.itemView?.setBackgroundResource(R.drawable.bg_epg_channel_focused)
                binding.categoriesGrid.findViewHolderForAdapterPosition(binding.categoriesGrid.selectedPosition)?.itemView?.setBackgroundResource(R.drawable.bg_epg_cat_selected)
            }
        } else {
            focusArea = FocusArea.CAT
            binding.categoriesGrid.requestFocus()
            binding.categoriesGrid.findViewHolderForAdapterPosition(binding.categoriesGrid.selectedPosition)?.itemView?.setBackgroundResource(R.drawable.bg_epg_cat_focused)
        }
    }

    /**
     * Fades the channel grid out over 100 ms, rebuilds it for the new category, fades it back in
     * over 200 ms, and only then reopens navigation.
     */
    private fun scrollToChannels() {
        binding.gridChannels.fadeOut(100) {
            setupChannelsGrid()
            binding.gridChannels.fadeIn(200)
            catSelected = true
            navLocked = false
        }
    }


    /**
     * Item type picks the holder: 0 is a day divider, anything else a programme card.
     * onBindViewHolder unwraps with !!, so type 0 items must carry a divider and type 1 items a
     * program.
     */
    class ProgramAdapter(
        private val items: List<EpgProgramItem>,
        private val currentProgram: Program?,
        private val listener: ProgramListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        interface ProgramListener {
            fun onProgramSelected(program: Program)
            fun onProgramClicked(program: Program)
        }

        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int {
            return items[position].type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View
            if (viewType == 0) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.epg_divider_card, parent, false)
                return DividerHolder(view)
            } else {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.epg_program_card, parent, false)
                return ProgramHolder(view, currentProgram, listener)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ProgramHolder -> holder.bind(items[position].program!!)
                is DividerHolder -> holder.bind(items[position].divider!!)
            }
        }

        class DividerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(divider: String) {
                itemView.findViewById<TextView>(R.id.name).text = divider
            }
        }

        class ProgramHolder(
            itemView: View,
            private val currentProgram: Program?,
            private val listener: ProgramListener
        ) : RecyclerView.ViewHolder(itemView) {

            companion object

            /**
             * Styles the card by time: finished programmes are dimmed to 0.4 and show a play icon
             * only when archived, the one on air shows the on-air icon and a progress bar, and
             * upcoming ones sit at 0.65 with no icon. The currentProgram is then raised to full
             * opacity whatever its state.
             */
            fun bind(program: Program) {
                val icon = itemView.findViewById<ImageView>(R.id.playback_icon)
                val time = itemView.findViewById<TextView>(R.id.time)
                val name = itemView.findViewById<TextView>(R.id.name)
                val seekBar = itemView.findViewById<SeekBar>(R.id.seekbar)

                seekBar.setProgressColor(Color.WHITE)
                // Start time follows the device's 12- or 24-hour setting.
                time.text = DateFormat.getTimeFormat(itemView.context).format(program.start)
                name.text = program.title
                val currentDate = Date()
                if (program.stop.before(currentDate)) {
                    icon.alpha = .4f
                    time.alpha = .4f
                    name.alpha = .4f
                    if (program.isHasArchive) {
                        icon.visibility = View.VISIBLE
                        icon.setImageResource(R.drawable.play_triangle)
                    } else icon.visibility = View.INVISIBLE
                    seekBar.hide()
                } else if (program.start.before(currentDate) && program.stop.after(currentDate)) {
                    icon.alpha = .65f
                    time.alpha = .65f
                    name.alpha = .65f
                    icon.visibility = View.VISIBLE
                    icon.setImageResource(R.drawable.ic_on_air)
                    // Bar values are milliseconds: a one-hour programme started 15 minutes ago
                    // gets max 3,600,000 and progress 900,000.
                    seekBar.setMax((program.stop.time - program.start.time).toInt())
                    seekBar.setProgress((currentDate.time - program.start.time).toInt())
                    seekBar.show()
                } else {
                    icon.alpha = .65f
                    time.alpha = .65f
                    name.alpha = .65f
                    icon.visibility = View.INVISIBLE
                    seekBar.hide()
                }
                if (program == currentProgram) {
                    icon.alpha = 1f
                    time.alpha = 1f
                    name.alpha = 1f
                }
                // Listeners are set again on every bind so a recycled card reports its new
                // programme.
                itemView.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(program, v, hasFocus) }
                itemView.setOnClickListener { v -> onClicked(program, v) }
            }

            private fun onFocusChanged(program: Program, v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    listener.onProgramSelected(program)
                }
            }

            private fun onClicked(program: Program, v: View) {
                listener.onProgramClicked(program)
            }
        }
    }

    /**
     * Type 0 rows are the category header and all others channel cards; as with ProgramAdapter,
     * the payload matching the type must be non-null.
     */
    private class ChannelAdapter(
        private val channels: List<EpgChannelItem>,
        private val listener: ChannelListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        interface ChannelListener {
            fun onChannelSelected(channel: Channel)
            fun onChannelClicked(channel: Channel)
        }
        override fun getItemCount(): Int = channels.size

        override fun getItemViewType(position: Int): Int {
            return channels[position].type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View
            if (viewType == 0) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.epg_category_name, parent, false)
                return CategoryHeaderHolder(view)
            } else {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.epg_channel_card, parent, false)
                return ChannelHolder(view, listener)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ChannelHolder -> holder.bind(channels[position].channel!!)
                is CategoryHeaderHolder -> holder.bind(channels[position].catName!!)
            }
        }

        class CategoryHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(catName: String) {
                itemView.findViewById<TextView>(R.id.cat_name).text = catName
            }
        }

        class ChannelHolder(
            itemView: View,
            private val listener: ChannelListener
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(channel: Channel) {
                val icon = itemView.findViewById<ImageView>(R.id.channel_icon)
                val channelName = itemView.findViewById<TextView>(R.id.channel_name)
                val programName = itemView.findViewById<TextView>(R.id.program_name)

                // Glide shows the placeholder while loading, when the model resolves to null, and
                // on load failure.
                if (channel.image != null) {
                    Glide.with(itemView.context)
                        .load(channel.image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.channel_placeholder)
                        .fallback(R.drawable.channel_placeholder)
                        .error(R.drawable.channel_placeholder)
                        .into(icon)
                } else {
                    // A recycled row drops the logo of the channel it showed before.
                    Glide.with(itemView.context).clear(icon)
                    icon.setImageResource(R.drawable.channel_placeholder)
                }

                channelName.text = channel.name
                // The subtitle shows the cached current programme title; with none the line is
                // removed from layout and its text cleared so a recycled row shows no stale title.
                val liteProgram = LiteProgramCache.getCurrentLiteProgram(channel)
                if (liteProgram != null) {
                    programName.visibility = View.VISIBLE
                    programName.text = liteProgram.title
                } else {
                    programName.visibility = View.GONE
                    programName.text = ""
                }
                // The lock icon is hidden on every card.
                itemView.findViewById<ImageView>(R.id.channel_locked).visibility = View.GONE
                itemView.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(channel, v, hasFocus) }
                itemView.setOnClickListener { v -> onClicked(channel, v) }
            }

            /**
             * Focus gain, not a click, drives the debounced programme reload in the dialog.
             */
            private fun onFocusChanged(channel: Channel, v: View, hasFocus: Boolean) {
                if (hasFocus) listener.onChannelSelected(channel)
            }

            private fun onClicked(channel: Channel, v: View?) {
                listener.onChannelClicked(channel)
            }
        }
    }

    /**
     * Single view type; each bind asks ChannelProvider for the category's channel count.
     */
    private class CategoryAdapter(
        private val categories: List<ChannelCategory>,
        private val onCatSelected: (ChannelCategory) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = categories.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_epg_category, parent, false)
            return CategoryHolder(view, onCatSelected)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = categories[position]
            (holder as CategoryHolder).bind(category)
        }

        class CategoryHolder(itemView: View, private val listener: (ChannelCategory) -> Unit) :
            RecyclerView.ViewHolder(itemView) {

            fun bind(category: ChannelCategory) {
                itemView.setOnClickListener { v -> onItemClick(category, v) }
                itemView.setOnFocusChangeListener { v, hasFocus -> onItemFocus(category, v, hasFocus) }

                itemView.findViewById<TextView>(R.id.cat_name).text = category.name
                itemView.findViewById<TextView>(R.id.channels_count).text =
                    ChannelProvider.getCategoryChannelCount(category, itemView.context).toString()
            }

            private fun onItemClick(category: ChannelCategory, v: View) {
                listener(category)
            }

            /**
             * Click and focus gain call the same callback; the dialog ignores repeats for the
             * category already selected.
             */
            private fun onItemFocus(item: ChannelCategory, v: View?, hasFocus: Boolean) {
                if (hasFocus) listener(item)
            }
        }
    }

    /**
     * Rows are located by value with indexOf, so equality covers the type and the payload.
     */
    data class EpgChannelItem(val type: Int, val catName: String?, val channel: Channel?)
    data class EpgProgramItem(val type: Int, val program: Program?, val divider: String?)

    companion object DateUtil {
        /**
         * Counts calendar-day boundaries from startDate to endDate by truncating both to local
         * midnight and stepping one day at a time. Example: Monday 22:00 to Wednesday 01:00 gives
         * 2, and the reverse order gives -2. A distance of 11 days or more either way returns 0
         * instead of a count.
         */
        fun daysBetween(startDate: Date, endDate: Date): Int {
            val sDate: Calendar = toCalendar(startDate)
            val eDate: Calendar = toCalendar(endDate)
            var daysBetween = 0
            when {
                sDate.before(eDate) -> while (sDate.before(eDate)) {
                    sDate.add(Calendar.DAY_OF_MONTH, 1)
                    if (++daysBetween > 10) return 0 //  give up beyond 10 days
                }
                sDate.after(eDate) -> while (sDate.after(eDate)) {
                    sDate.add(Calendar.DAY_OF_MONTH, -1)
                    if (--daysBetween < -10) return 0 //  give up beyond 10 days
                }
            }
            return daysBetween
        }

        /**
         * Uses the default time zone of Calendar.getInstance(); clearing the time fields makes two
         * moments on the same local day compare equal.
         */
        fun toCalendar(date: Date): Calendar {
            val calendar = Calendar.getInstance()
            calendar.setTime(date)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar
        }

        /**
         * Both bounds are strict, so a programme starting or ending exactly at the current
         * millisecond is not on air.
         */
        fun isOnAir(program: Program): Boolean {
            val currentDate = Date()
            return program.start.before(currentDate) && program.stop.after(currentDate)
        }
    }
}
