/*
 * Checks that Element.parseElement throws InternalSparkFrameworkError for an unknown elementType,
 * with an exact message. It must also throw for an api element given four options instead of five.
 */
package com.evvono.spark.core.sparknode

import com.evvono.spark.core.exception.InternalSparkFrameworkError
import com.evvono.spark.dag.arguments.DAGArguments.DagElement
import org.junit.Assert.{assertEquals, assertThrows}
import org.junit.Test

class ElementTest {

  @Test
  def unknownElementTypeIsRejected(): Unit = {
    val error = assertThrows(classOf[InternalSparkFrameworkError],
      () => Element.parseElement(DagElement("1", "files", "ftp", List())))
    // The message must match exactly, including the space before the comma.
    assertEquals("Issue: Element type ftp has no matches , Action: Add the new datatype", error.getMessage)
  }

  @Test(expected = classOf[InternalSparkFrameworkError])
  def apiElementNeedsFiveOptions(): Unit =
    Element.parseElement(DagElement("1", "source", "api", List("http://127.0.0.1/a.csv", "get", "", "1")))
}
