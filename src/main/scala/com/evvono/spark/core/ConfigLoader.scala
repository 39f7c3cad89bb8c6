/*
 * Reads the ETL files directory path once from the config section of application.conf.
 */
package com.evvono.spark.core

import com.typesafe.config.ConfigFactory

/**
  * Super basic config loader
  */
object ConfigLoader {

  private val applicationConfig = ConfigFactory.load("application.conf").getConfig("config")

  object Files {
    val etlDirPath = applicationConfig.getString("APP_PATH_ETL_FILES")
  }

}
