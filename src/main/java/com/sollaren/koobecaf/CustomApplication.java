/*
 * Sets up process-wide state once when the app starts. It starts the utility, analytics and ad
 * libraries first, then applies the saved theme colour, night mode and language, and finally
 * resets the ad counters once a day. Activities rely on these static values (the shared instance,
 * ThemeManager state, the current language) being set before they are created.
 */
package com.sollaren.koobecaf;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.ThemeManager;
import com.sollaren.koobecaf.util.FileReader;
import com.sollaren.koobecaf.util.LanguageHelper;
import com.lightcone.common.init.UtilsInitiator;
import com.lightcone.googleanalysis.GaManager;

import org.gzy.adproject.AdManager;
import org.gzy.adproject.cache.AdConfig;

public class CustomApplication extends Application {

    /**
     * Holds this Application once onCreate has run; before that it is null.
     */
    public static Application sharedInstance;
    private static final String admobBannerId = "ca-app-pub-0000000000000000/0000000000";
    private static final String admobScreenId = "ca-app-pub-0000000000000000/1111111111";
    private static final String versionFileName = "a_knyon2a6ji5xid3.da";

    @Override
    public void onCreate() {
        super.onCreate();
        CustomApplication.sharedInstance = this;
        UtilsInitiator.instance.init(this, true);
        GaManager.initAppTracker(this, R.xml.app_tracker);
        AdConfig adConfig = new AdConfig(admobBannerId, admobScreenId, versionFileName);
        AdManager.getInstance().init(this, adConfig);

        // First-launch defaults: theme colour index 4, as in ThemePanel, and day mode.
        int themeColorIndex = ConfigManager.getInstance().getInt("theme_color_index", 4);
        boolean nightMode = ConfigManager.getInstance().getBoolean("nightMode", false);
        ThemeManager.updateThemeColor(themeColorIndex);
        ThemeManager.updateNightMode(nightMode);
        // Setting the AppCompat default here, before any activity exists, lets AppCompat
        // activities created later start in the saved mode.
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        ThemeManager.darkStr = FileReader.readFileContent("dark.css");

        String strLan = getResources().getConfiguration().locale.getLanguage();
        int sysLangId = LanguageHelper.getInstance().getLangIndex(strLan);
        // The system language's index is only the fallback; a saved langIndex always takes
        // precedence over it.
        int langId = ConfigManager.getInstance().getInt("langIndex", sysLangId);
        LanguageHelper.getInstance().updateCurLang(langId);

        final long oneDayTimeMillis = 86400000;
        // Counts whole days since the epoch in UTC; for example, 1,000,000,000,000 ms / 86,400,000
        // gives day 11574.
        long today = System.currentTimeMillis() / oneDayTimeMillis;
        int lastUseDay = ConfigManager.getInstance().getInt("lastUseDay", 0);
        // The new day is stored before the comparison, so the reset below runs at most once per
        // day. On first launch the stored 0 differs from today, so both counters start at zero.
        ConfigManager.getInstance().put("lastUseDay", (int) today);
        if (lastUseDay != today) {
            // 第一次进来
            ConfigManager.getInstance().put("timerAdTimes", 0);
            ConfigManager.getInstance().put("validClickTimes", 0);
        }
    }
}
