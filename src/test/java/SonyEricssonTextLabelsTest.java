/*
 * Checks that every text id a screen uses has a value in both languages, and that the language
 * follows the microedition.locale property.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

public class SonyEricssonTextLabelsTest {

    private final SonyEricssonTextLabels labels = new SonyEricssonTextLabels();

    @After
    public void clearLocale() {
        // Clearing the property keeps a locale set by one test from changing another.
        System.clearProperty("microedition.locale");
    }

    @Test
    public void everyUsedTextInBothLanguages() {
        int[] ids = {SonyEricssonTextLabels.MENU_TITLE, SonyEricssonTextLabels.LEVEL,
                SonyEricssonTextLabels.EXIT, 16, 17, 18, 22, 23};
        for (int i = 0; i < ids.length; i++) {
            assertNotNull(labels.getTextLabel(SonyEricssonTextLabels.ENGLISH, ids[i]));
            assertNotNull(labels.getTextLabel(SonyEricssonTextLabels.SWEDISH, ids[i]));
        }
        assertEquals("Game over", labels.getTextLabel(SonyEricssonTextLabels.ENGLISH, 17));
    }

    @Test
    public void languageFollowsLocale() {
        // With no locale set, the language defaults to English.
        assertEquals(SonyEricssonTextLabels.ENGLISH, labels.getCurrentLanguage());
        System.setProperty("microedition.locale", "sv-SE");
        assertEquals(SonyEricssonTextLabels.SWEDISH, labels.getCurrentLanguage());
        System.setProperty("microedition.locale", "en-US");
        assertEquals(SonyEricssonTextLabels.ENGLISH, labels.getCurrentLanguage());
    }
}
