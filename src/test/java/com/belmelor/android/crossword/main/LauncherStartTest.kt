/*
 * Starts the activity that the package manager resolves for a MAIN/LAUNCHER intent, keeps it
 * visible under native graphics, checks its visible texts and writes a screenshot of it. setUp
 * clears the SharedPreferences held in ProgressPrefs' static field and sends io-scheduled Rx work
 * to the trampoline scheduler. The trampoline runs that work inline on the calling thread, so the
 * home screen's data is loaded within setup(). The test finds the activity, drives its lifecycle,
 * walks the shown view tree for texts, then draws the decor view into a bitmap and saves it as
 * PNG. tearDown resets every Rx plugin handler.
 */
package com.belmelor.android.crossword.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import ads.ProgressPrefs
import com.belmelor.android.crossword.App
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Properties

/**
 * The start command: launches the manifest's MAIN/LAUNCHER activity as the device would, keeps it
 * visible, prints its visible texts and saves a screenshot to <build dir>/launcher-start.png.
 * Run with `mvn -B test -Dtest=LauncherStartTest`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App::class)
class LauncherStartTest {

    @Before
    fun setUp() {
        // ProgressPrefs keeps its SharedPreferences in a static, so values of an earlier test linger.
        val prefs = ProgressPrefs::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        (prefs.get((RuntimeEnvironment.getApplication() as App).prefs) as SharedPreferences).edit().clear().commit()
        // Without this, io work would run on real background threads and the texts could be read
        // before the home screen filled them in.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun launcherShowsHomeScreen() {
        val app = RuntimeEnvironment.getApplication() as App
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // resolveActivity returns null when nothing in the manifest matches, and the !! then fails
        // the test here with a NullPointerException.
        val info = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo
        assertEquals(MainActivity::class.java.name, info.name)

        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<out Activity>
        // The class name is set on the same launcher intent, so the activity receives it as it
        // would from a device launcher; visible() attaches the window so views get measured and
        // drawn.
        val controller = Robolectric.buildActivity(activityClass, launcher.setClassName(app, info.name)).setup().visible()
        // Runs main-looper tasks that fall due within one second, including delayed posts, before
        // the tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val decor = controller.get().window.decorView

        val texts = ArrayList<String>()
        collectTexts(decor, texts)
        texts.forEach { println("TEXT: $it") }
        // startsWith lets a label pass when its TextView holds more text after the category name.
        for (category in listOf("Muy Fácil", "Fácil", "Normal", "Difícil", "Tema")) {
            assertTrue("$category in $texts", texts.any { it.startsWith(category) })
        }

        // A decor view that was never laid out reports 0, and createBitmap rejects a zero size;
        // the fallback then gives a 1080x1920 canvas.
        val width = decor.width.takeIf { it > 0 } ?: 1080
        val height = decor.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The build dir is where the build put the resource apk (test_config.properties).
        val config = Properties().apply {
            // The !! fails the test if this properties file is not on the classpath; the stream is
            // closed by use after loading.
            ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties")!!.use { load(it) }
        }
        // The parent directory of the resource apk path is taken as the output folder.
        val buildDir = File(config.getProperty("android_resource_apk")).parentFile
        val png = File(buildDir, "launcher-start.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT: ${png.absolutePath}")
        // A nonzero length shows that compress wrote PNG data into the file.
        assertTrue(png.length() > 0)
    }

    /**
     * Depth-first walk; isShown is false when the view or any ancestor is not VISIBLE, so a hidden
     * subtree is skipped whole, and blank texts are left out.
     */
    private fun collectTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
        }
    }
}
