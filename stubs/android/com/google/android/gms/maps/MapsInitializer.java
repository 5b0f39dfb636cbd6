// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services maps). The stand-in
// maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @return 0, the success code
     */
    public static int initialize(Context context) {
        return 0;
    }
}
