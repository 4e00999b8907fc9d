/*
 * Hosts the shared layout for the settings screens. Subclasses set a title and a description, then
 * append rows, images, a radio group or a focusable list to one container, which shows them in the
 * order the helpers are called. The binding exists only between onCreateView and onDestroyView, so
 * the helpers work from onViewCreated onward. Focus for the list and the radio group is set in
 * posted runnables, after layout has measured the new views.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ProfileBaseFragmentBinding
import app.util.dpToPx
import ua.utels.tv.tv.R
import ua.lormelor.androidtv.widget.PaddingRadioButton

open class SettingsBaseFragment : Fragment() {
    private var _binding: ProfileBaseFragmentBinding? = null
    /**
     * The !! throws if a helper runs before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    val defaultMargin: Int = dpToPx(32)

    /**
     * A null description hides the second text line, and data carries any object a click handler
     * needs back.
     */
    data class ItemProfile(val title: String, val description: String?, val data: Any? = null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ProfileBaseFragmentBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun addItemProfile(item: ItemProfile, marginTop: Int) {
        // Passing the container without attaching resolves the layout's root attributes, and the
        // params built next replace them when the view is added.
        val itemView = layoutInflater.inflate(R.layout.item_profile, binding.container, false)
        val holder = ItemProfileViewHolder(itemView)
        holder.bind(item)
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = marginTop }
        binding.container.addView(itemView, params)
    }

    fun addAdapterList(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        val recyclerView = VerticalGridView(requireContext())
        recyclerView.adapter = adapter
        // This is deferred until after layout so alignGrid can read the heights of the grid and
        // its children.
        recyclerView.post {
            alignGrid(recyclerView)
        }
        binding.container.addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun addImage(@DrawableRes imageRes: Int, description: String?, marginTop: Int) {
        val image = ImageView(requireContext()).apply {
            setImageResource(imageRes)
            // This shadows the parameter only inside this block, so with a caption the image gets
            // 8 dp while the caption row below still uses the caller's marginTop.
            val marginTop = if (description != null) dpToPx(8) else marginTop
            layoutParams = ViewGroup.MarginLayoutParams(dpToPx(150), dpToPx(150)).apply {
                this.topMargin = marginTop
            }
        }
        if (description != null) {
            // Caption above the image, reusing the item layout without its title
            val itemView = layoutInflater.inflate(R.layout.item_profile, binding.container, false)
            itemView.findViewById<TextView>(R.id.item_profile_title).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_profile_description).text = description
            val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = marginTop }
            binding.container.addView(itemView, params)
            // Added without params, the image keeps the 150 dp square layout params set above.
            binding.container.addView(image)
        } else {
            binding.container.addView(image)
        }
    }

    fun addRadioGroup(values: List<String>, selected: Int, onValueSelected: (Int) -> Unit) {

        val radioGroup = RadioGroup(requireContext())

        values.forEachIndexed { index, value ->
            val radioButton = layoutInflater.inflate(R.layout.item_profile_radio, radioGroup, false) as PaddingRadioButton
            // Ids equal the positions 0 to n-1, and the change listener reports that id as the
            // index.
            radioButton.id = index
            radioButton.text = value
            radioButton.startPadding = resources.getDimension(R.dimen.profile_item_hor_padding).toInt()
            // The button is checked before the listener is attached, so the first selection does
            // not call onValueSelected, and a selected value outside 0 to n-1 leaves no button
            // checked.
            radioButton.isChecked = selected == index
            radioGroup.addView(radioButton)
        }

        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            onValueSelected(checkedId)
        }

        binding.container.addView(
            radioGroup,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // Posted so that focus lands on the checked button after the group is laid out.
        radioGroup.post {
            focusCheckedRadio(radioGroup)
        }
    }

    fun setDescription(description: Int) {
        binding.description.setText(description)
    }

    fun setTitle(title: Int) {
        binding.title.setText(title)
    }

    // Offsets the grid window so that its items sit vertically centered
    private fun alignGrid(grid: VerticalGridView) {
        // Only laid-out children are counted, and the first child's height stands for all of them.
        // For example, a height of 600 with 3 children of 100 gives (600 - 300) / 2 = 150 px of
        // offset.
        val itemSize = if (grid.childCount > 0) grid.getChildAt(0).height else 0
        val gridItems = grid.height - grid.childCount * itemSize
        val emptySpace = gridItems / 2
        // When the children fill the grid or overflow it, the offset stays at a floor of 20 px.
        val offset = if (emptySpace < 20) 20 else emptySpace
        grid.windowAlignment = VerticalGridView.WINDOW_ALIGN_HIGH_EDGE
        // The percent modes are turned off so both alignments use only the pixel offsets set here.
        grid.windowAlignmentOffsetPercent = VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED
        grid.windowAlignmentOffset = offset
        grid.itemAlignmentOffsetPercent = VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED
        grid.itemAlignmentOffset = 0
        // Focus moves into the grid so that key navigation starts on the list.
        grid.requestFocus()
    }

    private fun focusCheckedRadio(radioGroup: RadioGroup) {
        (0 until radioGroup.childCount).forEach { index ->
            val radioButton = radioGroup.getChildAt(index) as PaddingRadioButton
            // Each checked button requests focus, and a RadioGroup keeps at most one button
            // checked.
            if (radioButton.isChecked) {
                radioButton.requestFocus()
            }
        }
    }

    /**
     * The adapter is an inner class so it can use the fragment's layoutInflater. Its rows use the
     * selectable item layout, which must carry the same two text ids that bind looks up.
     */
    inner class ItemProfileAdapter(
        private val items: List<ItemProfile>,
        private val onItemClick: (Int, ItemProfile) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView =
                layoutInflater.inflate(R.layout.item_profile_selectable, parent, false)
            return ItemProfileViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // The click reports the position and item captured when the row was bound.
            holder.itemView.setOnClickListener {
                onItemClick(position, item)
            }
            (holder as ItemProfileViewHolder).bind(item)
        }
    }

    class ItemProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ItemProfile) {
            itemView.findViewById<TextView>(R.id.item_profile_title).text = item.title
            itemView.findViewById<TextView>(R.id.item_profile_description).let {
                // Visibility follows description, and a null description also clears the text to
                // an empty string.
                it.visibility = if (item.description != null) View.VISIBLE else View.GONE
                it.text = item.description ?: ""
            }
        }
    }
}
