/*
 * Builds Kafka consumer settings from Typesafe config once, when the object is first used, and
 * opens Spark Streaming direct streams with them. Params takes one of two maps, chosen by
 * conf.kafka.security, and getStream subscribes the given topics with that map while spreading
 * partitions evenly over executors. Both maps turn auto commit off, so the consumer itself commits
 * no offsets.
 */
package br.com.albetor.horass1.service

import com.typesafe.config.ConfigFactory

import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.common.serialization.StringDeserializer
import org.apache.spark.streaming.kafka010.ConsumerStrategies.Subscribe
import org.apache.spark.streaming.kafka010.LocationStrategies.PreferConsistent
import org.apache.spark.streaming.kafka010.KafkaUtils
import org.apache.spark.streaming.dstream.InputDStream
import org.apache.spark.streaming.StreamingContext

object KafkaService {
  val Conf = ConfigFactory.load()

  val Params =
    // Only the exact string "false" picks the plain map; "False", "no" or any other value selects
    // the map that adds the Kerberos service name and security protocol.
    if ("false".equals(Conf.getString("conf.kafka.security"))) {
      Map[String, Object](
        "bootstrap.servers" -> Conf.getString("conf.kafka.brokers"),
        "zookeeper.connect" -> Conf.getString("conf.zookeeper.quorum"),
        "key.deserializer" -> classOf[StringDeserializer],
        "value.deserializer" -> classOf[StringDeserializer],
        "group.id" -> Conf.getString("conf.kafka.group"),
        "auto.offset.reset" -> Conf.getString("conf.kafka.offset"),
        "enable.auto.commit" -> (false: java.lang.Boolean))
    } else {
      Map[String, Object](
        "bootstrap.servers" -> Conf.getString("conf.kafka.brokers"),
        "zookeeper.connect" -> Conf.getString("conf.zookeeper.quorum"),
        "key.deserializer" -> classOf[StringDeserializer],
        "value.deserializer" -> classOf[StringDeserializer],
        "group.id" -> Conf.getString("conf.kafka.group"),
        "auto.offset.reset" -> Conf.getString("conf.kafka.offset"),
        "enable.auto.commit" -> (false: java.lang.Boolean),
        "sasl.kerberos.service.name" -> Conf.getString("conf.kafka.kerberos_service"),
        "security.protocol" -> Conf.getString("conf.kafka.security_protocol"))
    }

  /**
   * Every stream shares the one Params map, so all subscribed topics are read under the same group
   * id and offset reset policy.
   */
  def getStream(streamCtx: StreamingContext, topics: List[String]): InputDStream[ConsumerRecord[String, String]] =
    KafkaUtils.createDirectStream[String, String](streamCtx, PreferConsistent,
      Subscribe[String, String](topics, Params))
}
