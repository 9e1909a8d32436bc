package ads;

import android.content.Context;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.core.Level;
import com.belmelor.android.crossword.core.LevelData;
import com.belmelor.android.crossword.core.LevelInfo;
import com.belmelor.android.crossword.db.DbCategory;
import com.belmelor.android.crossword.db.DbLevel;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.billing.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LevelStorage {
    /**
     * Set only by init and null until then. Listing, reading and asset access through this class
     * need init first.
     */
    static Context context;

    /**
     * Writes the level name into the saved level json
     */
    private static void updateLevelName(String categoryId, String levelJsonFile) {
        try {
            // levelJsonFile is the bare name here, so '.json' is appended for reading while
            // saveLevelJson receives the bare name. The name field becomes that file name, so
            // after a move to 'b' the level is named 'b'. A missing file is skipped, and failures
            // are only logged.
            final String json = readLevelJson(categoryId, levelJsonFile + ".json");
            if (json != null) {
                final JSONObject levelObj = new JSONObject(json);
                levelObj.put("name", levelJsonFile);

                StringUtils.saveLevelJson(levelJsonFile, categoryId, levelObj.toString());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Delete the level directories of all default categories
     */
    public static void deleteCategoryDirs(Context context) {
        //foreach categories
        for (final DbCategory category : LevelCategories.getDefaultCategories()) {
            //remove directory
            StringUtils.deleteRecursively(LevelCategories.getLevelsDir(category.id, context));
        }
    }

    public static List<File> listLevelFiles(String categoryId) {
        final File categoryDir = LevelCategories.getLevelsDir(categoryId, context);
        // A missing directory and a failed listing (listFiles returning null) both give an empty
        // immutable list. Otherwise the result is a fixed-size view of the array, in file-system
        // order.
        if (!categoryDir.exists()) {
            return Collections.emptyList();
        }
        final File[] levelFiles = categoryDir.listFiles();
        if (levelFiles == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(levelFiles);

    }

    @SuppressWarnings("unchecked")
    public static Map<String, LevelInfo.Builder> loadLevelBuilders(String category) {
        // The asset folder is named after the category, e.g. 'animals' gives levels_animals.
        String fileSegment = "levels_" + category;
        final Map<String, LevelInfo.Builder> levelInfoHashMap
                = new LinkedHashMap<String, LevelInfo.Builder>();

        try {
            // Only .json entries are parsed, and the map is keyed by file name without extension
            // and keeps listing order. An exception part way through ends the loop, and whatever
            // was collected so far is returned.
            String[] files = context.getAssets().list(fileSegment);

            for (String file : files) {
                if (!file.endsWith(".json")) continue;

                final String json = LevelManager.readAssetLevelJson(fileSegment, file);
                final LevelInfo.Builder builder = parseLevelInfo(json, file);

                if (builder != null)
                    levelInfoHashMap.put(builder.getFile(), builder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return levelInfoHashMap;
    }

    /**
     * Must be called before any method that uses the static context; it also hands the same
     * context to StringUtils.
     */
    public static void init(Context appContext) {
        context = appContext;
        StringUtils.context = appContext;
    }

    /**
     * Accepts every level whatever the language or content, and parseLevelInfo uses it as its only
     * filter.
     */
    static boolean acceptLevel(String language, JSONObject json) {
        return true;
    }

    /**
     * Read level from file - json or asset
     *
     * @param file to read
     */
    public static LevelData loadLevel(String file, String categoryId, String language) throws IOException {
        // Always allows loadLevelData to fall back to assets.
        return loadLevelData(file, categoryId, language, true);
    }

    /**
     * Synchronized on the class, together with the other synchronized static methods, so loads,
     * saves and deletes through them do not interleave.
     */
    public static synchronized LevelData loadLevelData(String file, String categoryId, String language, boolean asset) throws IOException {
        LevelData levelData;
        final String fileSegment = "levels_" + categoryId;
        String fileName = file + ".json";

        // A saved copy in the category's levels directory wins. Assets are read only when that
        // copy is missing, invalid or empty and asset is true.
        String json = readLevelJson(categoryId, fileName);

        // The language variant appends the language after the extension: file '12' with language
        // 'ru' tries levels_<category>/12.json_ru before levels_<category>/12.json.
        if (TextUtils.isEmpty(json) && asset) {
            //read from asset
            if (StringUtils.isNotEmpty(language)) {
                //check languaged files first
                json = LevelManager.readAssetLevelJson(fileSegment, fileName + "_" + language);
            }
            if (TextUtils.isEmpty(json)) {
                json = LevelManager.readAssetLevelJson(fileSegment, fileName);
            }
        }
        // parseLevel yields null when no source gave JSON, so the result is null then. Otherwise
        // file is set to the bare name, without '.json'.
        levelData = parseLevel(json);

        if (levelData != null) {
            levelData.file = file;
        }

        return levelData;
    }

    /**
     * Ignores saved progress and reads only the plain asset, with no language variant. Returns
     * null when parseLevel yields nothing.
     */
    public synchronized static LevelData loadAssetLevel(String file, String categoryId) {
        LevelData levelData;
        final String fileSegment = "levels_" + categoryId;
        String fileName = file + ".json";

        String json = LevelManager.readAssetLevelJson(fileSegment, fileName);
        levelData = parseLevel(json);

        if (levelData != null) {
            levelData.file = file;
        }

        return levelData;
    }

    /**
     * Read levels info from storage
     */
    public static synchronized Map<String, LevelInfo> loadLevelInfos(String categoryId) {

        // The asset listing decides which levels appear and in what order. Saved progress only
        // fills in percentage and word counts, so a saved file without a matching asset is not
        // listed.
        final Map<String, LevelInfo.Builder> builderMap = loadLevelBuilders(categoryId);

        final Map<String, LevelInfo> loadedLevelsInfos = new LinkedHashMap<String, LevelInfo>(builderMap.size());

        for (LevelInfo.Builder builder : builderMap.values()) {
            loadSavedInfo(categoryId, builder.getFile() + ".json", builder);
            //set info
            builder.setImageUrl(buildImageUrl(categoryId, builder.getFile()));
            builder.setCategory(categoryId);

            loadedLevelsInfos.put(builder.getFile(), builder.build());
        }

        return loadedLevelsInfos;
    }

    /**
     * Set percentage and solved words count
     */
    private static void loadSavedInfo(String categoryId, String levelJsonFile, LevelInfo.Builder builder) {
        String json = null;
        try {
            json = readLevelJson(categoryId, levelJsonFile);
            // Missing or empty saved JSON leaves the builder untouched, so the level keeps the
            // asset's word total and shows no progress.
            if (!TextUtils.isEmpty(json)) {

                JSONObject obj = new JSONObject(json);
                int percentage = obj.optInt("percentage", 0);
                int solvedNo = obj.optInt("solvedCount");
                JSONArray wordsHor = obj.getJSONArray("words_hor");
                JSONArray wordsVer = obj.getJSONArray("words_ver");
                int totalWords = wordsHor.length() + wordsVer.length();

                // A percentage is derived only when none is stored but some words are solved,
                // using integer division that already truncates: 7 of 30 words gives 700 / 30 =
                // 23.
                if (percentage == 0 && solvedNo > 0) {
                    percentage = Math.round(solvedNo * 100 / totalWords);
                }
                builder.setPercentage(percentage);
                builder.setTotalWords(totalWords);
                builder.setSolvedWords(solvedNo);
            }
        } catch (JSONException e) {
            // Malformed JSON or missing word arrays delete the saved file, so it cannot fail
            // again. Other errors, such as division by zero when both arrays are empty but words
            // are solved, are only logged, and the builder keeps what it already had.
            Timber.e(e, "loadSavedInfo %s %s", levelJsonFile, json);
            //delete broken file
            final File dir = LevelCategories.getLevelsDir(categoryId, context);
            final File file = new File(dir, levelJsonFile);
            file.delete();
        } catch (Exception e) {
            Timber.e(e, "loadSavedInfo %s %s", levelJsonFile, json);
        }
    }

    /**
     * read LevelInfo from file
     */
    public static LevelInfo readLevelInfo(String categoryId, String fileName) throws IOException {
        // Built only from a saved file. Returns null when no saved file exists or when it fails to
        // parse.
        String json = readLevelJson(categoryId, fileName + ".json");

        if (StringUtils.isNotEmpty(json)) {
            LevelInfo.Builder builder = new LevelInfo.Builder();
            try {
                builder.setName(fileName);
                builder.setFile(fileName);
                builder.setCategory(categoryId);

                final JSONObject obj = new JSONObject(json);
                // The file name set above is replaced by the JSON's name field, which is an empty
                // string when that field is absent.
                builder.setName(obj.optString("name"));

                int percentage = obj.optInt("percentage", 0);
                int solvedNo = obj.optInt("solvedCount");
                JSONArray wordsHor = obj.getJSONArray("words_hor");
                JSONArray wordsVer = obj.getJSONArray("words_ver");
                int totalWords = wordsHor.length() + wordsVer.length();

                // Same derivation as loadSavedInfo: the percentage comes from solvedCount only
                // when no percentage is stored.
                if (percentage == 0 && solvedNo > 0) {
                    percentage = Math.round(solvedNo * 100 / totalWords);
                }
                builder.setPercentage(percentage);
                builder.setTotalWords(totalWords);
                builder.setSolvedWords(solvedNo);
                return builder.build();
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Build asset url for level icons
     */
    public static String buildImageUrl(String categoryId, String fileName) {
        return String.format("file:///android_asset/icons_%s/%s.png", categoryId, fileName);
    }

    /**
     * Returns null for null input or when parsing throws JsonParseException.
     */
    static LevelData parseLevel(String json) {
        if (json != null) {
            // A new Gson is created on each call. Malformed JSON is logged at warning level along
            // with the text itself.
            Gson gson = new Gson();
            try {
                return gson.fromJson(json, LevelData.class);
            } catch (JsonParseException exception) {
                Timber.w(exception, json);
            }
        }
        return null;
    }

    public static String readLevelJson(String categoryId, String file) throws IOException {
        final File dir = LevelCategories.getLevelsDir(categoryId, context);
        // When readFile finds no saved file it returns null, and that null passes straight
        // through.
        final String json = StringUtils.readFile(dir, file);
        if (json != null) {
            // Spaces stay: the decoder decodes nothing, and clues and blank cells hold spaces.
            String decoded = json;
            //decode
            try {
                // The decoded text is accepted only if it parses as a JSON object. A parse failure
                // or any decoder exception falls back to checking the raw text.
                decoded = StringDecoder.decode(decoded);
                new JSONObject(decoded);
                return decoded;
            } catch (Exception e) {
                //if not decoded - read string as is
                try {
                    new JSONObject(json);
                    return json;
                } catch (JSONException e1) {
                    //delete invalid level
                    final File f = new File(dir, file);
                    // When neither form parses, the file is removed, so callers see it as absent
                    // and loadLevelData can fall back to assets.
                    f.delete();
                    return null;
                }
            }
        }
        return null;
    }

    private static String stripJsonExtension(String fileName) {
        // Cuts at the first '.json', so '12.json' gives '12'. A name without '.json' makes
        // substring throw, but loadLevelBuilders only passes names ending in .json.
        int index = fileName.indexOf(".json");
        return fileName.substring(0, index);
    }

    /**
     * delete level file of the level's category
     */
    public synchronized static void deleteLevel(final Level level) {
        // Deletes by the level's file name within its own category. Failures are logged, not
        // thrown.
        String categoryId = level.getCategory();

        deleteLevelFile(level.getFile(), categoryId);
    }

    public synchronized static void deleteLevelFile(String levelName, String category) {
        try {
            StringUtils.deleteLevelFile(levelName, category);
        } catch (Exception e) {
            Timber.e(e, "deleteFile");
        }
    }

    static boolean moveLevel(Context context, String from, String sourceCategory, String target) {
        // Renames a level within its own category.
        return moveLevelFile(context, from, sourceCategory, target, sourceCategory);
    }

    static boolean moveLevelFile(Context context, String from, String sourceCategory, String target, String targetCategory) {
        try {
            final File srcFolder = LevelCategories.getLevelsDir(sourceCategory, context);
            final File targetFolder = LevelCategories.getLevelsDir(targetCategory, context);
            // Returns false without changing anything when the source folder or source file is
            // missing.
            if (srcFolder.exists()) {
                final File source = new File(srcFolder, from + ".json");
                final File destination = new File(targetFolder, target + ".json");

                if (source.exists()) {
                    if (!targetFolder.exists()) {
                        // mkdir creates only the last folder, so the target's parent must already
                        // exist.
                        targetFolder.mkdir();
                    }
                    //try move, retrying up to 5 times
                    boolean renamed;
                    int i = 0;
                    // Makes up to six rename attempts: the first, then five retries with 100 ms
                    // pauses, about half a second at most. An interrupt during a pause is
                    // swallowed and the loop continues.
                    while (true) {
                        renamed = source.renameTo(destination);
                        if (renamed || i >= 5) {
                            break;
                        }
                        i++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (renamed) {
                        //update level name
                        updateLevelName(targetCategory, target);
                    }
                    return renamed;
                }
            }
        } catch (Exception e) {
            Timber.e(e, "deleteFile");
        }
        return false;
    }

    /**
     * Save level to storage
     */
    public synchronized static void saveLevel(Level level, String categoryId) {
        // The level is serialized under its own file name in the given category, and the boolean
        // returned by saveLevelData is dropped.
        saveLevelData(level.toLevelData(), categoryId, level.getFile());
    }

    /**
     * Save level data as json
     */
    public static boolean saveLevelData(LevelData levelData, String category, String levelFile) {
        try {
            final Gson gson = new Gson();
            // Only IOException is handled; other exceptions from Gson or saveLevelJson propagate
            // to the caller.
            StringUtils.saveLevelJson(levelFile, category, gson.toJson(levelData));
            return true;
        } catch (IOException e) {
            Timber.e(e, "saveLevel");
            String message = e.getMessage();

            // Out-of-space is detected from an ErrnoException cause or from a message containing
            // ENOSPC or 'o space left', which matches both 'No space left' and 'no space left'. It
            // is logged as an event and recorded as an app error before returning false.
            if (e.getCause() instanceof ErrnoException
                    || (message != null && (message.contains("ENOSPC") || message.contains("o space left")))) {
                App.eventLogger.logEvent("NO_SPACE_LEFT");
                App.setError("NO_SPACE_LEFT");
            }

            return false;
        }
    }

    private static LevelInfo.Builder parseLevelInfo(String json, String levelFile) {
        // Returns null only when acceptLevel rejects the level. Otherwise a builder comes back
        // even when parsing fails part way: name and file fall back to the file name, a parsed
        // name field (empty when absent) replaces that name, and totalWords is set only when both
        // word arrays exist.
        LevelInfo.Builder builder = new LevelInfo.Builder();
        try {
            final String name = stripJsonExtension(levelFile);
            builder.setName(name);
            builder.setFile(name);

            final JSONObject levelInfo = new JSONObject(json);
            if (!acceptLevel(LocaleUtils.getStoredLanguage(), levelInfo))
                return null;
            builder.setName(levelInfo.optString("name"));

            final JSONArray wordsHor = levelInfo.getJSONArray("words_hor");
            final JSONArray wordsVer = levelInfo.getJSONArray("words_ver");

            int totalWords = wordsHor.length() + wordsVer.length();

            builder.setTotalWords(totalWords);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return builder;
    }

    public static Map<String, DbLevel> mapLevelsByName(List<DbLevel> levels) {
        // Keyed by levelName, so with duplicate names the later level in the list wins. The
        // HashMap keeps no order.
        final Map<String, DbLevel> levelsMap = new HashMap<String, DbLevel>();

        for (DbLevel level : levels)
            levelsMap.put(level.levelName, level);
        return levelsMap;
    }
}
