/*
 * Static helpers for parsing, closing streams and level files. saveLevelJson and deleteLevelFile
 * find the category folder through LevelCategories with the static context, so LevelStorage.init
 * must run before them. readFile reads back as UTF-8 what saveLevelJson writes as UTF-8.
 */
package ads;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers and the level json files under files/levels&lt;category&gt;.
 */
public abstract class StringUtils {
    /** Set by LevelStorage.init. */
    static Context context;

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static int toInt(String s, int def) {
        try {
            // Any exception becomes def: null throws on trim and "4x" fails to parse, while " 42 "
            // gives 42.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The file's text, null when it does not exist.
     */
    public static String readFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.exists()) return null;
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized to the file's length at this moment. The loop stops when the
            // buffer is full or read returns no more bytes, and only the bytes read are decoded.
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) off += n;
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the level json to files/levels&lt;category&gt;/&lt;levelFile&gt;.json, through a temporary
     * file so a failed write leaves the old copy.
     */
    public static void saveLevelJson(String levelFile, String category, String json) throws IOException {
        File dir = LevelCategories.getLevelsDir(category, context);
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("mkdirs " + dir);
        File tmp = new File(dir, levelFile + ".json.tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } finally {
            closeQuietly(out);
        }
        // Reached only after a complete write. If writing throws, the old json stays untouched and
        // the .tmp file is left behind.
        if (!tmp.renameTo(new File(dir, levelFile + ".json"))) throw new IOException("rename " + tmp);
    }

    public static void deleteLevelFile(String levelName, String category) {
        new File(LevelCategories.getLevelsDir(category, context), levelName + ".json").delete();
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because a directory must be empty before it can be deleted;
            // listFiles gives null for a plain file, which is then simply deleted.
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }
}
