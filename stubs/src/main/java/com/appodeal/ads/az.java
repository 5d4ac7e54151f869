// Stand-in for the Appodeal SDK: checks a network can be used.
package com.appodeal.ads;

public class az {

    public static boolean b(String[] networkKeys) {
        return networkKeys != null && networkKeys.length > 0;
    }
}
