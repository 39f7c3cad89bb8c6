/*
 * Exposes the catalog of one local Spark session, created or reused on first access, to list its
 * tables and a table's columns.
 */
package com.evvono.spark.core.jobs

import org.apache.spark.sql.catalog.{Catalog, Column, Table}
import org.apache.spark.sql.{Dataset, SparkSession}

object SparkCatalogHandler {
  private val sparkSession: SparkSession = SparkSession.builder
    .appName("spark-transformation")
    .master("local[*]")
    .getOrCreate
  private val catalog: Catalog = sparkSession.catalog
  def getTables: Dataset[Table] = catalog.listTables()
  def getTableColumns(table: Table): Dataset[Column] = catalog.listColumns(table.name)

}
