/*
 * Runs a Spark Streaming job that reads values from one Kafka topic, collects each micro-batch to
 * the driver and hands every record, with an elapsed-time value, to the Nokia or Ericsson SNMP
 * alarm service selected by alarmType. A failure on one record is logged and the loop moves on to
 * the next. The helpers read a search-style JSON response and take a distname field from its first
 * hit under "hits.hits".
 */
package br.com.albetor.horass1

import br.com.albetor.horass1.exception._
import br.com.albetor.horass1.service.KafkaService._
import br.com.albetor.horass1.service.{EricssonSnmpServiceImpl, NokiaSnmpServiceImpl}
import br.com.albetor.horass1.util.GlobalConstants.{ALARM_TYPE_ERICSSON, ALARM_TYPE_NOKIA}
import com.typesafe.config.ConfigFactory
import org.apache.log4j.LogManager
import org.apache.spark.SparkConf
import org.apache.spark.streaming.{Seconds, StreamingContext}
import org.json4s.JsonAST.JValue
import org.json4s._
import org.json4s.native.JsonMethods._

object Runner {

  val ericssonSvc = new EricssonSnmpServiceImpl()
  val nokiaSvc = new NokiaSnmpServiceImpl()

  def run(sparkConf: SparkConf, alarmType: String, target: String): Unit = {

    val log = LogManager.getLogger(HorasS1App.getClass)
    val conf = ConfigFactory.load()
    val streamingInterval = conf.getLong("spark.streaming.interval")
    // The batch interval is read from config in seconds.
    val streamCtx = new StreamingContext(sparkConf, Seconds(streamingInterval))
    val topics = List(conf.getString("kafka.topic"))
    val stream = getStream(streamCtx, topics)
    // Taken once before the stream starts, so every record's sysTime counts from job start.
    val initTime = System.currentTimeMillis()
    stream.map(element => element.value())
      .foreachRDD(rdd => {
        // collect pulls the whole batch to the driver, so records are processed one by one there,
        // using the two service instances held by this object.
        rdd.collect.foreach(record => {
          try {
            // Elapsed milliseconds divided by 10, i.e. hundredths of a second; 12,345 ms gives
            // 1234.
            val sysTime = ((System.currentTimeMillis() - initTime).toDouble / 10).toLong
            // Any other alarmType leaves the record unprocessed.
            if (alarmType == ALARM_TYPE_NOKIA) processNokiaAlarm(record, sysTime, target)
            else if (alarmType == ALARM_TYPE_ERICSSON) processEricssonAlarm(record, sysTime, target)
          } catch {
            case ede: EmptyDataException => log.error("[Record] " + record); log.error(ede.printStackTrace)
            case e: Exception => log.error("[Record] " + record); log.error(e.printStackTrace)
          }
        })
      })
    // All stream operations must be defined before start; awaitTermination blocks until the
    // context stops.
    streamCtx.start()
    streamCtx.awaitTermination()
  }

  def processNokiaAlarm(record: String, sysTime: Long, target: String) = nokiaSvc.processAlarm(record, sysTime, target)

  def processEricssonAlarm(record: String, sysTime: Long, target: String) = ericssonSvc.processAlarm(record, sysTime, target)

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// HELPER METHODS //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


  /**
    * An object instance with more than one '/' carries a site.
    */
  def hasSite(nbiObjectInstance: String): Boolean = {
    // "a/b" gives false, "a/b/c" gives true, and a string with no '/' gives false.
    if (nbiObjectInstance.count(_ == '/').equals(1)) false
    else if (nbiObjectInstance.count(_ == '/') > 1) true
    else false
  }

  def getNokiaTop2gDistname(response: String, hasSite: Boolean): JValue = {
    // parse or the cast throws if the response is not a JSON object.
    val json = (parse(response).asInstanceOf[JObject] \ "hits") \ "hits"
    if (hasSite) {
      // Null means no hits; a hit lacking the field yields JNothing instead.
      if (json.children.isEmpty) null
      else (json.children.head \ "_source") \ "site_distname"
    } else {
      if (json.children.isEmpty) null
      else (json.children.head \ "_source") \ "bsc_distname"
    }
  }

  def getNokiaTop3gDistname(response: String, hasSite: Boolean): JValue = {
    val json = (parse(response).asInstanceOf[JObject] \ "hits") \ "hits"
    if (hasSite) {
      if (json.children.isEmpty) null
      else (json.children.head \ "_source") \ "site_distname"
    } else {
      // Same lookup as the 2G helper, except that the no-site case reads rnc_distname.
      if (json.children.isEmpty) null
      else (json.children.head \ "_source") \ "rnc_distname"
    }
  }

  def getNokiaTop4gDistname(response: String): JValue = {
    val json = (parse(response).asInstanceOf[JObject] \ "hits") \ "hits"
    // 4G lookups always read site_distname, whatever the object instance.
    if (json.children.isEmpty) null
    else (json.children.head \ "_source") \ "site_distname"
  }

}
