// Stand-in for Play Games v2's com.google.android.gms.games.LeaderboardsClient: the best score per
// leaderboard is kept on this device (files/play_games/leaderboards); the screen is a plain intent.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Properties;

public final class LeaderboardsClient {
    private static final String FILE = "leaderboards";
    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public void submitScore(String leaderboardId, long score) {
        Properties props = LocalGames.load(context, FILE);
        long best = Long.parseLong(props.getProperty(leaderboardId, "0"));
        // Higher always wins here, while Play Games leaderboards may rank lower scores first.
        if (score > best) {
            props.setProperty(leaderboardId, String.valueOf(score));
            LocalGames.save(context, FILE, props);
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
