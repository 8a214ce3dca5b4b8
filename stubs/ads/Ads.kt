// Stand-in for the ad network, which is not rebuilt here: every request is filled at once with a
// plain placeholder reading "Ad".
package stubs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class BannerAd(context: Context) : TextView(context) {
    fun load() {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(255, 245, 157))
    }
}

class InterstitialAd(private val context: Context) {
    var isLoaded = false
        private set

    fun load() {
        isLoaded = true
    }

    // An interstitial is shown once per load.
    fun show() {
        isLoaded = false
        val dialog = Dialog(context)
        dialog.setContentView(BannerAd(context).apply { load(); minHeight = 400 })
        dialog.show()
    }
}
