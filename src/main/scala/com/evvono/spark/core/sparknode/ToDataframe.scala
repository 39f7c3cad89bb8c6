/*
 * Contract for elements that load a Spark DataFrame and write one back out.
 */
package com.evvono.spark.core.sparknode

import org.apache.spark.sql.{DataFrame, SparkSession}

trait ToDataframe {
  def toDataframe(implicit sparkSession: SparkSession): DataFrame

  def writeDataframe(dataFrame: DataFrame)(implicit sparkSession: SparkSession): Unit

}
