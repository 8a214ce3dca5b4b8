/*
 * Backs a ListView of bus routes, where each row is a string map whose keys are read from freshly
 * constructed MainActivity objects. getView inflates a new row on every call, fills five text
 * views, and sets a click listener that copies the same five values into extras for
 * Details_activity. Only the Array constructor loads the font and only the list constructor sets
 * data, which getCount and getView read.
 */
package com.miriza.bangalorebusinfo

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class ListViewAdapter : BaseAdapter {
    var tf: Typeface? = null
    /**
     * Every map needs the five bus keys. The via, type and time values are !!-asserted when a row
     * is drawn.
     */
    var data: ArrayList<HashMap<String, String>>? = null
    /**
     * Shared by all rows and overwritten on each getView, so it only holds the row most recently
     * drawn or clicked.
     */
    var resultp: HashMap<String, String> = HashMap()
    var inflater: LayoutInflater? = null
    var objects: Array<String>? = null
    var context: Context? = null
    var teat: String? = null

    // Constructor
    constructor(context: Context, arraylist: ArrayList<HashMap<String, String>>?) {
        this.context = context
        data = arraylist
    }

    constructor(context: Context, objects: Array<String>) {
        this.context = context
        this.objects = objects
        tf = Typeface.createFromAsset(context.assets, "Candarab.ttf")
    }

    /**
     * This throws if the adapter was built with the Array constructor, because data is then null.
     */
    override fun getCount(): Int {
        return data!!.size
    }

    /**
     * No item lookup through the adapter: every position returns null and id 0.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


        // convertView is ignored, so each call inflates a fresh row. Passing parent with
        // attachToRoot false applies its layout params without adding the row.
        inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater!!.inflate(R.layout.listview_item, parent, false)
        // Get the position
        resultp = data!![position]
        // Locate the TextViews in listview_item.xml
        val txtb_from = itemView.findViewById<View>(R.id.b_from) as TextView
        val txtb_to = itemView.findViewById<View>(R.id.b_to) as TextView
        val txtb_via = itemView.findViewById<View>(R.id.b_via) as TextView
        val txtb_type = itemView.findViewById<View>(R.id.b_type) as TextView
        val txtb_time = itemView.findViewById<View>(R.id.b_time) as TextView
        // With the list constructor, tf is null and the rows keep the layout's default typeface.
        txtb_from.typeface = tf
        txtb_type.typeface = tf
        txtb_to.typeface = tf
        txtb_via.typeface = tf
        txtb_time.typeface = tf
        // Capture position and set to the TextViews
        txtb_from.text = resultp[MainActivity().b_FROM]
        txtb_to.text = resultp[MainActivity().b_TO]
        txtb_via.text = "Via : " + resultp[MainActivity().b_VIA]!!
        txtb_type.text = "Type / Number :  " + resultp[MainActivity().b_TYPE]!!
        txtb_time.text = "Time : " + resultp[MainActivity().b_TIME]!!
        // Capture ListView item click


        itemView.setOnClickListener(
            object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Get the position
                resultp = data!![position]

                val intent = Intent(context, Details_activity::class.java)
                intent.putExtra("bus_from", resultp[MainActivity().b_FROM])
                intent.putExtra("bus_to", resultp[MainActivity().b_TO])
                intent.putExtra("bus_via", resultp[MainActivity().b_VIA])
                intent.putExtra("bus_type", resultp[MainActivity().b_TYPE])
                intent.putExtra("bus_time", resultp[MainActivity().b_TIME])
                // The context from the constructor starts the activity, so it has to be one that
                // can launch activities.
                context!!.startActivity(intent)

            }
        })

        return itemView
    }
}
