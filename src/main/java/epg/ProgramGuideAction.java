/*
 * Sets the guide action's id and icon at construction. The context serves only to load the icon.
 */
package epg;

import android.content.Context;

import androidx.leanback.widget.Action;

import ua.utels.tv.tv.R;

/**
 * Playback action that opens the programme guide.
 */
public class ProgramGuideAction extends Action {
    public ProgramGuideAction(Context context) {
        super(R.id.action_program_guide);
        setIcon(context.getDrawable(R.drawable.ic_program_guide));
    }
}
