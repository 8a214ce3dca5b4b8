/*
 * Displays one bus route passed in through intent extras. The origin, destination, via, type and
 * time strings fill the text views, the title and the button label, and the type string picks an
 * illustration. These extras are the ones the list adapter's row click puts on the intent. The
 * More Buses button and the toolbar up arrow both just finish the activity.
 */
package com.miriza.bangalorebusinfo

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class Details_activity : Common_pro() {
    /**
     * Called when the activity is first created.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detail_activity)

        setSupportActionBar(findViewById(R.id.my_toolbar))
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);


        banner_ad_code()

        // Each !! makes a missing extra throw a NullPointerException here instead of showing a
        // blank field.
        val bFrom = getIntent().getStringExtra("bus_from")!!
        val bTo = getIntent().getStringExtra("bus_to")!!
        val bVia = getIntent().getStringExtra("bus_via")!!
        val bType = getIntent().getStringExtra("bus_type")!!
        val bTime = getIntent().getStringExtra("bus_time")!!
        // For example, with origin "A" and destination "B" the title reads "A To B Bus Details".
        title = bFrom + " To " + bTo + " Bus Details"
        val f_txt = findViewById<View>(R.id.from_txt) as TextView
        val t_txt = findViewById<View>(R.id.to_txt) as TextView
        val via_txt = findViewById<View>(R.id.bus_via_txt) as TextView
        val type_txt = findViewById<View>(R.id.bus_type_txt) as TextView
        val time_txt = findViewById<View>(R.id.bus_time_txt) as TextView
        val bus_img = findViewById<View>(R.id.bus_image) as ImageView
        val more_bus_btn = findViewById<View>(R.id.more_bus_btn) as Button
        more_bus_btn.text = "More Buses From " + bFrom
        val tf = Typeface.createFromAsset(assets, "Candarab.ttf")

        f_txt.typeface = tf
        t_txt.typeface = tf
        f_txt.text = bFrom
        t_txt.text = bTo
        via_txt.text = "Via : " + bVia
        type_txt.text = "Type / Number : " + bType
        time_txt.text = "Time : " + bTime
        more_bus_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The checks have no else and run in order, so the last matching keyword wins: "Volvo AC"
        // ends on the AC image, and "UD SETC Airavat" ends on aira. The contains checks are
        // case-sensitive. If nothing matches, the image from the layout stays.
        if (bType.contains("UD") || bType.contains("SETC")) {
            bus_img.setImageResource(R.drawable.setc)
        }

        if (bType.contains("APSTRC")) {
            bus_img.setImageResource(R.drawable.apstc)
        }
        if (bType.contains("PRTC")) {
            bus_img.setImageResource(R.drawable.prtc)
        }
        if (bType.contains("Volvo")) {
            bus_img.setImageResource(R.drawable.volvo)
        }
        if (bType.contains("UD") && bType.contains("AC")) {
            bus_img.setImageResource(R.drawable.ac)
        }
        if (bType.contains("AC")) {
            bus_img.setImageResource(R.drawable.ac)
        }
        if (bType.contains("Airavat")) {
            bus_img.setImageResource(R.drawable.aira)
        }
        if (bType.contains("Rajahamsa")) {
            bus_img.setImageResource(R.drawable.rajah)
        }
        if (bType.contains("City Bus")) {
            bus_img.setImageResource(R.drawable.city_bus)
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
