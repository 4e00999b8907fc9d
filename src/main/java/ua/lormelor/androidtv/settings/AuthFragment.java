/*
 * Base for guided steps that display a single line of status text. Subclasses supply that text
 * through getActionTitle and a title through AuthStepFragment. The text is shown as one info-only
 * action with ID 1, drawn with the setup_progress item layout under a theme without a selector.
 */
package ua.lormelor.androidtv.settings;

import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import java.util.List;

import ua.utels.tv.tv.R;

public abstract class AuthFragment extends AuthStepFragment {

    protected abstract String getActionTitle();

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Wizard_NoSelector;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getActionTitle())
                .infoOnly(true)
                .build());
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // This overrides the PriceGuidedActionsStylist chosen in AuthStepFragment, so the single
        // action uses the setup_progress layout instead.
        return new GuidedActionsStylist() {
            @Override
            public int onProvideItemLayoutId() {
                return R.layout.setup_progress;
            }
        };
    }
}
