/*
 * Builds a runnable Element from a DAG element description by matching on its type string. Only
 * "api" is recognised; it becomes a DynamicApi whose call settings come from the positional
 * options. Any other type raises InternalSparkFrameworkError.
 */
package com.evvono.spark.core.sparknode

import com.evvono.spark.core.exception.InternalSparkFrameworkError
import com.evvono.spark.dag.arguments.DAGArguments.{DagCommandApiCall, DagElement}

import java.io.File

abstract class Element(val id: String) extends ToDataframe

object Element {
  def parseElement(element: DagElement): Element = {
    element.elementType match {
      // Because require takes its message by name, fewer than five options throws
      // InternalSparkFrameworkError rather than IllegalArgumentException.
      case "api" =>
        // Options are positional: URL, call type, auth, retry count, payload; the retry count must
        // parse as an integer.
        require(element.elementOptions.length >= 5, throw new InternalSparkFrameworkError(s"Not enough elements in ${element.elementOptions} for dynamic Api", "Check the pipeline"))
        // Each parse creates a new temporary .csv file and passes its absolute path as the last
        // field, and a non-numeric fourth option throws NumberFormatException.
        DynamicApi(element.id,
          DagCommandApiCall(
            element.elementOptions(0),
            element.elementOptions(1),
            element.elementOptions(2),
            Some(Integer.parseInt(element.elementOptions(3))),
            Some(element.elementOptions(4)),
            Some(File.createTempFile("temp", ".csv").getAbsolutePath)
          ))
      // Matching is exact and case-sensitive, so "API" also lands here.
      case _ => throw new InternalSparkFrameworkError(s"Element type ${element.elementType} has no matches", "Add the new datatype")
    }
  }
}
