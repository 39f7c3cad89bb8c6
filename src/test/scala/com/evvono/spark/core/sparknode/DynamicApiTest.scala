/*
 * Tests DynamicApi against local HTTP servers. They cover a GET saved to an output file and basic
 * authentication. They also cover connections refused by a port opened and closed again. The tests
 * fix that the method string is matched after trimming and regardless of case. They also fix that
 * credentials split at the first colon. Zero retries, or a failed request or upload, end in
 * NoMoreRetriesException.
 */
package com.evvono.spark.core.sparknode

import com.evvono.spark.dag.arguments.DAGArguments.DagCommandApiCall
import com.sun.net.httpserver.{BasicAuthenticator, HttpExchange, HttpServer}
import org.apache.spark.sql.SparkSession
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.StubApi

import java.io.File
import java.net.{InetSocketAddress, ServerSocket}
import java.nio.file.Files
import scala.concurrent.Await
import scala.concurrent.duration._

class DynamicApiTest {

  @Test
  def getStoresBodyInOutputFileAndReturnsStatus(): Unit = {
    val apiDir = Files.createTempDirectory("api")
    Files.write(apiDir.resolve("a.csv"), "x,y\n1,2\n".getBytes)
    val server = StubApi.start(0, apiDir.toString)
    val output = File.createTempFile("output", ".csv")
    // The method " GET " is padded and uppercase on purpose. The sixth argument is the file that
    // receives the response body.
    val call = DagCommandApiCall(s"http://127.0.0.1:${server.getAddress.getPort}/a.csv", " GET ", "", Some(1), None, Some(output.getPath))
    try {
      assertEquals(200, Await.result(DynamicApi("a", call).callApi(call), 1.minute))
      assertEquals("x,y\n1,2\n", new String(Files.readAllBytes(output.toPath)))
    } finally server.stop(0)
  }

  /**
   * The exception is an inner class of DynamicApi, hence the # type projection.
   */
  @Test(expected = classOf[DynamicApi#NoMoreRetriesException])
  def zeroRetriesThrowsBeforeAnyRequest(): Unit = {
    // With zero retries callApi must throw directly, without a Future to await, so the unreachable
    // port 1 is never contacted.
    val call = DagCommandApiCall("http://127.0.0.1:1/a.csv", "get", "", Some(0), None, None)
    DynamicApi("a", call).callApi(call)
  }

  @Test(expected = classOf[DynamicApi#NoMoreRetriesException])
  def failedCallEndsInNoMoreRetriesException(): Unit = {
    // Binding port 0 and closing it yields a port with nothing listening, so the connection is
    // refused.
    val closed = new ServerSocket(0)
    closed.close()
    val call = DagCommandApiCall(s"http://127.0.0.1:${closed.getLocalPort}/a.csv", "get", "", Some(1), None, None)
    Await.result(DynamicApi("a", call).callApi(call), 1.minute)
  }

  @Test
  def basicAuthIsSentAsUserAndPassword(): Unit = {
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/", (exchange: HttpExchange) => { exchange.sendResponseHeaders(200, -1); exchange.close() })
      .setAuthenticator(new BasicAuthenticator("api") {
        // The password holds a colon, so the check passes only if "ann:se:cret" is split at its
        // first colon.
        def checkCredentials(user: String, password: String): Boolean = user == "ann" && password == "se:cret"
      })
    server.start()
    val call = DagCommandApiCall(s"http://127.0.0.1:${server.getAddress.getPort}/a.csv", "get", "ann:se:cret", Some(1), None, None)
    try assertEquals(200, Await.result(DynamicApi("a", call).callApi(call), 1.minute))
    finally server.stop(0)
  }

  @Test(expected = classOf[DynamicApi#NoMoreRetriesException])
  def failedUploadFailsTheWrite(): Unit = {
    implicit val sparkSession: SparkSession = SparkSession.builder.master("local[*]").getOrCreate
    val closed = new ServerSocket(0)
    closed.close()
    val call = DagCommandApiCall(s"http://127.0.0.1:${closed.getLocalPort}/out.csv", "post", "", Some(1), None, None)
    // The refused upload must surface as an exception from writeDataframe itself.
    DynamicApi("t", call).writeDataframe(sparkSession.range(3).toDF)
  }
}
