/**
 * Stand-in for the HTTP API that the pipeline's "api" elements call: a small file server on
 * 127.0.0.1. GET /name answers the file `name` of the folder (404 when missing); POST /name stores
 * the request body as that file. Arguments: port, folder.
 */
package stubs

import com.sun.net.httpserver.{HttpExchange, HttpServer}

import java.net.InetSocketAddress
import java.nio.file.{Files, Paths}

object StubApi {

  def start(port: Int, folder: String): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/", (exchange: HttpExchange) => {
      val file = Paths.get(folder, exchange.getRequestURI.getPath.stripPrefix("/"))
      println(s"${exchange.getRequestMethod} ${exchange.getRequestURI}")
      if (exchange.getRequestMethod == "POST") {
        Files.write(file, exchange.getRequestBody.readAllBytes())
        exchange.sendResponseHeaders(200, -1)
      } else if (Files.isRegularFile(file)) {
        val body = Files.readAllBytes(file)
        exchange.sendResponseHeaders(200, body.length)
        exchange.getResponseBody.write(body)
      } else exchange.sendResponseHeaders(404, -1)
      exchange.close()
    })
    server.start()
    server
  }

  def main(args: Array[String]): Unit = start(args(0).toInt, args(1))
}
