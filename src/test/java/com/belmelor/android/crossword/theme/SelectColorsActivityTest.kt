/*
 * Two Robolectric checks for the colour editor and for saving a picked photo. The first turns on
 * the custom pane and picks a preset swatch for the normal cell colour, then leaves with back. It
 * then renders a newly started play screen into a bitmap and searches its pixels for that colour,
 * so the saved preference must reach the grid within the same process. The second saves one 40 by
 * 20 bitmap turned by 180 and by 270 degrees and decodes each saved file to read its width.
 */
package com.belmelor.android.crossword.theme

import ads.BitmapUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belmelor.android.crossword.FreshApp
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.view.GridWordView
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = FreshApp::class, qualifiers = "w360dp-h640dp")
class SelectColorsActivityTest {

    @After
    fun tearDown() {
        // RxJava scheduler hooks are global, so they are reset after each check to keep them from
        // leaking into the next one.
        RxJavaPlugins.reset()
    }

    @Test
    fun customCellColourSavedInTheEditorIsDrawnByTheNextGrid() {
        // Trampoline runs io work at once on the calling thread, so the colour is saved before the
        // assertions read it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(SelectColorsActivity::class.java).setup().visible().get()
        activity.findViewById<CompoundButton>(R.id.switch_custom_pane).isChecked = true
        // Picker mode 1 is the normal cell colour; the fourth swatch is a preset colour.
        activity.onItemSelected(null, null, 1, 0)
        val list = activity.findViewById<RecyclerView>(R.id.color_list)
        // Measuring and laying out at 2000 px gives the list room to bind its swatches; without it
        // the holder at position 3 would be null.
        list.measure(0, 0)
        list.layout(0, 0, 2000, 2000)
        activity.onListOfColorsItemClick(list.findViewHolderForAdapterPosition(3)!!.itemView)
        // The back press is what closes the editor; after it the custom theme flag must be set.
        activity.onBackPressedDispatcher.onBackPressed()

        assertTrue(activity.isFinishing)
        assertTrue(activity.prefs.isCustomTheme)
        // The next play screen's grid, in the same process, draws its cells in the saved colour.
        val intent = PlayActivity.createIntent(activity, "easy", "2", false)
        val play = Robolectric.buildActivity(PlayActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = play.findViewById<GridWordView>(R.id.grid)
        val bitmap = Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)
        grid.draw(Canvas(bitmap))
        // getPixels fills one int per pixel in row order, width times height entries in all, which
        // contains() then scans.
        val pixels = IntArray(grid.width * grid.height)
        bitmap.getPixels(pixels, 0, grid.width, 0, 0, grid.width, grid.height)
        assertTrue(pixels.contains(ContextCompat.getColor(activity, R.color.draw_cell_solved_day)))
    }

    @Test
    fun pickedPhotoIsSavedTurnedByItsOwnRotation() {
        val app = RuntimeEnvironment.getApplication()
        val photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        fun decode(path: String) = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // A 180-degree turn keeps the 40-pixel width, while 270 degrees swaps the sides, so the
        // saved width becomes 20.
        assertEquals(40, decode(BitmapUtils.saveRotatedBitmap(app, photo, 180)).width)
        assertEquals(20, decode(BitmapUtils.saveRotatedBitmap(app, photo, 270)).width)
    }
}
