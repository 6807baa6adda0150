/*
 * Posts Nokia or Ericsson alarms as JSON documents to an Elasticsearch index, and looks up an
 * index by one field value to turn the first hit's `_source` into a string map. Host and port are
 * read from config once, when the object is first used. `getElastic` returns the raw response
 * text, which `getElasticData` (through `getSource`) then parses. Every request opens a new HTTP
 * client and shuts its connection manager down after the reply has been read.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.model.{EricssonAlarm, NokiaAlarm}
import com.typesafe.config.ConfigFactory
import org.apache.http.HttpEntity
import org.apache.http.client.methods.{HttpGet, HttpPost}
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.log4j.LogManager
import org.joda.time.DateTime
import org.json4s.JValue
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

import java.net.URLEncoder

import scala.io.Source

object ElasticsearchService {

  val Log = LogManager.getLogger(getClass)
  val Conf = ConfigFactory.load()
  val ElasticIP = Conf.getString("conf.elasticsearch.ip")
  val ElasticPort = Conf.getString("conf.elasticsearch.port")

  /**
   * An alarm that is neither a `NokiaAlarm` nor an `EricssonAlarm` throws `MatchError` before any
   * request is made. Posting to `/{index}/doc` leaves the document id for Elasticsearch to assign.
   */
  def sendToErrorIndex(alarm: Any, index: String) = {
    val json = alarm match {
      case x: NokiaAlarm => toNokiaError(x)
      case x: EricssonAlarm => toEricssonError(x)
    }

    val url = s"http://${ElasticIP}:${ElasticPort}/${index}/doc"

    val post = new HttpPost(url)
    post.addHeader("Content-type", "application/json")
    post.addHeader("Accept", "application/json")
    post.setEntity(toHttpEntity(json))

    Log.info(s"${post} => ${toJson(post.getEntity)}")
    val httpClient = new DefaultHttpClient
    val response = httpClient.execute(post)
    Log.info(s"${response.getStatusLine} => [${toJson(response.getEntity)}]")
    httpClient.getConnectionManager.shutdown()
  }

  /**
   * The timestamp is when this conversion runs, not when the alarm was raised; `~` merges the
   * pairs into one JSON object.
   */
  def toEricssonError(alarm: EricssonAlarm) = {
    (("alarmId" -> alarm.alarmId) ~
      ("managedObject" -> alarm.managedObject) ~
      ("perceivedSeverity" -> alarm.perceivedSeverity) ~
      ("timestamp" -> s"${DateTime.now}"))
  }

  def toNokiaError(alarm: NokiaAlarm) = {
    (("nbiAlarmId" -> alarm.nbiAlarmId) ~
      ("nbiObjectInstance" -> alarm.nbiObjectInstance) ~
      ("nbiPerceivedSeverity" -> alarm.nbiPerceivedSeverity) ~
      ("timestamp" -> s"${DateTime.now}"))
  }

  def toHttpEntity(json: JValue) = {
    new StringEntity(compact(render(json)))
  }

  def toJson(entity: HttpEntity) = {
    // `mkString` joins the lines with no separator, which drops newlines but keeps JSON valid.
    Source.fromInputStream(entity.getContent).getLines().mkString
  }

  def getSource(response: String): Map[String,String] = {

    // Typesafe Config parses JSON, and `entrySet` below yields leaf paths only, so `{"a":{"b":1}}`
    // becomes key `"a.b"` with value `"1"`.
    val jsonObject = ConfigFactory.parseString(response)

    if(jsonObject.hasPath("hits.hits")){

      import scala.collection.JavaConverters._
      val jsonHitsList = jsonObject.getConfig("hits").getConfigList("hits").asScala

      if(!jsonHitsList.isEmpty){

        // Only the first hit is used; any further matches are ignored.
        val jsonHits = jsonHitsList.head

        if(jsonHits.hasPath("_source")){

          val jsonSource = jsonHits.getConfig("_source")

          jsonSource.entrySet().asScala.map {
            e =>
              e.getKey -> e.getValue.unwrapped().toString
          }.toMap
        }
        else Map.empty[String, String]
      }
      else Map.empty[String, String]
    }
    else Map.empty[String, String]
  }

  def getElastic(index: String, nbiObjKey: String, nbiObjValue: String): String ={

    Log.info(s"[getElastic] index: ${index}")
    Log.info(s"[getElastic] nbiObjKey: ${nbiObjKey}")
    Log.info(s"[getElastic] nbiObjValue: ${nbiObjValue}")

    // %22 is an encoded double quote, which turns the value into a phrase query. The value is
    // URL-encoded; the key is not.
    val url =  s"http://${ElasticIP}:${ElasticPort}/${index}/logs/_search?q=${nbiObjKey}:%22${URLEncoder.encode(nbiObjValue, "UTF-8")}%22"

    Log.info(s"[getElastic] url: ${url}")

    val request = new HttpGet(url)
    val httpClient = new DefaultHttpClient()
    val httpResponse = httpClient.execute(request)
    val entity = httpResponse.getEntity()

    val response = toJson(entity)
    httpClient.getConnectionManager.shutdown()

    Log.info(s"[getElastic] response:${response}")

    response
  }

  def getElasticData(elasticResponse: String, elasticKeys: List[String]): Map[String,String]={

    var elasticMap = Map[String,String]()

    val source = getSource(elasticResponse)

    if(!source.isEmpty)
      // `source(x)` throws `NoSuchElementException` when a requested key is absent from a
      // non-empty source; an empty source yields an empty map.
      elasticKeys.foreach(x => elasticMap += (x -> source(x)))

    elasticMap
  }

}
