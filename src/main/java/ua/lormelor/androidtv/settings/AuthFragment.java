package ua.lormelor.androidtv.settings;

import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import java.util.List;

import ua.utels.tv.tv.R;

public abstract class AuthFragment extends AuthStepFragment {

    protected abstract String getActionTitle();

    @Override
    public int I2() {
        return R.style.Theme_Wizard_NoSelector;
    }

    @Override
    public void w2(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(s())
                .id(1)
                .n(getActionTitle())
                .j(true)
                .build());
    }

    @Override
    public GuidedActionsStylist x2() {
        return new GuidedActionsStylist() {
            @Override
            public int H() {
                return R.layout.setup_progress;
            }
        };
    }
}
