package com.evvono.spark.core

import java.nio.file.{Files, Paths}

import com.evvono.spark.core.jobs.SparkJob
import com.evvono.spark.dag.arguments.DAGArguments
import spray.json.JsonParser

/**
  * The applications entry. Reads in the spark configuration, parses it against the model: [[com.evvono.spark.dag.arguments.DAGArguments.DAGConfiguration]]
  * and spins up the spark job
  */
object SparkTransformer extends App {

  /**
   * args(0) is a file name resolved under the ETL directory. With no argument this throws before
   * anything runs.
   */
  val json = new String(Files.readAllBytes(Paths.get(s"${ConfigLoader.Files.etlDirPath}/${args(0)}")))

  println(json)

  import spray.json._

  //Converting from JSON to the case class DAGConfiguration
  val jsonAst = JsonParser(json)

  /**
   * Throws if the JSON does not match the DAGConfiguration model, so no job starts.
   */
  val dagConfiguration = jsonAst.convertTo[DAGArguments.DAGConfiguration](DAGArguments.SparkConfigurationProtocol.conf)

  SparkJob.runJob(dagConfiguration)

}
