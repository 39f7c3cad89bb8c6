/*
 * Defines runtime exceptions carrying a problem, an action and a message for the user, with
 * subclasses for failed API calls and internal framework errors.
 */
package com.evvono.spark.core.exception

/**
 * The exception message is built as "Issue: p , Action: a"; messageToUser does not appear in it.
 */
class UserMessageException(problem: String, action: String, messageToUser: String) extends RuntimeException(s"Issue: $problem , Action: $action")

/*Possible Custom Exceptions*/

case class ApiCallException(uri: String) extends UserMessageException(
  s"Api call to $uri failed", "Check that the api is up and listening, and that you have access",
  s"Api call to $uri failed. Check that you have access to the API and are able to pull this resource")

/*Generalised Exceptions*/

case class InternalSparkFrameworkError(problem: String, action: String) extends UserMessageException(
  problem,
  action,
  "An internal issue within the spark job framework. Please forward this as a support ticket")
