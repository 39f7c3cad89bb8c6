/*
 * End-to-end tests of SparkTransformer.main, which is given only a pipeline file name; the JSON is
 * first written into the configured ETL folder. The first test serves a CSV through the stub file
 * server and runs a distinct transform from an api source to an api target. It then checks the
 * uploaded file, that the Spark context was stopped, and waits for the scheduler's actor system to
 * end. The second test expects a DeserializationException when listTransforms is absent.
 */
package com.evvono.spark.core

import com.evvono.spark.Scheduler
import org.apache.spark.sql.SparkSession
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test
import spray.json.DeserializationException
import stubs.StubApi

import java.nio.file.{Files, Paths}
import scala.concurrent.Await
import scala.concurrent.duration._

class SparkTransformerTest {

  /**
   * createDirectories succeeds when the folder already exists, so both tests can write their
   * pipeline files into it.
   */
  private val etlDir = Files.createDirectories(Paths.get(ConfigLoader.Files.etlDirPath))

  @Test
  def pipelineSendsDistinctRowsToTarget(): Unit = {
    val apiDir = Files.createTempDirectory("api")
    Files.copy(Paths.get("stubs/data/input.csv"), apiDir.resolve("input.csv"))
    // Port 0 lets the OS pick a free port, which is read back to build the URL.
    val server = StubApi.start(0, apiDir.toString)
    val url = s"http://127.0.0.1:${server.getAddress.getPort}"
    // Each api element has five options, the count Element.parseElement requires. The source GETs
    // input.csv and the target POSTs output.csv into the same served folder, where the test reads
    // it.
    Files.write(etlDir.resolve("pipeline.json"), s"""{"conf": {"listElements": [
      {"id": "s", "name": "in", "elementType": "api", "elementOptions": ["$url/input.csv", "get", "", "1", ""]},
      {"id": "t", "name": "out", "elementType": "api", "elementOptions": ["$url/output.csv", "post", "", "1", ""]}],
      "listTransforms": [{"sourceId": "s", "targetId": "t", "transformName": "distinct", "transformOptions": []}]}}""".getBytes)
    val output = apiDir.resolve("output.csv")
    // The session is created before main so the test holds a handle to check later that the run
    // stopped its context.
    val session = SparkSession.builder.master("local[*]").getOrCreate
    try {
      SparkTransformer.main(Array("pipeline.json"))
      // Lines are sorted because distinct keeps no row order. The header name,city comes back as
      // an ordinary line and sorts last.
      assertEquals(List("ann,paris", "bob,rome", "cid,oslo", "name,city"), new String(Files.readAllBytes(output)).split("\n").toList.sorted)
      assertTrue(session.sparkContext.isStopped)
      Await.ready(Scheduler.applicationGuardian.whenTerminated, 1.minute)
    } finally server.stop(0)
  }

  @Test(expected = classOf[DeserializationException])
  def pipelineMissingAKeyIsRejected(): Unit = {
    // Only listElements is present, so reading the pipeline must fail.
    Files.write(etlDir.resolve("missing.json"), """{"conf": {"listElements": []}}""".getBytes)
    SparkTransformer.main(Array("missing.json"))
  }
}
