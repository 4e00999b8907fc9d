/*
 * Common base for the sign-in guided steps. It builds the guidance panel from four hooks: only
 * getTitle is required, and the others default to null. It applies the setup wizard theme, uses
 * PriceGuidedActionsStylist for actions, and obtains a FirebaseAnalytics instance once the
 * activity is created.
 */
package ua.lormelor.androidtv.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedActionsStylist;

import com.google.firebase.analytics.FirebaseAnalytics;

import logging.Logger;
import stylist.PriceGuidedActionsStylist;
import ua.utels.tv.tv.R;

public abstract class AuthStepFragment extends GuidedStepSupportFragment {

    /**
     * This stays null until onActivityCreated runs with an attached activity, so subclasses may
     * only use it after that point.
     */
    protected FirebaseAnalytics analytics;

    protected String getBreadcrumb() {
        return null;
    }

    protected Drawable getIconDrawable() {
        return null;
    }

    protected String getDescription() {
        return null;
    }

    protected String getMenuTitle() {
        return null;
    }

    protected abstract String getTitle();

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Wizard_Setup;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Guidance takes title, description, breadcrumb and icon in that order; any hook left at
        // its default passes null for its part.
        return new GuidanceStylist.Guidance(getTitle(), getDescription(), getBreadcrumb(), getIconDrawable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The guard skips the analytics lookup when no activity is attached at this point.
        if (getActivity() != null) {
            analytics = FirebaseAnalytics.getInstance(getActivity());
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        Logger.log("PriceGuidedActionsStylist onCreateActionsStylist");
        return new PriceGuidedActionsStylist();
    }
}
