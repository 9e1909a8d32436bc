// Stand-in for Play Games v2's com.google.android.gms.games.PlayGamesSdk (not served by any registry).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in keeps everything in local files.
    }
}
