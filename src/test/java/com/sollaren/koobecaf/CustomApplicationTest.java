/*
 * Checks what the application sets up when it starts: the tracker log, theme colour, night mode,
 * the dark style sheet, the language and the daily counter reset. Each test saves ConfigManager
 * keys and then runs app.onCreate() again by hand so the application reads them. It then checks
 * ThemeManager, AppCompatDelegate and string resources. The first test relies on the onCreate that
 * Robolectric already ran with nothing saved.
 */
package com.sollaren.koobecaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.ThemeManager;
import com.sollaren.koobecaf.util.LanguageHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** What CustomApplication sets up when the app starts. */
public class CustomApplicationTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigManager config = ConfigManager.getInstance();

    /**
     * Paints a throwaway view with the current theme colour and reads it back from its
     * ColorDrawable, so ThemeManager's choice can be compared as an ARGB int.
     */
    private int themeColour() {
        View view = new View(app);
        ThemeManager.setThemeColor(view);
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void firstStartSetsUpDefaultsAndReadsTheDarkStyleSheet() throws Exception {
        assertTrue(app instanceof CustomApplication);
        assertTrue(ShadowLog.getLogsForTag("GaManager").stream().anyMatch(log -> log.msg.equals("tracker app_tracker")));
        assertEquals(0xFF3B5FAB, themeColour());
        assertFalse(ThemeManager.nightMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        try (InputStream css = app.getAssets().open("dark.css")) {
            String text = new String(css.readAllBytes(), StandardCharsets.UTF_8);
            // The stored sheet is the asset with its newlines removed. This keeps it on one line
            // when it is placed inside a quoted script string, as SettingsTest's night-mode check
            // shows.
            assertEquals(text.replace("\n", ""), ThemeManager.darkStr);
        }
        assertFalse("it goes into a single-quoted script string", ThemeManager.darkStr.contains("'"));
        assertEquals("Search", app.getString(R.string.search));
    }

    @Test
    public void savedColourNightModeAndLanguageAreApplied() {
        config.put("theme_color_index", 7);
        config.put("nightMode", true);
        config.put("langIndex", 1);
        // onCreate runs again so that the index, night mode and language saved above are read.
        app.onCreate();
        assertTrue(ThemeManager.nightMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // With night mode on, the expected colour does not depend on index 7. Turning night mode
        // off below shows index 7's own colour.
        assertEquals(0xFF202020, themeColour());
        assertEquals("Buscar", app.getString(R.string.search));
        config.put("nightMode", false);
        app.onCreate();
        assertEquals(0xFFFF667F, themeColour());
    }

    @Test
    public void systemLanguageIsTheFallbackAndAnUnknownOneMeansTheFirst() {
        RuntimeEnvironment.setQualifiers("es");
        // With langIndex gone, onCreate falls back to the system locale set just above. commit()
        // writes synchronously, so the removal is in place before onCreate reads.
        app.getSharedPreferences("config", 0).edit().remove("langIndex").commit();
        app.onCreate();
        assertEquals(1, LanguageHelper.getInstance().langIndex);
        assertEquals("Buscar", app.getString(R.string.search));
        // A language with no entry in the list maps to index 0.
        assertEquals(0, LanguageHelper.getInstance().getLangIndex("de"));
    }

    @Test
    public void countersGoBackToZeroOnANewUtcDayOnly() {
        // Whole days since the Unix epoch in UTC. The application stores the same number as
        // lastUseDay, as the last assert shows.
        int today = (int) (System.currentTimeMillis() / 86400000);
        config.put("timerAdTimes", 2);
        config.put("validClickTimes", 5);
        // lastUseDay has not moved back, so onCreate leaves both counters as they are.
        app.onCreate();
        assertEquals(2, config.getInt("timerAdTimes", -1));
        assertEquals(5, config.getInt("validClickTimes", -1));
        // Setting lastUseDay one day back makes the next onCreate zero both counters and store
        // today's day number.
        config.put("lastUseDay", today - 1);
        app.onCreate();
        assertEquals(0, config.getInt("timerAdTimes", -1));
        assertEquals(0, config.getInt("validClickTimes", -1));
        assertEquals(today, config.getInt("lastUseDay", -1));
    }
}
