package ua.lormelor.androidtv.playback;

public class TextAction extends androidx.leanback.widget.a_2 {
    public TextAction(String text) {
        super(2131427395L);
        h(text);
        f(null);
    }
}
