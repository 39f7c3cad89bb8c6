/*
 * Exposes an HTTP endpoint as a DAG element that Spark reads from and writes to. callApi builds a
 * GET or POST request with optional basic credentials, and runCall sends it on the application
 * actor system, retrying failed calls. toDataframe waits for a call that saves the response body
 * to a file, then loads that file as CSV. writeDataframe writes the frame to a single temporary
 * CSV part file and sends its text in a new call.
 */
package com.evvono.spark.core.sparknode

import akka.actor.typed.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.client.RequestBuilding._
import akka.http.scaladsl.model._
import com.evvono.spark.Scheduler
import com.evvono.spark.core.exception.InternalSparkFrameworkError
import com.evvono.spark.dag.arguments.DAGArguments.DagCommandApiCall
import com.typesafe.scalalogging.LazyLogging
import org.apache.spark.sql.{DataFrame, SparkSession}

import java.io.File
import scala.concurrent.{Await, ExecutionContextExecutor, Future}
import scala.util.{Failure, Success}

case object Completed  {}

object DynamicApi {
  def apply(id: String, apiCall: DagCommandApiCall) = new DynamicApi(id, apiCall)
}

class DynamicApi(id: String, apiCall: DagCommandApiCall) extends Element(id) with ToDataframe with LazyLogging {

  import scala.concurrent.duration._
  implicit val ec : ExecutionContextExecutor = Scheduler.applicationGuardian.executionContext
  implicit val actorSystem : ActorSystem[Any] = Scheduler.applicationGuardian

  case class DummyJsonPackage(firstName: String, lastName: String)
  class NoMoreRetriesException extends InternalSparkFrameworkError("Api calls have expended all retries", s"Aborting job")
  def callApi(apiCall: DagCommandApiCall): Future[Int] = {
    // The call type is trimmed and matched case-insensitively; any value other than get or post
    // raises a MatchError.
    val request = apiCall.callType.toLowerCase.trim match {
      case "get" => Get(apiCall.baseUrl)
      case "post" => Post(apiCall.baseUrl, apiCall.dataPackage)
    }
    // Basic auth is given as "user:password"; an empty value sends no credentials.
    val httpRequest = apiCall.basicAuth.split(":", 2) match {
      case Array(user, password) => request.addCredentials(headers.BasicHttpCredentials(user, password))
      case _ => request
    }
    runCall(httpRequest, apiCall, apiCall.retryAttempts.getOrElse(1))
  }

  // On failure the request is issued again with one attempt less
  private def runCall(httpRequest: HttpRequest, apiCall: DagCommandApiCall, apiCallAttempts: Int): Future[Int] = {
    import akka.stream.Materializer
    import akka.stream.scaladsl.FileIO

    import java.nio.file.Paths
    // The count starts at retryAttempts, or 1 when it is None. With Some(3), requests go out at 3,
    // 2 and 1, and a third failure reaches 0 and throws; recoverWith turns that throw into a
    // failed Future. With Some(0), the exception is thrown straight out of callApi.
    apiCallAttempts match {
      case 0 => throw new NoMoreRetriesException
      case _ =>
        // Any response status completes this Future, so only transport or file-write failures
        // trigger a retry.
        val responseFuture: Future[HttpResponse] = Http().singleRequest(httpRequest)
        responseFuture
          .onComplete{
            case Success(_) => logger.info(s"Call to ${apiCall.baseUrl} succeeded")
            case Failure(exception) =>
              exception.printStackTrace()

          }
        (apiCall.outputFilePath match {
          case Some(_) =>
            responseFuture
              .flatMap(
                response => {
                  // The status is returned only after the body has been fully written to
                  // outputFilePath.
                  response.entity.dataBytes.runWith(FileIO.toPath(Paths.get(apiCall.outputFilePath.get)))(Materializer.matFromSystem)
                    .map(_ => response.status.intValue())
                }
              )
          case None =>
            responseFuture
              .map(
                response => response.status.intValue()
              )
        }).recoverWith { case _ => runCall(httpRequest, apiCall, apiCallAttempts - 1) }

    }
  }
  override def toDataframe(implicit sparkSession: SparkSession): DataFrame = {
    // Waits up to 15 minutes, including retries; the status is discarded, and outputFilePath must
    // be set.
    Await.result(callApi(apiCall), 15.minute)
    sparkSession.read.csv(apiCall.outputFilePath.get)
  }
  override def writeDataframe(dataFrame: DataFrame)(implicit sparkSession: SparkSession): Unit = {
    // Reserve a unique temp path, then free it so Spark can create the output directory there
    val outputDir = File.createTempFile("tempWrite", "stage").getAbsolutePath
    java.nio.file.Files.delete(java.nio.file.Paths.get(outputDir))
    dataFrame
      .repartition(1)
      .write
      .csv(outputDir)

    // repartition(1) leaves a single part file to pick.
    val outputFile = new File(outputDir).listFiles.filter(_.getName.startsWith("part-")).map(_.getAbsolutePath).toList.head

    // The CSV text becomes the body and no output path is set, so the response is not saved; with
    // a get call type the body is not sent.
    val outputPost = DagCommandApiCall(
      apiCall.baseUrl,
      apiCall.callType,
      apiCall.basicAuth,
      apiCall.retryAttempts,
      Some(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(outputFile)))),
      None
    )
    Await.result(callApi(outputPost), 15.minute)
  }
}
