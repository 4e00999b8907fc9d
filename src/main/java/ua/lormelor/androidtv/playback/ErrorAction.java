/*
 * Takes only the message text. Showing it is left to TextAction.
 */
package ua.lormelor.androidtv.playback;

/**
 * The text action shown in place of the playback actions while an error is set.
 */
public class ErrorAction extends TextAction {
    public ErrorAction(String text) {
        super(text);
    }
}
