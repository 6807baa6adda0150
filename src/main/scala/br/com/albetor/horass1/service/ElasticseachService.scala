package br.com.albetor.horass1.service

import com.typesafe.config.ConfigFactory
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.joda.time.DateTime
import org.json4s.jackson.JsonMethods._
import org.json4s.{DefaultFormats, Formats}
import br.com.albetor.horass1.model._
import br.com.albetor.horass1.util.GlobalConstants
import org.json4s.JsonDSL._

/**
  * Class representation of the Elasticseach Service. Via its methods, the documents are persisted.
  */
object ElasticseachService {
  /**
   * Config is read once when the object is first used; a missing elasticsearch.ip or port key
   * makes getString throw there.
   */
  val Conf = ConfigFactory.load
  val ElasticIP = Conf.getString("elasticsearch.ip")
  val ElasticPort = Conf.getString("elasticsearch.port")
  implicit val Fmt: Formats = DefaultFormats + new NokiaTop4gSerializer()

  /**
    * Persist the Ericsson's alarms that does not have a clearance.
    * @param alarm the alarms to be persisted.
    * @return the http response.
    */
  def sendToEricssonErrorIndex(alarm: EricssonAlarm) = {

    // The timestamp is the local time when the document is built, rendered by Joda in ISO-8601
    // form with offset.
    val json = produceEricssonErrorJson(alarm.alarmId, alarm.managedObject, alarm.perceivedSeverity, s"${DateTime.now()}")
    // Posting to the index without an id lets Elasticsearch assign one, so sending the same alarm
    // twice stores two documents.
    val url = s"http://$ElasticIP:$ElasticPort/${GlobalConstants.ERROR_INDEX_ERICSSON}/doc"

    val post = new HttpPost(url)
    post.addHeader("Content-type", "application/json")
    post.addHeader("Accept", "application/json")
    // The body is the JSON rendered on a single line.
    post.setEntity(new StringEntity(compact(render(json))))

    val httpClient = new DefaultHttpClient()
    // Errors from the server arrive as a response, not an exception; only connection failures
    // throw. The connection is closed before returning, so the response body can no longer be read.
    val response = httpClient.execute(post)
    httpClient.getConnectionManager.shutdown()

    response
  }

  /**
    * Persist the Nokia's alarms that does not have a clearance.
    * @param alarm the alarms to be persisted.
    * @return the http response.
    */
  def sendToNokiaErrorIndex(alarm: NokiaAlarm) = {

    // Absent Nokia fields become GlobalConstants.EMPTY_VALUE, so the document always carries all
    // four keys.
    val json = produceNokiaErrorJson(alarm.nbiAlarmId.getOrElse(GlobalConstants.EMPTY_VALUE), alarm.nbiObjectInstance.getOrElse(GlobalConstants.EMPTY_VALUE), alarm.nbiPerceivedSeverity.getOrElse(GlobalConstants.EMPTY_VALUE), s"${DateTime.now()}")
    val url = s"http://$ElasticIP:$ElasticPort/${GlobalConstants.ERROR_INDEX_NOKIA}/doc"

    val post = new HttpPost(url)
    post.addHeader("Content-type", "application/json")
    post.addHeader("Accept", "application/json")
    post.setEntity(new StringEntity(compact(render(json))))

    val httpClient = new DefaultHttpClient()
    val response = httpClient.execute(post)
    httpClient.getConnectionManager.shutdown()

    response
  }

  /**
    * Produce an json by an imput to be consumed by a document api of elastic.
    * @return the json object
    */
  def produceEricssonErrorJson(alarmId: String, managedObject: String, perceivedSeverity: String, timestamp: String) = {

    (("alarmId" -> alarmId) ~
      ("managedObject" -> managedObject) ~
      ("perceivedSeverity" -> perceivedSeverity) ~
      ("timestamp" -> timestamp))

  }

  /**
    * Produce an json by an imput to be consumed by a document api of elastic.
    * @return the json object
    */
  def produceNokiaErrorJson(nbiAlarmId: String, nbiObjectInstance: String, nbiPerceivedSeverity: String, timestamp: String) = {

    (("nbiAlarmId" -> nbiAlarmId) ~
      ("nbiObjectInstance" -> nbiObjectInstance) ~
      ("nbiPerceivedSeverity" -> nbiPerceivedSeverity) ~
      ("timestamp" -> timestamp))

  }

  // Builds a match query as nested tuples
  def getReq(key: String, value: String) = {

    ("query" ->
      ("match" ->
        (key ->
          value
          )
        )
      )

  }

  // Posts a request without body to the ericsson errors index
  def getNokia4gTopology(): Unit = {

    val url = s"http://$ElasticIP:$ElasticPort/ericsson_errors/doc"

    val post = new HttpPost(url)
    post.addHeader("Content-type", "application/json")
    post.addHeader("Accept", "application/json")

    val httpClient = new DefaultHttpClient()
    httpClient.execute(post)
    httpClient.getConnectionManager.shutdown()

  }

}
