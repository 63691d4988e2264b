/*
 * Holds the web addresses the app loads as mutable static strings, and links collects five of them
 * in a fixed order.
 */
package com.sollaren.koobecaf.data;

import java.util.ArrayList;
import java.util.List;

public class PageUrl {

    public static String loginLink = "https://m.facebook.com";
    public static String logoutLink;
    public static String homeLink = "https://m.facebook.com/home.php?refid=7";
    public static String friendsLink = "https://m.facebook.com/friends/center/requests";
    public static String messageLink = "https://m.facebook.com/messages/";
    public static String searchLink = "https://m.facebook.com/search";
    public static String notificationLink = "https://m.facebook.com/notifications";
    public static String settingsLink = "https://m.facebook.com/bookmarks";

    /**
     * Order is home, friends, messages, notifications, settings; search and login are left out, so
     * an index into this list follows that order.
     */
    public static List<String> links = new ArrayList<>();
    static {
        links.add(homeLink);
        links.add(friendsLink);
        links.add(messageLink);
        links.add(notificationLink);
        links.add(settingsLink);
    }
}
