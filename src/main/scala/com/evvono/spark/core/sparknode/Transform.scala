/*
 * Moves one DAG step's data: runTransform finds the source and target elements by id, reads the
 * source into a DataFrame, removes duplicate rows through doTransform, and writes the result
 * through the target.
 */
package com.evvono.spark.core.sparknode

import com.evvono.spark.dag.arguments.DAGArguments.DagTransformation
import org.apache.spark.sql.{DataFrame, SparkSession}

trait Transform

object Transform {

  val memorySize: Double = 90000f

  def runTransform(listElements: List[Element], transform: DagTransformation)(implicit sparkSession: SparkSession): Unit = {

    val source = listElements.find(p => p.id == transform.sourceId)
    val target = listElements.find(p => p.id == transform.targetId)

    // Throws if no element matches sourceId; the target lookup below fails the same way.
    val dataframe = source.get.toDataframe

    target.get.writeDataframe(doTransform(dataframe))

  }

  def doTransform(dataframe: DataFrame): DataFrame = {

    dataframe.show()
    val columns = dataframe.columns.map(f => new org.apache.spark.sql.Column(f))

    dataframe.show()
    // Rows count as duplicates only when every column matches, and the select keeps all columns in
    // their original order.
    dataframe.distinct().select(columns:_*)
  }
}
