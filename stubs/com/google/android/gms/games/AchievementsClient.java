// Stand-in for Play Games v2's com.google.android.gms.games.AchievementsClient: unlocks and step
// counts are kept on this device (files/play_games/achievements); the screen is a plain intent.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Properties;

public final class AchievementsClient {
    private static final String FILE = "achievements";
    private final Context context;

    AchievementsClient(Context context) {
        this.context = context;
    }

    public void unlock(String id) {
        Properties props = LocalGames.load(context, FILE);
        props.setProperty(id + ".unlocked", "true");
        LocalGames.save(context, FILE, props);
    }

    public void increment(String id, int numSteps) {
        Properties props = LocalGames.load(context, FILE);
        int steps = Integer.parseInt(props.getProperty(id + ".steps", "0"));
        // Steps add up without limit and never unlock the achievement, while Play Games caps them
        // at the total and unlocks it there.
        props.setProperty(id + ".steps", String.valueOf(steps + numSteps));
        LocalGames.save(context, FILE, props);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
