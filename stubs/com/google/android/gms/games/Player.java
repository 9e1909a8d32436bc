// Stand-in for Play Games v2's com.google.android.gms.games.Player: the local player, with no avatar.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
    Player() {
    }

    public String getPlayerId() {
        return "Jugador local";
    }

    public Uri getIconImageUri() {
        return null;
    }
}
