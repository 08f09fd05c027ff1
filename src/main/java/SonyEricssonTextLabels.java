/**
 * SonyEricssonTextLabels - the game's texts in English and Swedish, by language and id.
 */

public class SonyEricssonTextLabels {

    public static final int ENGLISH = 0;
    /**
     * Languages are row indexes into labels, so only 0 and 1 are valid.
     */
    public static final int SWEDISH = 1;

    // ids used by SEGameController
    public static final int MENU_TITLE = 0;
    public static final int LEVEL = 1;
    public static final int EXIT = 2;

    // [language][id]; ids no screen uses stay null
    private static final String[][] labels = new String[2][24];

    static {
        labels[ENGLISH][MENU_TITLE] = "Rafting";
        labels[ENGLISH][LEVEL] = "Level";
        labels[ENGLISH][EXIT] = "Exit";
        // Ids 16..23 are used by number outside this class; only the filled ones are non-null.
        labels[ENGLISH][16] = "New highscore!";
        labels[ENGLISH][17] = "Game over";
        labels[ENGLISH][18] = "Level complete";
        labels[ENGLISH][22] = "Ready";
        labels[ENGLISH][23] = "Go!";

        labels[SWEDISH][MENU_TITLE] = "Forsränning";
        labels[SWEDISH][LEVEL] = "Nivå";
        labels[SWEDISH][EXIT] = "Avsluta";
        labels[SWEDISH][16] = "Nytt rekord!";
        labels[SWEDISH][17] = "Spelet är slut";
        labels[SWEDISH][18] = "Nivån klar";
        labels[SWEDISH][22] = "Klara";
        labels[SWEDISH][23] = "Kör!";
    }

    // Swedish when the phone's locale is Swedish, else English
    public int getCurrentLanguage() {
        String locale = System.getProperty("microedition.locale");
        // Only the prefix is checked, so "sv" and "sv-SE" both give Swedish; a missing locale
        // gives English.
        if (locale != null && locale.startsWith("sv")) {
            return SWEDISH;
        }
        return ENGLISH;
    }

    public String getTextLabel(int language, int id) {
        // An unfilled id returns null; an id outside 0..23 or a language outside 0..1 throws.
        return labels[language][id];
    }
}
