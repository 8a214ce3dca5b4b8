// Stand-in for the bus-list web service, which can't be had here: answers the app's two URLs
// (strings mof_to_all and mof_to_one) from buses.tsv beside this file.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder

object BusServer {
    private val keys = listOf("bus_from", "bus_to", "bus_via", "bus_type", "bus_time")

    // Each line: kind (mofussil or city), from, to, via, type, time, tab-separated.
    private val routes = File("stubs/server/buses.tsv").readLines().filter { it.isNotBlank() }.map { it.split('\t') }

    // mof_to_all?b_from=X: the mofussil routes from X; mof_to_one?b_from=X&b_to=Y: the routes from X to Y.
    fun start(allUrl: String, oneUrl: String): HttpServer {
        val all = URL(allUrl)
        val server = HttpServer.create(InetSocketAddress(all.host, all.port), 0)
        server.createContext(all.path) { ex ->
            answer(ex, routes.filter { it[0] == "mofussil" && it[1] == query(ex)["b_from"] })
        }
        server.createContext(URL(oneUrl).path) { ex ->
            val q = query(ex)
            answer(ex, routes.filter { it[1] == q["b_from"] && it[2] == q["b_to"] })
        }
        server.start()
        return server
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun answer(ex: HttpExchange, rows: List<List<String>>) {
        val body = rows.joinToString(",", "{\"bus_list\":[", "]}") { row ->
            keys.indices.joinToString(",", "{", "}") { i ->
                "\"" + keys[i] + "\":\"" + row[i + 1].replace("\\", "\\\\").replace("\"", "\\\"") + "\""
            }
        }.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
