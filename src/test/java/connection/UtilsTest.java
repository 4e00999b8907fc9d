/*
 * Checks how parseDeepLink splits a link into its path parts after the scheme.
 */
package connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

/** parseDeepLink, which the banner click reads: 2 parts play a channel, 3 parts a programme. */
public class UtilsTest {

    @Test
    public void deepLinkParts() {
        assertEquals(List.of("play", "first-news", "4711"), Utils.parseDeepLink("tv://play/first-news/4711"));
        // Empty segments, the query and the fragment are dropped; null gives an empty list.
        assertEquals(List.of("play", "cinema-one"), Utils.parseDeepLink("tv://play//cinema-one/?from=banner#top"));
        assertEquals(List.of(), Utils.parseDeepLink(null));
    }
}
