/*
 * Case classes describe a DAG of named elements joined by named transformations, each carrying
 * string options. The nested object gives spray-json formats for the element, transformation and
 * configuration classes, whose field names become the JSON keys.
 */
package com.evvono.spark.dag.arguments

object DAGArguments extends App {

    case class DagElement(
                             id: String,
                             name: String,
                             elementType: String,
                             elementOptions: List[String])

    /**
     * Source and target are plain strings, and nothing here checks that they match a DagElement
     * id.
     */
    case class DagTransformation(
                                    sourceId: String,
                                    targetId: String,
                                    transformName: String,
                                    transformOptions: List[String])

    case class SparkConfiguration(
                                     listElements: List[DagElement],
                                     listTransforms: List[DagTransformation])

    case class DAGConfiguration(
                                   conf: SparkConfiguration
                               )

    case class DagCommandApiCall(baseUrl:String,
                                 callType:String,
                                 basicAuth:String,
                                 retryAttempts:Option[Int],
                                 dataPackage:Option[String],
                                 outputFilePath:Option[String]
                                )

    object SparkConfigurationProtocol extends spray.json.DefaultJsonProtocol {
        implicit val jsonElement = jsonFormat4(DagElement)
        implicit val jsonTransformation = jsonFormat4(DagTransformation)
        /**
         * This must follow the two formats above, since jsonFormat2 needs implicit formats for
         * both list types, and a later implicit val would still be null here.
         */
        implicit val jsonSparkConfiguration = jsonFormat2(SparkConfiguration)
        /**
         * The JSON object has one key, conf, which holds the SparkConfiguration.
         */
        implicit val conf = jsonFormat1(DAGConfiguration)
    }

}
