package com.myapp.ray.CFinder;

public class Phpconfig {

    // php script url
    static String url = "https://api.example/";

    // version name and code
    static String versionCode = "17";
    /**
     * Keep this equal to the string versionCode above.
     */
    static int    int_versionCode = 17;
    static String versionName = "Coin Finder "+versionCode;

    static String startapp_id = "YOUR_STARTAPP_APP_ID";
}
