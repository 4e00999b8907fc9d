/*
 * Guided step with a single action. Its title and description are read from the argument bundle on
 * every call, so a caller must set arguments holding both strings before showing it; a missing key
 * gives null text. OK pops one entry off the fragment manager's back stack.
 */
package ua.lormelor.androidtv.settings;

import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.utels.tv.tv.R;

/**
 * A sign-in step that only shows a message: the title and the text come from the arguments
 * arg_title and arg_message, and OK goes back to the step before.
 */
public class MessageDialogFragment extends AuthStepFragment {

    private static final long ACTION_OK = 1;

    @Override
    protected String getTitle() {
        return getArguments().getString("arg_title");
    }

    @Override
    protected String getDescription() {
        return getArguments().getString("arg_message");
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_OK)
                .title(getString(R.string.button_ok))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_OK) {
            // Pops only the top back-stack entry, unlike finishGuidedStepSupportFragments, which
            // closes every guided step.
            getFragmentManager().popBackStack();
        }
    }
}
