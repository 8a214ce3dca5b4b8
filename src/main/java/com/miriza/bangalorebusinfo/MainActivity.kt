/*
 * Shows bus routes chosen through three controls: the top spinner picks City Bus or Mofussil Bus,
 * the radio group picks All or To, and the destination spinner picks a stop in To mode. Each
 * choice writes shared fields (chk_mof_city, get_all_to_opt, Get_city_name, Get_to_city_name),
 * builds assign_url from string resources and starts a MyAsyncTask, which takes that URL when it
 * is constructed. The task fetches JSON off the main thread and turns each bus_list entry into a
 * map with five string keys. It then binds a fresh ListViewAdapter in onPostExecute. With no
 * network at start, no control is wired, and a dialog whose only button closes the activity is
 * shown; the back key opens a dialog offering exit, feedback and a store rating.
 */
package com.miriza.bangalorebusinfo

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivity : Common_pro() {

    // Declare Variables
    var jsonobject: JSONObject? = null
    var jsonarray: JSONArray? = null
    /**
     * Replaced with a new ListViewAdapter by every finished load.
     */
    var adapter: ListViewAdapter? = null
    /**
     * Points at the list of the load that most recently reached doInBackground, while the list
     * view is bound to each task's own list instead.
     */
    var arraylist: ArrayList<HashMap<String, String>>? = null
    var chk_rad_btn: String? = null
    var rad_all_to: RadioGroup? = null
    var radioSexButton: RadioButton? = null
    var Get_to_city_name = ""
    var chk_mof_city = ""
    var assign_url = ""
    var Get_city_name = ""
    /**
     * These texts match the keys of the row maps filled in doInBackground.
     */
    var b_FROM = "b_from"
    var b_TO = "b_to"
    var b_VIA = "b_via"
    var b_TYPE = "b_type"
    var b_TIME = "b_time"
    /**
     * Starts as All, so a chk_btn call made before any radio button is touched uses All mode;
     * after a click it holds the checked button's text.
     */
    var get_all_to_opt: String? = "All"
    var mProgressDialog: ProgressDialog? = null
    /**
     * True when the ConnectivityManager reports any active network; it is read only once, in
     * onCreate.
     */
    private val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo != null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar);

        // Every adapter and listener below is set only in this branch.
        if (isNetworkConnected) {

                banner_ad_code()
                loadInterstitialAd()

                val spinner_to = findViewById<View>(R.id.spinner_to_ac) as Spinner
                val spinner_city_to = findViewById<View>(R.id.spinner_city_to) as Spinner

                val list_top = findViewById<View>(R.id.list_top) as LinearLayout
                // The result header stays hidden until the non City Bus branch of the top spinner
                // listener makes it visible.
                list_top.visibility = View.INVISIBLE

                val sel_city_txt = findViewById<TextView>(R.id.sel_city_txt)
                val rw1 = findViewById<TextView>(R.id.rw1)
                val rw2 = findViewById<TextView>(R.id.rw2)
                val rw3 = findViewById<TextView>(R.id.rw3)
                val sub_txt = findViewById<View>(R.id.sub_txt) as TextView
                sub_txt.visibility = View.INVISIBLE

                val rad_all_to = findViewById<View>(R.id.rad_all_to) as RadioGroup
                val rad_all = findViewById<View>(R.id.rad_all) as RadioButton
                val rad_to = findViewById<View>(R.id.rad_to) as RadioButton


                val adapter = ArrayAdapter.createFromResource(this,
                        R.array.mof_city_list, R.layout.spinner_item)
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
                spinner_to.setAdapter(adapter)
                // createFromAsset throws if the font file is not in the app's assets.
                val tf = Typeface.createFromAsset(assets, "Candarab.ttf")
                sel_city_txt.setTypeface(tf)
                rw1.setTypeface(tf)
                rw2.setTypeface(tf)
                rw3.setTypeface(tf)
                rad_all.setTypeface(tf)
                rad_to.setTypeface(tf)

                // Shown again only by chk_btn for Mofussil Bus in To mode.
                spinner_city_to.setVisibility(View.INVISIBLE)

                rad_all_to.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                        // checkedId is the id of the newly checked button, so its text becomes the
                        // current mode.
                        val selectedRadio: RadioButton = findViewById(checkedId)
                        // chk_btn and the destination listener compare this text with "All" and
                        // "To", so the radio labels must read exactly that.
                        get_all_to_opt = selectedRadio.getText().toString();

                        // Both buttons lead to the same chk_btn call, which branches on
                        // get_all_to_opt itself.
                        if (checkedId == R.id.rad_all) {
                            chk_btn()
                        } else {
                            chk_btn()
                        }
                    }
                })


                spinner_city_to.setOnItemSelectedListener(
                        object : OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                                        pos: Int, id: Long) {

                                parent.getItemAtPosition(pos)
                                // Only To mode reacts to a destination pick; in All mode the pick
                                // is ignored.
                                if (get_all_to_opt.equals("To")) {
                                    Get_to_city_name = spinner_city_to.selectedItem.toString()
                                    if (chk_mof_city.equals("City Bus")) {
                                        // Only spaces are encoded: "Two Words" becomes
                                        // "Two%20Words", and other reserved characters go into the
                                        // query unchanged.
                                        Get_to_city_name = Get_to_city_name.replace(" ", "%20")

                                        // Both bus kinds use the same mof_to_one endpoint: with
                                        // origin X and stop "A B" the URL is mof_to_one +
                                        // "?b_from=X&b_to=A%20B".
                                        assign_url = resources.getString(R.string.mof_to_one) + "?b_from=" + Get_city_name + "&b_to=" + Get_to_city_name
                                        MyAsyncTask().execute()
                                    }
                                    if (chk_mof_city.equals("Mofussil Bus")) {

                                        Get_to_city_name = Get_to_city_name.replace(" ", "%20")

                                        assign_url = resources.getString(R.string.mof_to_one) + "?b_from=" + Get_city_name + "&b_to=" + Get_to_city_name
                                        MyAsyncTask().execute()
                                    }
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>) {
                            }
                        })
                spinner_to.setOnItemSelectedListener(
                        object : OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                                        pos: Int, id: Long) {
                                parent.getItemAtPosition(pos)
                                // The origin is a fixed string resource, set again on each
                                // selection and not encoded.
                                Get_city_name = resources.getString(R.string.abt_city)
                                // A spinner reports its first item once it is laid out, so this
                                // listener also runs at start and leads to the first load.
                                if (spinner_to.getSelectedItem().equals("City Bus")) {

                                    val adapter1 = ArrayAdapter.createFromResource(this@MainActivity,
                                            R.array.cit_list, R.layout.spinner_item)
                                    adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item)
                                    // Swapping in cit_list or mof_list changes which stops the
                                    // destination spinner offers.
                                    spinner_city_to.setAdapter(adapter1)
                                    chk_mof_city = spinner_to.getSelectedItem().toString()

                                    // This branch leaves list_top as it was.
                                    chk_btn()
                                } else {
                                    if (spinner_to.getSelectedItem().equals("Mofussil Bus")) {

                                        val adapter1 = ArrayAdapter.createFromResource(this@MainActivity,
                                                R.array.mof_list, R.layout.spinner_item)
                                        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item)
                                        spinner_city_to.setAdapter(adapter1)
                                        chk_mof_city = spinner_to.getSelectedItem().toString()

                                    }
                                    // Reached for any item other than City Bus, including one that
                                    // is not Mofussil Bus, which leaves chk_mof_city unchanged.
                                    list_top.visibility = View.VISIBLE

                                    chk_btn()
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>) {
                            }
                        })

            } else {
                val alertDialog = AlertDialog.Builder(this@MainActivity)

                // Setting Dialog Title
                alertDialog.setTitle("No Internet Connection")
                // The dialog can't be cancelled, so Back does not dismiss it and OK is the only
                // way out.
                alertDialog.setCancelable(false);

                // Setting Dialog Message
                alertDialog.setMessage("Please check your mobile internet connection and then try again.")

                // On pressing OK button
                alertDialog.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                    public override fun onClick(di: DialogInterface?, which: Int) {
                        finish()
                    }
                })

                // Showing Alert Message
                alertDialog.show()
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the about screen but still returns the superclass result.
        if (item.itemId == R.id.abt_city_item) {
            startActivity(Intent(this, Abt_city::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the URL for the current bus kind and mode and starts a load, so it must run after
     * chk_mof_city and Get_city_name are set. For Mofussil Bus in All mode it hides the
     * destination spinner and asks mof_to_all for every bus from Get_city_name. In To mode it
     * shows the spinner and uses the spinner's current item as the destination, so switching to To
     * loads right away without waiting for a new pick.
     */
    fun chk_btn() {

        // Printed to standard output only; with the default mode this prints bnhAll.
        val bus_rad_txt = "bnh" + get_all_to_opt

        System.out.println(bus_rad_txt)

        if (chk_mof_city.equals("Mofussil Bus")) {
            if (get_all_to_opt.equals("All")) {

                val spinner_city_to = findViewById<View>(R.id.spinner_city_to) as Spinner
                spinner_city_to.setVisibility(View.INVISIBLE)
                val sub_txt = findViewById<View>(R.id.sub_txt) as TextView
                sub_txt.visibility = View.VISIBLE
                assign_url = resources.getString(R.string.mof_to_all) + "?b_from=" + Get_city_name

                MyAsyncTask().execute()
            } else {

                val spinner_city_to = findViewById<View>(R.id.spinner_city_to) as Spinner
                spinner_city_to.setVisibility(View.VISIBLE)
                val sub_txt = findViewById<View>(R.id.sub_txt) as TextView
                sub_txt.visibility = View.VISIBLE

                Get_to_city_name = (findViewById<View>(R.id.spinner_city_to) as Spinner).selectedItem.toString()

                // Same space encoding as in the destination listener.
                Get_to_city_name = Get_to_city_name.replace(" ", "%20")
                assign_url = resources.getString(R.string.mof_to_one) + "?b_from=" + Get_city_name + "&b_to=" + Get_to_city_name

                MyAsyncTask().execute()
            }
        }
        if (chk_mof_city.equals("City Bus")) {

            if (get_all_to_opt.equals("All")) {

            }
        }
    }

    /**
     * Back calls showInterstitialAd and opens an exit dialog; every key, back included, returns
     * false without calling the superclass handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInterstitialAd()

            val dialog = AlertDialog.Builder(this)

            val inflater = layoutInflater
            // Inflated with no parent, so layout parameters on the layout's root are not applied.
            val dialogView = inflater.inflate(R.layout.custom_layout, null)
            // A transparent background, so only the dialog frame shows behind the custom layout.
            dialogView.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setTitle(getString(R.string.app_name))
            dialog.setIcon(R.mipmap.ic_launcher)
            dialog.setView(dialogView)
            val exitBtn = dialogView.findViewById<View>(R.id.app_exit_btn) as Button
            val feedbackBtn = dialogView.findViewById<View>(R.id.feedback_btn) as Button
            val rateUsBtn = dialogView.findViewById<View>(R.id.rate_us_btn) as Button

            // None of the three button listeners dismisses this dialog.
            val alertDialog = dialog.create()

            exitBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // Finishes this activity, then brings up the home screen through an
                    // ACTION_MAIN intent with CATEGORY_HOME.
                    finish()
                    val i = Intent(Intent.ACTION_MAIN)
                    i.addCategory(Intent.CATEGORY_HOME)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                }
            })
            feedbackBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    val fb = Intent(this@MainActivity, Feedback::class.java)
                    startActivity(fb)
                }
            })


            rateUsBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // Points at this app's own store page by packageName.
                    val goMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    try {
                        startActivity(goMarket)
                    } catch (e: ActivityNotFoundException) {
                        // No store app: nothing opens.
                    }


                }
            })

            alertDialog.show()


        }

        return false

    }

    // Loads the bus list from assign_url, as set when the task is made, and shows it in the list view
    inner class MyAsyncTask : AsyncTask<Void, Void, Void>() {
        // This load's own URL, dialog and list: a load started while it waits or runs replaces the
        // shared fields.
        private val url = assign_url
        private var progressDialog: ProgressDialog? = null
        private val list = ArrayList<HashMap<String, String>>()

        override fun onPreExecute() {
            super.onPreExecute()
            // Create a progressdialog
            mProgressDialog = ProgressDialog(this@MainActivity)
            // Set progressdialog title
            mProgressDialog?.setTitle("Getting Bus List")
            // Set progressdialog message
            mProgressDialog?.setMessage("Loading...")
            mProgressDialog?.setCanceledOnTouchOutside(false)
            mProgressDialog?.setIndeterminate(false)
            // Show progressdialog
            mProgressDialog?.show()
            // Keeps this task's dialog. If two picks come quickly, the second task overwrites
            // mProgressDialog, yet each onPostExecute still closes the dialog its own task opened.
            progressDialog = mProgressDialog
        }

        /**
         * Runs on a worker thread and writes the shared fields arraylist, jsonobject and
         * jsonarray, while onPostExecute reads only this task's list.
         */
        override fun doInBackground(vararg params: Void): Void? {
            // Share this load's list
            arraylist = list
            // Retrieve JSON Objects from the given URL address
            jsonobject = JSONfunctions()
                    .getJSONfromURL(url)

            // doInBackground runs off the main thread, so the error dialog is posted to the UI
            // thread. onPostExecute still runs afterwards and binds this load's empty list.
            if (jsonobject == null) {
                runOnUiThread(Runnable {
                    val alertDialogBuilder = AlertDialog.Builder(this@MainActivity)

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Error on getting data...Please try again later")
                            .setCancelable(false)
                            .setPositiveButton("OK", { dialog, id ->
                                // if this button is clicked, close the dialog
                                dialog.cancel()

                            })

                    // create alert dialog
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.setTitle("Error")
                    alertDialog.show()
                })
            } else {

                try {
                    // Locate the array name in JSON
                    jsonarray = jsonobject?.getJSONArray("bus_list")

                    for (i in 0 until jsonarray!!.length()) {
                        val map = HashMap<String, String>()
                        // jsonobject is reused for each entry, so after the loop it holds the last
                        // row rather than the whole response.
                        jsonobject = jsonarray!!.getJSONObject(i)
                        // Retrive JSON Objects
                        map.put("b_from", jsonobject!!.getString("bus_from"))
                        // getString throws for a missing key and ends the loop. With three entries
                        // and bus_via absent from the second, only the first row reaches the list,
                        // and it is still shown.
                        map.put("b_to", jsonobject!!.getString("bus_to"))
                        map.put("b_via", jsonobject!!.getString("bus_via"))
                        map.put("b_type", jsonobject!!.getString("bus_type"))
                        map.put("b_time", jsonobject!!.getString("bus_time"))
                        // Rows are added in response order; here arraylist is this task's list
                        // unless another task has reassigned it in the meantime.
                        arraylist!!.add(map)
                    }
                } catch (e: JSONException) {
                    Log.e("Error", e.message)
                    e.printStackTrace()
                }
            }
            // Always null; the rows travel through list, not through the result.
            return null
        }

        /**
         * A new adapter is built over this load's list each time, replacing whatever the list view
         * showed before.
         */
        override fun onPostExecute(args: Void?) {
            // Locate the listview
            val listview = findViewById<View>(R.id.listview) as ListView
            // Pass the results into ListViewAdapter
            adapter = ListViewAdapter(this@MainActivity, list)
            // Binds the Adapter to the ListView
            listview.adapter = adapter
            // Close the progressdialog, unless the screen is gone (the phone was turned), which
            // closed its dialogs already
            if (!isDestroyed) progressDialog?.dismiss()
        }
    }
}
