package com.miriza.bangalorebusinfo

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import stubs.BannerAd
import stubs.InterstitialAd

// Base of every screen: the banner in the layout's ad slot and the interstitial shown on leaving.
open class Common_pro : AppCompatActivity() {
    private var interstitialAd: InterstitialAd? = null

    /**
     * Must run after setContentView with a layout holding ad_view, or there is no slot for the
     * banner.
     */
    fun banner_ad_code() {
        val banner = BannerAd(this)
        findViewById<ViewGroup>(R.id.ad_view).addView(banner)
        banner.load()
    }

    fun loadInterstitialAd() {
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.load()
    }

    fun showInterstitialAd() {
        // Nothing is shown before loadInterstitialAd has run; the "== true" also covers a null ad.
        if (interstitialAd?.isLoaded == true) {
            interstitialAd!!.show()
        }
    }
}
