/*
 * Checks that JSONfunctions.getJSONfromURL returns the parsed object for a JSON object body. It
 * must return null, not throw, when nothing listens, when the body is a JSON array, or when the
 * body is empty.
 */
package com.miriza.bangalorebusinfo

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.BusServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class JSONfunctionsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun returnsTheObjectTheServerSends() {
        // BusServer serves mof_to_one's path on the host and port taken from mof_to_all, so the
        // URL below reaches it; finally frees the port for later tests.
        val server = BusServer.start(app.getString(R.string.mof_to_all), app.getString(R.string.mof_to_one))
        try {
            val json = JSONfunctions().getJSONfromURL(app.getString(R.string.mof_to_one) + "?b_from=Mysore&b_to=Bangalore")!!
            assertEquals("KSRTC Rajahamsa 601", json.getJSONArray("bus_list").getJSONObject(0).getString("bus_type"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun returnsNullWhenNothingListensOrTheBodyIsNoObject() {
        // Called before any server is started, so the connection fails.
        assertNull(JSONfunctions().getJSONfromURL(app.getString(R.string.mof_to_all) + "?b_from=Bangalore"))
        // Port 0 lets the system pick a free port, which is read back from server.address to build
        // the URLs.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.path == "/array") "[{\"bus_from\":\"Bangalore\"}]".toByteArray() else ByteArray(0)
            // A length of -1 makes HttpServer send no body. The /array body is valid JSON but not
            // an object.
            ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:" + server.address.port
            assertNull(JSONfunctions().getJSONfromURL("$url/array"))
            assertNull(JSONfunctions().getJSONfromURL("$url/empty"))
        } finally {
            server.stop(0)
        }
    }
}
