// Stand-in for the StartApp SDK: a loaded ad, which never has an error.
package com.startapp.android.publish.adsCommon;

public class Ad {

    public String getErrorMessage() {
        return null;
    }
}
