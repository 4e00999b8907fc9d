/*
 * Creates a leanback action that shows only the given text as its label, with no icon, under a
 * fixed action ID.
 */
package ua.lormelor.androidtv.playback;

public class TextAction extends androidx.leanback.widget.Action {
    public TextAction(String text) {
        super(2131427395L);
        setLabel1(text);
        setIcon(null);
    }
}
