// Part of the Play Games v2 stand-in (com.google.android.gms.games): the local player's achievements,
// leaderboard scores and snapshots, kept on this device in the app's files dir (files/play_games/).
package com.google.android.gms.games;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

final class LocalGames {
    private LocalGames() {
    }

    static File file(Context context, String name) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "play_games");
        dir.mkdirs();
        return new File(dir, name);
    }

    static Properties load(Context context, String name) {
        Properties props = new Properties();
        File f = file(context, name);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            } catch (IOException ignored) {
                // An unreadable file counts as empty.
            }
        }
        return props;
    }

    static void save(Context context, String name, Properties props) {
        try (OutputStream out = new FileOutputStream(file(context, name))) {
            props.store(out, null);
        } catch (IOException ignored) {
            // Nothing to report to: the real clients fire and forget these calls too.
        }
    }
}
