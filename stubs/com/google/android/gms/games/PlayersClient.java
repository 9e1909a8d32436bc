// Stand-in for Play Games v2's com.google.android.gms.games.PlayersClient.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    PlayersClient() {
    }

    /**
     * Always a fixed local player here; Play Games loads the signed-in one.
     */
    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player());
    }
}
