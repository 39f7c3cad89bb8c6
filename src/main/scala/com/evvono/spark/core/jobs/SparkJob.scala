package com.evvono.spark.core.jobs

import com.evvono.spark.Scheduler
import com.evvono.spark.core.sparknode.{Element, Transform}
import com.evvono.spark.dag.arguments.DAGArguments.DAGConfiguration
import org.apache.spark.sql.SparkSession

object SparkJob {

  def runJob(dag: DAGConfiguration): Unit = {
    // Runs locally on all available cores.
    implicit val sparkSession: SparkSession = SparkSession.builder
      .appName("spark-transformation")
      .master("local[*]")
      .getOrCreate

    // Both the session and the actor system are stopped when the job ends, so the program exits.
    try {
      // All elements are parsed first, so each transform receives the full list.
      val elements: List[Element] = dag.conf.listElements.map(Element.parseElement)

      dag.conf.listTransforms
        .map(transform => Transform.runTransform(elements, transform))
    } finally {
      sparkSession.stop()
      Scheduler.applicationGuardian.terminate()
    }
  }

}
