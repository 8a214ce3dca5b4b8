/*
 * Waits on activity.adapter as MainActivityTest does, pumping the main looper, then reads every
 * row through the adapter and draws the window's decor view into a bitmap. NATIVE graphics mode is
 * what makes draw produce real pixels.
 */
package com.miriza.bangalorebusinfo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.BusServer
import java.io.File

// The start (see README): runs the app in Robolectric against the bus-list stand-in, prints the
// rows of the first list and writes target/main-screen.png. Not a test: it asserts nothing.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val server = BusServer.start(app.getString(R.string.mof_to_all), app.getString(R.string.mof_to_one))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        while (activity.adapter == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.listview)
        for (i in 0 until list.adapter.count) {
            // getView with a null convertView builds a fresh row for each position, so rows beyond
            // the screen are printed too.
            val row = list.adapter.getView(i, null, list)
            println(listOf(R.id.b_from, R.id.b_to, R.id.b_via, R.id.b_type, R.id.b_time)
                .joinToString(" | ") { row.findViewById<TextView>(it).text })
        }
        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size from setup; ARGB_8888 keeps full colour
        // and alpha.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream throws.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop(0)
    }
}
