/*
 * Checks that SparkCatalogHandler lists a temporary view of the shared local session and reports
 * its columns in order, with Spark's simple type names.
 */
package com.evvono.spark.core.jobs

import org.apache.spark.sql.SparkSession
import org.junit.Assert.assertEquals
import org.junit.Test

class SparkCatalogHandlerTest {

  @Test
  def listsTemporaryViewAndItsColumns(): Unit = {
    val sparkSession = SparkSession.builder.master("local[*]").getOrCreate
    import sparkSession.implicits._
    // createOrReplaceTempView avoids a clash if the view already exists in the reused session.
    Seq(("ann", 31)).toDF("name", "age").createOrReplaceTempView("people")
    val table = SparkCatalogHandler.getTables.collect.find(_.name == "people").get
    val columns = SparkCatalogHandler.getTableColumns(table).collect.map(c => c.name -> c.dataType).toList
    assertEquals(List("name" -> "string", "age" -> "int"), columns)
  }
}
