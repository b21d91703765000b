package co.torvalor.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyword matching the search lists by (no app start: pure rules). */
@RunWith(RobolectricTestRunner.class)
public class SearchMatchingTest {

    @Test
    public void keywordsMatchIgnoringCaseAndTheFirstMatchingKeywordIsTheHint() {
        SearchPanel panel = new SearchPanel(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 300);
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("Beach", "SUN"));
        // Captions arrive lowercased; keywords of any case match.
        assertTrue(panel.containsAnyKeyword("sunny beach day", heard));
        assertFalse(panel.containsAnyKeyword("mountain", heard));
        // Null or empty text never matches, even an empty keyword.
        assertFalse(panel.containsAnyKeyword("", new ArrayList<>(Arrays.asList(""))));
        assertFalse(panel.containsAnyKeyword(null, heard));
        // The hint is the first keyword in the recogniser's order that matches, lowercased.
        assertEquals("beach", panel.findMatchingKeyword("sunny beach day", heard));
        assertEquals("sun", panel.findMatchingKeyword("sunset", heard));
        assertNull(panel.findMatchingKeyword("mountain", heard));
    }
}
