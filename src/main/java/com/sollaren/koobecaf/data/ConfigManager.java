/*
 * Keeps app settings in the private SharedPreferences file "config", behind one eagerly created
 * shared instance. Every call fetches that file again through CustomApplication.sharedInstance, so
 * that must be set before the first call. Writes use apply(), which updates memory at once and
 * writes to disk in the background.
 */
package com.sollaren.koobecaf.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollaren.koobecaf.CustomApplication;

/**
 * The app's persisted settings, kept in the application's SharedPreferences.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return CustomApplication.sharedInstance.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void put(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
