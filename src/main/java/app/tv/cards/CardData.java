package app.tv.cards;

/**
 * Holds the title, subtitle, image URL, placeholder or icon resource, progress and id shown by a
 * card. Title and subtitle start as empty strings, so a card view never receives null text from
 * them. A placeholder of 0 means none.
 */
public class CardData {
    private String title = "";
    private String subtitle = "";
    private String imageUrl;
    /**
     * SettingsCardPresenter loads an image only when this is greater than zero, so 0 leaves the
     * card image untouched.
     */
    private int placeholderResId = 0;
    private int progress;
    private int id;

    public enum CardType {
        MOVIE_COMPLETE,
        MOVIE,
        MOVIE_BASE,
        ICON,
        SQUARE_BIG,
        SINGLE_LINE,
        GAME,
        SQUARE_SMALL,
        DEFAULT,
        SIDE_INFO,
        SIDE_INFO_TEST_1,
        TEXT,
        CHARACTER,
        GRID_SQUARE,
        VIDEO_GRID
    }

    public void setType(CardType cardType) {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public int getPlaceholderResId() {
        return this.placeholderResId;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    /**
     * Icon cards have no image URL, so SettingsCardPresenter shows the icon as the placeholder.
     */
    public void setIconResId(int iconResId) {
        setPlaceholderResId(iconResId);
    }
}
