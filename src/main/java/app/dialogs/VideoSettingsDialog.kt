/*
 * Shows a video quality picker over the player and keeps the chosen quality applied as tracks
 * change. The caller hands in a DefaultTrackSelector and then passes each track change to
 * onTracksChanged. That method rebuilds the track-to-height map from the video renderer and, when
 * a height was saved, overrides the selection toward it. show inflates a fresh binding and, when
 * at least two heights are known, lists Auto plus each height and slides the panel in. Picking an
 * entry saves its height to the default shared preferences, applies or clears the override, and
 * slides the panel out before dismissing.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.databinding.VideoSettingsDialogBinding
import logging.Logger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.MimeTypes
import ua.utels.tv.tv.R

class VideoSettingsDialog(context: Context) : Dialog(context, R.style.MyDialogTheme_WithoutAnimation) {
    private lateinit var binding: VideoSettingsDialogBinding
    /**
     * Set true by show once the list is populated; together with isFreshList it decides whether
     * back closes the dialog.
     */
    private var isSettingsShown = false
    /**
     * Holds the renderer index of the last video renderer seen in onTracksChanged, which
     * updateTrackParameters uses as the renderer to override; it stays -1 until a video renderer
     * is found.
     */
    private var selectedGroupIndex = -1
    /**
     * Height and bitrate shown in the info header are kept here so that initViews can write them
     * into each newly created binding.
     */
    private var height: Int = 0
    private var bitrate: Long = 0
    /**
     * Position, within its group, of the track checked in the list; -1 means the Auto entry.
     */
    private var selectedTrackIndex = -1
    /**
     * Target height in pixels, or 0 for adaptive; it is loaded from and saved to shared
     * preferences.
     */
    private var selectedQuality: Int = QUALITY_SELECTOR_AUTO
    private var isFreshList = true
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Maps a track's position within its group to its height in pixels; it is rebuilt on each
     * onTracksChanged and supplies the list entries.
     */
    private val trackToHeightMap = HashMap<Int, Int>()
    private val heightToTrackMap = HashMap<Int, Int>()

    data class SettingsItem(
        val id: Int,
        val title: String,
        val isChecked: Boolean,
    )

    init {
        loadSavedQuality()
    }

    companion object {
        const val QUALITY_SELECTOR_AUTO = 0
        const val PREF_QUALITY_SELECTOR = "ua.lormelor.androidtv.user_selected_quality"
    }

    /**
     * Binds a fixed list of entries; each row shows its title, shows a check mark only when the
     * entry is checked, and passes the clicked entry to onClick.
     */
    class SettingsAdapter(
        private val items: List<SettingsItem>,
        private val onClick: (SettingsItem) -> Unit
    ) : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_settings, parent, false)
            return SettingsViewHolder(view, onClick)
        }

        override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class SettingsViewHolder(
            itemView: View,
            private val onClick: (SettingsItem) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: SettingsItem) {
                val title = itemView.findViewById<TextView>(R.id.title)
                val check = itemView.findViewById<ImageView>(R.id.check)

                title.text = item.title
                check.visibility = if (item.isChecked) View.VISIBLE else View.GONE

                itemView.setOnClickListener { onClick(item) }
            }
        }
    }

    /**
     * Orders pairs by their second value, highest first, so (0, 480) and (1, 1080) sort as 1080
     * then 480 and the highest quality comes first.
     */
    class HeightComparator : Comparator<Pair<Int, Int>> {
        override fun compare(o1: Pair<Int, Int>, o2: Pair<Int, Int>): Int {
            return o2.second.compareTo(o1.second)
        }
    }

    /**
     * Rebuilds the selector parameters for renderer trackIndex by clearing any override; a
     * non-negative selectedIndex then pins track selectedIndex of group 0, while -1 leaves the
     * renderer adaptive. Does nothing until the selector has mapped track info.
     */
    private fun updateTrackParameters(trackIndex: Int, selectedIndex: Int) {
        Logger.log("updateParameters key $trackIndex, val $selectedIndex")
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return
        trackSelector?.let {
            val newParameters = it.parameters.buildUpon()

            // Clear all overrides for the current track index
            newParameters.clearSelectionOverrides(trackIndex)

            // Set a new override if not auto quality
            if (selectedIndex >= 0) {
                newParameters.setSelectionOverride(
                    trackIndex,
                    mappedTrackInfo.getTrackGroups(trackIndex),
                    DefaultTrackSelector.SelectionOverride(0, selectedIndex)
                )
            }

            // Apply actual new parameters
            trackSelector?.setParameters(newParameters)
        }
    }

    /**
     * Classifies a format by the first clue found, in this order: a video codec, an audio codec, a
     * width or height, then a channel count or sample rate. For example, a format with no codecs
     * but a height of 720 counts as video, and one with none of these clues is unknown.
     */
    private fun getTrackType(format: Format): Int {
        var unknownTrack = false
        var formatVideoTrack = false
        var formatAudioTrack = false
        val mimeType = MimeTypes.getVideoMediaMimeType(format.codecs)
        if (mimeType != null) {
            formatVideoTrack = true
        } else {
            if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
                formatAudioTrack = true
            } else {
                if (format.width != Format.NO_VALUE || format.height != Format.NO_VALUE) {
                    formatVideoTrack = true
                } else {
                    if (format.channelCount != Format.NO_VALUE || format.sampleRate != Format.NO_VALUE) {
                        formatAudioTrack = true
                    } else {
                        unknownTrack = true
                    }
                }
            }
        }
        return when (true) {
            formatVideoTrack -> C.TRACK_TYPE_VIDEO
            formatAudioTrack -> C.TRACK_TYPE_AUDIO
            unknownTrack -> C.TRACK_TYPE_UNKNOWN
            else -> C.TRACK_TYPE_UNKNOWN
        }
    }

    /**
     * Returns the first entry of the quality values array whose text contains the height in
     * decimal, so 720 matches an entry containing 720; returns an empty label when no entry
     * matches.
     */
    private fun getQualityLabel(quality: Int): String {
        val values = context.resources.getStringArray(R.array.video_settions_quality_values)

        values.forEach { value ->
            if (value.contains("$quality")) {
                return value
            }
        }

        return ""
    }

    /**
     * Over 300 ms the panel slides right by its own width while fading, the info header slides up
     * by its own height, and the overlay fades out. dismiss runs only when the panel animation
     * ends, so the views stay visible until then.
     */
    private fun animateDismiss() {
        val panelTranslate = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f)
        val overlayAlpha = AlphaAnimation(1f, 0f).apply { duration = 300 }
        val infoTranslate = TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f)

        val panelAnimation = AnimationSet(true).apply {
            addAnimation(panelTranslate)
            addAnimation(overlayAlpha)
            duration = 300

            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {}

                override fun onAnimationRepeat(p0: Animation?) {}

                override fun onAnimationEnd(p0: Animation?) {
                    dismiss()
                }
            })
        }

        val infoAnimation = AnimationSet(true).apply {
            addAnimation(overlayAlpha)
            addAnimation(infoTranslate)
            duration = 300
        }

        binding.panel.startAnimation(panelAnimation)
        binding.overlay.startAnimation(overlayAlpha)
        binding.info.startAnimation(infoAnimation)
    }

    /**
     * Falls back to the current value, AUTO, when nothing has been saved yet; it is called from
     * init so the saved height applies before the first track change.
     */
    private fun loadSavedQuality() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        selectedQuality = preferences.getInt(PREF_QUALITY_SELECTOR, selectedQuality)
    }

    private fun saveQuality() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putInt(PREF_QUALITY_SELECTOR, selectedQuality)
        // apply updates the in-memory preferences at once and writes them to storage in the
        // background.
        editor.apply()
    }

    private fun populateList() {
        // Once the list is populated, back closes the dialog only while isSettingsShown is set.
        isFreshList = false

        val items = mutableListOf<SettingsItem>()

        val auto = context.getString(R.string.video_settings_auto)
        // The Auto entry uses id -1, the value selectedTrackIndex holds for adaptive, so Auto
        // stays checked until a specific track is picked.
        items.add(SettingsItem(-1, auto, selectedTrackIndex == -1))

        // Heights are listed tallest first; for example, tracks {0:480, 1:1080, 2:720} give Auto,
        // 1080, 720, 480.
        trackToHeightMap.toList().sortedWith(HeightComparator()).forEach {
            val title = getQualityLabel(it.second)
            val item = SettingsItem(it.first, title, it.first == selectedTrackIndex)
            items.add(item)
        }

        binding.settingsTitle.setText(R.string.video_settings_video)

        binding.settingsList.adapter = SettingsAdapter(items) { item ->
            selectedTrackIndex = item.id

            // Choosing Auto saves 0, which equals QUALITY_SELECTOR_AUTO, so later track changes
            // leave the adaptive selection alone. Choosing a track saves its height, such as 720,
            // which onTracksChanged then steers toward.
            val height = if (item.id == -1) 0 else trackToHeightMap[item.id] ?: 0

            selectedQuality = height
            saveQuality()
            updateTrackParameters(selectedGroupIndex, item.id)
            animateDismiss()
        }

        adjustListHeight(items.size)
    }

    /**
     * In portrait the list is made just tall enough for every entry, so 4 entries at 48 px each
     * give 192 px; in landscape the layout height is kept. The cast requires the list's parent to
     * be a LinearLayout.
     */
    private fun adjustListHeight(total: Int) {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return
        }

        val itemHeight = context.resources.getDimension(R.dimen.video_settings_item_height).toInt()

        val totalHeight = total * itemHeight

        val layoutParams = binding.settingsList.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = totalHeight

        binding.settingsList.layoutParams = layoutParams
    }

    /**
     * Inflates a new binding on every show and writes the last known height and bitrate into it
     * before setting it as the content.
     */
    private fun initViews() {
        val inflater = LayoutInflater.from(context)
        binding = VideoSettingsDialogBinding.inflate(inflater, null, false)

        // Tapping the overlay outside the panel closes the dialog with the same animation as the
        // close button.
        binding.overlay.setOnClickListener(this::onSettingsButtonClick)
        binding.closeButton.setOnClickListener(this::onCancelButtonClick)

        binding.videoQuality.text = "${height}p"
        binding.bandwidth.text = "${bitrate}kbps"

        setContentView(binding.root)
    }

    private fun onSettingsButtonClick(v: View) {
        animateDismiss()
    }

    private fun onCancelButtonClick(v: View) {
        animateDismiss()
    }

    /**
     * Mirrors animateDismiss: over 300 ms the panel slides in from the right, the header drops in
     * from above, and the overlay fades in. Focus moves to the list when the panel stops, so key
     * navigation starts there.
     */
    private fun animateShow() {
        val panelAnimation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f)
        val overlayAnimation = AlphaAnimation(0f, 1f).apply { duration = 300 }
        val infoAnimation = TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f)

        panelAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}

            override fun onAnimationRepeat(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                binding.settingsList.requestFocus()
            }
        })

        val animationSet = AnimationSet(true).apply {
            addAnimation(panelAnimation)
            addAnimation(overlayAnimation)
            duration = 300
        }

        val infoAnimationSet = AnimationSet(true).apply {
            addAnimation(overlayAnimation)
            addAnimation(infoAnimation)
            duration = 300
        }

        binding.panel.startAnimation(animationSet)
        binding.overlay.startAnimation(overlayAnimation)
        binding.info.startAnimation(infoAnimationSet)
    }

    /**
     * Uses the same threshold as show, so a caller can hide the settings entry point when show
     * would only raise a toast.
     */
    fun hasMultipleQualities(): Boolean {
        return trackToHeightMap.size > 1
    }

    /**
     * Back closes the dialog while settings are shown or while the list has never been populated;
     * otherwise the press is consumed and the dialog stays open.
     */
    override fun onBackPressed() {
        if (isSettingsShown) {
            animateDismiss()
        } else if (isFreshList) {//if list hasn't been populated
            animateDismiss()
        }
    }

    /**
     * Rebuilds the track map, then reads the heights now playing. No active height: keep it.
     * Auto saved: keep adaptive. First active height equals the saved
     * one: keep it. Otherwise pick the highest track not above the saved height, or the lowest
     * track when all are above it. E.g. saved 720 with 1080/720/480 picks 720; saved 360 picks
     * 480.
     */
    fun onTracksChanged(trackSelections: TrackSelectionArray) {
        Logger.log("onTracksChanged")
        // The map is cleared first, so an early return below leaves no known heights and show then
        // refuses to open.
        trackToHeightMap.clear()

        val trackInfo = trackSelector?.currentMappedTrackInfo ?: return

        for (rendererIndex in 0 until trackInfo.rendererCount) {
            val trackGroups = trackInfo.getTrackGroups(rendererIndex)

            if (trackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                // When there are several video renderers, the last one wins.
                selectedGroupIndex = rendererIndex

                for (groupIndex in 0 until trackGroups.length) {
                    val group = trackGroups[groupIndex]

                    for (trackIndex in 0 until group.length) {
                        val format = group.getFormat(trackIndex)
                        val formatHeight = format.height

                        if (formatHeight > 0) {
                            // Keys are positions within a group, so equal positions in different
                            // groups share one entry and the later group's height overwrites the
                            // earlier one.
                            trackToHeightMap[trackIndex] = formatHeight
                            heightToTrackMap[formatHeight] = trackIndex
                        }
                    }
                }
            }
        }

        val heights = arrayListOf<Int>()

        for (i in 0 until trackSelections.length) {
            val track = trackSelections[i]

            if (track != null) {
                for (j in 0 until track.length()) {
                    val format = track.getFormat(j)

                    if (getTrackType(format) == C.TRACK_TYPE_VIDEO) {
                        val height = format.height

                        if (height > 0) {
                            heights.add(height)
                        }
                    }
                }
            }
        }

        // Only a single active track gives a definite height for the header; an adaptive selection
        // spanning several tracks leaves the header unchanged.
        if (heights.size == 1) {
            setHeight(heights[0])
        }

        heights.forEach {
            Logger.log("available height $it")
        }

        if (heights.isEmpty()) {
            Logger.log("something went wrong")
            return
        } else if (selectedQuality == QUALITY_SELECTOR_AUTO) {
            Logger.log("current selection is auto and user selected auto")
            return
        } else if (heights[0] == selectedQuality) {
            Logger.log("current selection is the same as user selected")
            return
        } else {
            Logger.log("correcting selection")
        }

        val maxHeight = selectedQuality

        // For example, a saved 720 with tracks of 1080, 720 and 480 keeps 720 and 480.
        val filtered = trackToHeightMap.filter { it.value <= maxHeight }
        filtered.forEach {
            Logger.log("filteredVideo ${it.value}")
        }

        val selectedTrack: Int
        if (filtered.isEmpty()) {
            Logger.log("there isn't suitable quality so take min quality")
            val min = trackToHeightMap.minOfOrNull { it.value } ?: throw NoSuchElementException()
            // When several tracks share a height, the track whose key the map yields first is
            // chosen.
            selectedTrack = trackToHeightMap.filter { it.value == min }.keys.first()
        } else {
            Logger.log("get max quality from filtered")
            val max = filtered.maxOfOrNull { it.value } ?: throw NoSuchElementException()
            selectedTrack = trackToHeightMap.filter { it.value == max }.keys.first()
        }

        // Recorded so the list checks the corrected track the next time it is shown.
        selectedTrackIndex = selectedTrack
        updateTrackParameters(selectedGroupIndex, selectedTrack)
    }

    /**
     * Must be set before tracks change; while it is null, onTracksChanged and
     * updateTrackParameters return without effect.
     */
    fun setTrackSelector(selector: DefaultTrackSelector?) {
        trackSelector = selector
    }

    fun setBitrate(bitrate: Long) {
        this.bitrate = bitrate

        // binding is initialized only by show, so the text is written only while the dialog is
        // showing; otherwise the value waits for the next initViews.
        if (isShowing) binding.bandwidth.text = "${bitrate}kbps"
    }

    override fun show() {
        Logger.log("show")
        initViews()

        // At least two heights are needed to offer a choice; otherwise only a toast appears and
        // the dialog stays closed, although initViews has already run.
        if (trackToHeightMap.size >= 2) {
            isSettingsShown = true
            populateList()
            animateShow()
            super.show()
        } else {
            Toast.makeText(context, "There are no setting", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called by onTracksChanged when a single track is active, and follows the same showing guard
     * as setBitrate.
     */
    fun setHeight(value: Int) {
        height = value

        if (isShowing) {
            binding.videoQuality.text = "${value}p"
        }
    }
}
