// Stand-in for the Appodeal SDK: one ad network, its program id and adapter, and its loaded and shown requests.
package com.appodeal.ads;

public class k {
    // Program id
    public final String a;
    // Null when the network's classes or keys are missing
    public final n b;
    // Request id of the loaded ad, -1 when none
    public int c = -1;
    // Request id of the shown ad, -1 when none
    public int d = -1;

    public k(String programId, n adAdapter) {
        a = programId;
        b = adAdapter;
    }

    // The ad of request requestId loaded.
    public void a(int requestId, int uniqueId) {
        c = requestId;
    }

    // The ad of request requestId failed to load.
    public void b(int requestId, int uniqueId) {
        c = -1;
    }
}
