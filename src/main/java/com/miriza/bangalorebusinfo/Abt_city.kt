/*
 * Shows a static text screen with a toolbar whose up arrow closes it, a banner ad from the shared
 * base activity, and the main text view set in a custom font loaded from the app's assets.
 */
package com.miriza.bangalorebusinfo

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class Abt_city : Common_pro() {
    private var btnSubmit: Button? = null
    var textTo: EditText? = null
    var textSubject: EditText? = null
    var textMessage: EditText? = null
    var buttonSend: Button? = null
    var buttonShare: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abt_city)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);


        banner_ad_code()

        val textView = findViewById<View>(R.id.mat_content) as TextView
        val tf = Typeface.createFromAsset(assets, "Candarab.ttf")
        textView.typeface = tf

    }

    /**
     * Up navigation only finishes this activity, returning to whichever screen started it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }


}
