/*
 * Robolectric check of the store screen: it shows the hint packs and remove-ads offer with an
 * unknown price. Tapping a purchase while billing is unavailable shows an error toast and changes
 * neither the hint balance nor the buyer flag, and the screen stays open.
 */
package com.belmelor.android.crossword.store

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elvevex.games.crosswords.spanish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoreActivityTest {
    @Test
    fun listsTheHintPacksAndAPurchaseStaysUnpaid() {
        val activity = Robolectric.buildActivity(StoreActivity::class.java).setup().get()
        // Idling the main looper runs posted work, so product details are bound before any view
        // text is read.
        shadowOf(Looper.getMainLooper()).idle()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        // Product details come from the billing stand-in: titles cleaned, prices plainly unknown.
        assertEquals(listOf("hints_60", "hints_150"), listOf(text(R.id.txt_title_1), text(R.id.txt_title_2)))
        assertEquals("Precio desconocido", text(R.id.txt_price_1))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_store_4).visibility)
        assertEquals("remove_ads", text(R.id.txt_offer_title))

        // The balance is taken before the click, so the later equality shows that the refused
        // purchase granted no hints.
        val hints = activity.prefs.hints
        activity.findViewById<View>(R.id.btn_store_2).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The toast text is compared with the app's own string resource, so the check follows the
        // locale of the resources.
        assertEquals(activity.getString(R.string.error_billing_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(hints, activity.prefs.hints)
        assertFalse(activity.prefs.isBuyer)
        assertFalse(activity.isFinishing)
    }
}
