/*
 * Collects free-text feedback and hands it to an email app through a chooser, with the app name
 * and installed version name in the subject. onCreate loads the banner ad, then sets up the submit
 * button. A tap on that button composes the message, launches the chooser and finishes the
 * activity.
 */
package com.miriza.bangalorebusinfo

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText

class Feedback : Common_pro() {

    private var btnSubmit: Button? = null
    var textTo: EditText? = null
    var textSubject: EditText? = null
    var textMessage: EditText? = null
    var buttonSend: Button? = null
    var buttonShare: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback)

        setSupportActionBar(findViewById(R.id.my_toolbar))
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);


        banner_ad_code()

        addItemsOnSpinner2()
        addListenerOnButton()
        addListenerOnSpinnerItemSelection()
    }

    fun addItemsOnSpinner2() {

        val list = ArrayList<String>()
        list.add("list 1")
        list.add("list 2")
        list.add("list 3")
        val dataAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, list
        )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    fun addListenerOnSpinnerItemSelection() {
    }

    fun addListenerOnButton() {
        btnSubmit = findViewById<View>(R.id.btnSubmit) as Button


        // The version is read once, when the listener is set up, not on each tap. If the package
        // lookup fails, pInfo stays null and the !! below throws.
        var pInfo: PackageInfo? = null
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
        }
        val version = pInfo!!.versionName

        textMessage = findViewById<View>(R.id.editTextMessage) as EditText
        btnSubmit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

// Compose Feedback Message with Intent
                val subj = getString(R.string.app_name) + " - " + version
                // The text is read at tap time, so it holds whatever the user has typed by then.
                val msg = textMessage?.text.toString()
                val selector =
                    Intent(Intent.ACTION_SEND)
                // EXTRA_EMAIL takes an array of addresses, so the single configured address is
                // wrapped in one.
                val email = arrayOf(getString(R.string.email_id))
                selector.putExtra(Intent.EXTRA_EMAIL, email)
                selector.putExtra(Intent.EXTRA_SUBJECT, subj)
                selector.putExtra(Intent.EXTRA_TEXT, msg)
                // The message/rfc822 type steers the chooser toward email clients rather than
                // every app that can share text.
                selector.type = "message/rfc822"

                val emailIntent = Intent.createChooser(selector, "Choose an Email client :")
                startActivity(emailIntent)
                // Finishing right after startActivity means that coming back from the email app
                // skips this screen.
                finish() //Close the activity

            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }


}
