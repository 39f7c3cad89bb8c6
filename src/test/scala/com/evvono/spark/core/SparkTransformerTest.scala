package com.evvono.spark.core

import org.junit.Assert.assertEquals
import org.junit.Test
import spray.json.DeserializationException
import stubs.StubApi

import java.nio.file.{Files, Paths}

class SparkTransformerTest {

  private val etlDir = Files.createDirectories(Paths.get(ConfigLoader.Files.etlDirPath))

  @Test
  def pipelineSendsDistinctRowsToTarget(): Unit = {
    val apiDir = Files.createTempDirectory("api")
    Files.write(apiDir.resolve("input.csv"), "name,city\nann,paris\nbob,rome\nann,paris\ncid,oslo\nbob,rome\n".getBytes)
    val server = StubApi.start(0, apiDir.toString)
    val url = s"http://127.0.0.1:${server.getAddress.getPort}"
    Files.write(etlDir.resolve("pipeline.json"), s"""{"conf": {"listElements": [
      {"id": "s", "name": "in", "elementType": "api", "elementOptions": ["$url/input.csv", "get", "", "1", ""]},
      {"id": "t", "name": "out", "elementType": "api", "elementOptions": ["$url/output.csv", "post", "", "1", ""]}],
      "listTransforms": [{"sourceId": "s", "targetId": "t", "transformName": "distinct", "transformOptions": []}]}}""".getBytes)
    val output = apiDir.resolve("output.csv")
    def received = if (Files.exists(output)) new String(Files.readAllBytes(output)).split("\n").toList.sorted else Nil
    val expected = List("ann,paris", "bob,rome", "cid,oslo", "name,city")
    try {
      SparkTransformer.main(Array("pipeline.json"))
      val deadline = System.currentTimeMillis + 60000
      while (received != expected && System.currentTimeMillis < deadline) Thread.sleep(200)
      assertEquals(expected, received)
    } finally server.stop(0)
  }

  @Test(expected = classOf[DeserializationException])
  def pipelineMissingAKeyIsRejected(): Unit = {
    Files.write(etlDir.resolve("missing.json"), """{"conf": {"listElements": []}}""".getBytes)
    SparkTransformer.main(Array("missing.json"))
  }
}
