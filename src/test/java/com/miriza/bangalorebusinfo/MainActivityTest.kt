/*
 * Runs MainActivity end to end under Robolectric against BusServer, which each test starts before
 * and stops after, so every load fetches real HTTP rows. A load counts as done once the activity
 * holds a new adapter object, so the helpers wait on adapter identity, not contents. Fetch results
 * reach the main looper as posted tasks, which the helpers pump by hand. holdFetches replaces the
 * AsyncTask executor with a paused one, so a test can queue several loads and release them
 * together.
 */
package com.miriza.bangalorebusinfo

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import stubs.BusServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable so stopServer can skip the stop if BusServer.start threw before assigning.
     */
    private var server: HttpServer? = null

    @Before
    fun startServer() {
        server = BusServer.start(app.getString(R.string.mof_to_all), app.getString(R.string.mof_to_one))
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /**
     * Polls loaded(), idling the main looper so posted results get delivered, and sleeps 10 ms so
     * the fetch thread can progress. After 10 seconds it fails with "timed out". The last idle
     * runs whatever the final delivered task posted before the caller reads views.
     */
    private fun await(loaded: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!loaded()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Starts the app as the launcher does and waits for its first list.
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { activity.adapter != null }
        return activity
    }

    // Does what the user does, then waits until a load has put a new adapter on the list.
    private fun load(activity: MainActivity, action: () -> Unit): ListView {
        // Only a different adapter object ends the wait below, even if the new one holds the same
        // rows.
        val before = activity.adapter
        action()
        await { activity.adapter !== before }
        return activity.findViewById(R.id.listview)
    }

    // Holds the loads' fetches until runAll, as a slow network would.
    private fun holdFetches() = PausedExecutorService().also { ShadowPausedAsyncTask.overrideExecutor(it) }

    /**
     * Robolectric's record of shown dialogs keeps dismissed ones too, so this count only grows;
     * tests compare it with a count taken beforehand.
     */
    private fun progressDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>()

    // The texts of one view in each of the list's rows.
    private fun texts(list: ListView, id: Int) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(id).text.toString() }

    /**
     * Reads the title view from appcompat's dialog layout; the !! fails if the dialog has none.
     */
    private fun title(dialog: AlertDialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text

    /**
     * The first load is expected to use Mofussil Bus with All checked and to give 10 rows from
     * Bangalore. The first row's five fields are read from the list's first child view.
     */
    @Test
    fun startListsEveryMofussilBusFromTheCity() {
        val activity = start()
        assertEquals("Mofussil Bus", activity.findViewById<Spinner>(R.id.spinner_to_ac).selectedItem)
        assertTrue(activity.findViewById<RadioButton>(R.id.rad_all).isChecked)
        val list = activity.findViewById<ListView>(R.id.listview)
        assertEquals(10, list.adapter.count)
        val row = list.getChildAt(0)
        assertEquals(
            listOf("Bangalore", "Mysore", "Via : Ramanagara, Mandya", "Type / Number :  KSRTC Airavat Volvo 101", "Time : 06:00"),
            listOf(R.id.b_from, R.id.b_to, R.id.b_via, R.id.b_type, R.id.b_time).map { row.findViewById<TextView>(it).text.toString() })
        // Turning the phone while a list loads makes the screen anew, which lists the same buses.
        val turned = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        // recreate builds a new activity instance, so the wait must be on that instance's adapter.
        await { turned.adapter != null }
        assertEquals(10, turned.findViewById<ListView>(R.id.listview).adapter.count)
    }

    /**
     * With no active network, setup itself is expected to show the dialog, with no load awaited.
     * Back must not close the dialog; only its positive button finishes the activity.
     */
    @Test
    fun noNetworkShowsADialogWhoseOkClosesTheApp() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network info makes ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No Internet Connection", title(dialog))
        // Back dismisses a cancelable dialog, so isShowing staying true shows this dialog is not
        // cancelable.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // AlertDialog delivers button clicks through a posted message, so the looper is idled
        // before checking isFinishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun serverDownShowsTheErrorDialogAndAnEmptyList() {
        // With the server stopped, the first fetch fails. start() still returns because the
        // activity sets an adapter with 0 rows and shows the error dialog.
        server!!.stop(0)
        val list = start().findViewById<ListView>(R.id.listview)
        assertEquals(0, list.adapter.count)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Error", title(dialog))
        assertEquals("Error on getting data...Please try again later",
            dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun mofussilToOneTownListsOnlyItsBuses() {
        val activity = start()
        // Checking rad_to reloads for the first destination in spinner_city_to, expected to be
        // Mysore with 3 buses.
        assertEquals(listOf("Mysore", "Mysore", "Mysore"),
            texts(load(activity) { activity.findViewById<RadioButton>(R.id.rad_to).performClick() }, R.id.b_to))
        // Position 4 of spinner_city_to is expected to be Kolar Gold Fields, with 2 buses.
        val list = load(activity) { activity.findViewById<Spinner>(R.id.spinner_city_to).setSelection(4) }
        assertEquals(listOf("Kolar Gold Fields", "Kolar Gold Fields"), texts(list, R.id.b_to))
        assertEquals(listOf("Type / Number :  PRTC 501", "Type / Number :  KSRTC Rajahamsa 502"), texts(list, R.id.b_type))
        // Two destinations picked before either list comes: the first list shown is the first one's.
        val fetches = holdFetches()
        // Taken before the held loads start, so the loop below stops at the first adapter either
        // released load sets.
        val before = activity.adapter
        val destination = activity.findViewById<Spinner>(R.id.spinner_city_to)
        val shown = progressDialogs().size
        destination.setSelection(1)
        // Each load is expected to show a progress dialog as it starts, so the count shows that
        // both fetches are queued on the paused executor.
        await { progressDialogs().size == shown + 1 }
        destination.setSelection(2)
        await { progressDialogs().size == shown + 2 }
        // runAll runs both held fetches and returns when they are done; their results then wait as
        // tasks on the main looper.
        fetches.runAll()
        // runOneTask handles one posted task at a time, so the loop stops as soon as the first
        // result lands and before the second can replace it; idle() would run both.
        while (activity.adapter === before) shadowOf(Looper.getMainLooper()).runOneTask()
        // Position 1 is expected to be Chennai, with 2 buses.
        assertEquals(listOf("Chennai", "Chennai"), texts(activity.findViewById(R.id.listview), R.id.b_to))
    }

    @Test
    fun cityBusToOneAreaListsOnlyItsBuses() {
        val activity = start()
        // rad_to is checked first so the spinner changes below each load a single destination.
        load(activity) { activity.findViewById<RadioButton>(R.id.rad_to).performClick() }
        // Position 1 of spinner_to_ac switches to city buses; its first area is expected to be
        // Majestic, with 2 buses.
        val majestic = load(activity) { activity.findViewById<Spinner>(R.id.spinner_to_ac).setSelection(1) }
        assertEquals(listOf("Majestic", "Majestic"), texts(majestic, R.id.b_to))
        val list = load(activity) { activity.findViewById<Spinner>(R.id.spinner_city_to).setSelection(1) }
        assertEquals(listOf("Type / Number :  City Bus 356", "Type / Number :  City Bus Volvo AC 500D"), texts(list, R.id.b_type))
        // Back to Mofussil Bus with To checked loads twice; both progress dialogs close.
        val fetches = holdFetches()
        val shown = progressDialogs().size
        // With To checked, going back to position 0 is expected to start two loads, each with its
        // own progress dialog. The test checks only that neither dialog is left showing once both
        // fetches finish.
        activity.findViewById<Spinner>(R.id.spinner_to_ac).setSelection(0)
        await { progressDialogs().size == shown + 2 }
        fetches.runAll()
        await { progressDialogs().none { it.isShowing } }
    }

    @Test
    fun tappingARowOpensItsDetails() {
        val activity = start()
        activity.findViewById<ListView>(R.id.listview).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Details_activity::class.java.name, intent.component!!.className)
        // The started intent is replayed into a new Details_activity, so the extras MainActivity
        // put on it drive what the details screen shows.
        val details = Robolectric.buildActivity(Details_activity::class.java, intent).setup().get()
        assertEquals("Bangalore To Mysore Bus Details", details.findViewById<Toolbar>(R.id.my_toolbar).title)
        // Details puts one space after "Type / Number :" where the list row has two.
        assertEquals(
            listOf("Bangalore", "Mysore", "Via : Ramanagara, Mandya", "Type / Number : KSRTC Airavat Volvo 101", "Time : 06:00"),
            listOf(R.id.from_txt, R.id.to_txt, R.id.bus_via_txt, R.id.bus_type_txt, R.id.bus_time_txt)
                .map { details.findViewById<TextView>(it).text.toString() })
        // createdFromResId names the drawable resource the image was loaded from; aira is expected
        // for this row.
        assertEquals(R.drawable.aira, shadowOf(details.findViewById<ImageView>(R.id.bus_image).drawable).createdFromResId)
        val more = details.findViewById<Button>(R.id.more_bus_btn)
        assertEquals("More Buses From Bangalore", more.text)
        more.performClick()
        assertTrue(details.isFinishing)
        // The first instance is already finishing, so a fresh one from the same intent tests the
        // toolbar's home item.
        val again = Robolectric.buildActivity(Details_activity::class.java, intent).setup().get()
        shadowOf(again).clickMenuItem(android.R.id.home)
        assertTrue(again.isFinishing)
    }

    @Test
    fun backShowsTheAdAndTheExitDialog() {
        val activity = start()
        val shown = ShadowDialog.getShownDialogs().size
        // Back is expected to show two dialogs at once: the interstitial ad, and the exit dialog,
        // which is shown last and is read below.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.feedback_btn).performClick()
        assertEquals(Feedback::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        dialog.findViewById<View>(R.id.rate_us_btn).performClick()
        // Rate us is expected to open a market: URI for the app's package.
        assertEquals("market://details?id=com.miriza.bangalorebusinfo", shadowOf(activity).nextStartedActivity.dataString)
        dialog.findViewById<View>(R.id.app_exit_btn).performClick()
        assertTrue(activity.isFinishing)
        // Exit both finishes the activity and starts the home screen through a CATEGORY_HOME
        // intent.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun toolbarMenuOpensTheAboutScreen() {
        val activity = start()
        // performIdentifierAction runs the menu item as if tapped, without opening the overflow.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.abt_city_item, 0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Abt_city::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(Abt_city::class.java, intent).setup().get()
        val content = about.findViewById<TextView>(R.id.mat_content)
        assertEquals(app.getString(R.string.abt_text), content.text.toString())
        // This only proves that the about text does not use the default Typeface object.
        assertNotSame(Typeface.DEFAULT, content.typeface)
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }
}
