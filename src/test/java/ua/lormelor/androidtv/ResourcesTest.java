/*
 * Checks that ids from the app's R class and from the appcompat R classes resolve to the expected
 * entry names in the one resource table the test loads. It also checks that the application label
 * gives the same text as app_name. It runs with a plain Application, so none of the app's startup
 * code is involved.
 */
package ua.lormelor.androidtv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ua.utels.tv.tv.R;

/** The linked resource table serves the app's R and the hand-written appcompat ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void idsResolveInTheLinkedTable() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
        // The label is compared by its resolved text, so this holds whatever id labelRes carries,
        // as long as that id gives the app_name text.
        assertEquals(context.getString(R.string.app_name), context.getString(context.getApplicationInfo().labelRes));
        assertEquals("abc_search_hint", res.getResourceEntryName(androidx.appcompat.R$string.abc_search_hint));
        assertEquals("search_menu_title", res.getResourceEntryName(androidx.appcompat.R$string.search_menu_title));
        assertEquals("abc_vector_test",
                res.getResourceEntryName(androidx.appcompat.resources.R$drawable.abc_vector_test));
        // The appcompat id is reported under the app's package, showing the library resources sit
        // in the app's own table.
        assertEquals("ua.utels.tv.tv", res.getResourcePackageName(androidx.appcompat.R$string.abc_capital_on));
    }
}
