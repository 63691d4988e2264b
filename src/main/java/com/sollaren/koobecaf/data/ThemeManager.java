/*
 * Keeps the current theme color and night flag in static fields and paints a view's background
 * from them, using a fixed dark color whenever night mode is on.
 */
package com.sollaren.koobecaf.data;

import android.view.View;

public class ThemeManager {
    private static int[] colors = {0xFFA7D03A, 0xFF44D7A4, 0xFF26C2BC, 0xFF2896EC, 0xFF3B5FAB,
            0xFFFFCC31, 0xFFFF903A, 0xFFFF667F, 0xFFED4C93, 0xFF7D6AF0};
    private static int themeColor;

    public static String darkStr;
    public static boolean nightMode;

    public static void updateThemeColor(int colorIndex) {
        // Clamps the index into the ten-entry palette, so 12 becomes 9 and -1 becomes 0, and the
        // array lookup stays in bounds.
        if (colorIndex > 9) {
            colorIndex = 9;
        }
        if (colorIndex < 0) {
            colorIndex = 0;
        }

        themeColor = colors[colorIndex];
    }

    public static void updateNightMode(boolean state) {
        nightMode = state;
    }

    public static void setThemeColor(View v) {
        if (nightMode) {
            v.setBackgroundColor(0xFF202020);
        } else {
            v.setBackgroundColor(themeColor);
        }
    }
}
