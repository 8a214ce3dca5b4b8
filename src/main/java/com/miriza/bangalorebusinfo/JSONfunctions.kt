package com.miriza.bangalorebusinfo

import android.util.Log
import org.apache.http.client.methods.HttpPost
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

// A Function to return the JSONobject
public class JSONfunctions {

    fun getJSONfromURL(url: String): JSONObject? {
        var jObj: JSONObject? = null
        var inputStream: InputStream? = null

        // Download JSON data from URL
        try {
            // This is a POST with no body; the request is synchronous and must not run on the main
            // thread.
            val httpClient = DefaultHttpClient()
            val httpPost = HttpPost(url)
            val httpResponse = httpClient.execute(httpPost)
            val httpEntity = httpResponse.entity
            inputStream = httpEntity.content


        } catch (e: IOException) {
            Log.e("log_tag", "Error in http connection " + e)
            // A failed connection returns null, so callers must handle null as well as a parse
            // failure.
            return null
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return null
        }

        // Convert response to String
        try {
            // The body is decoded as UTF-8, the encoding of JSON.
            val reader = BufferedReader(InputStreamReader(inputStream!!, "UTF-8"))
            val sb = StringBuilder()
            var line: String? = null
            // The lambda assigns and yields line, so the loop stops at end of stream; each line
            // gets a newline appended. use closes the stream, and with it the connection, even
            // when reading fails.
            reader.use {
                while ({ line = reader.readLine(); line }() != null) {
                    sb.append(line!! + "\n")
                }
            }
            val result = sb.toString()

            // Convert String to JSON Object
            try {
                // A body that is not a JSON object, such as an array or empty text, leaves jObj
                // null.
                jObj = JSONObject(result)
            } catch (e: JSONException) {
                Log.e("log_tag", "Error parsing data " + e)
            }

        } catch (e: Exception) {
            Log.e("log_tag", "Error converting result " + e)
        }

        // Return JSON object
        return jObj
    }
}
