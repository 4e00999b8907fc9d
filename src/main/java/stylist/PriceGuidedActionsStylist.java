package stylist;

import androidx.leanback.widget.GuidedActionsStylist;

/**
 * Actions stylist of the sign-in steps (AuthStepFragment); it keeps the leanback layout.
 */
public class PriceGuidedActionsStylist extends GuidedActionsStylist {
}
