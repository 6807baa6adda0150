package br.com.albetor.horass1

import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}

import br.com.albetor.horass1.stubs.ElasticsearchStub
import com.typesafe.config.ConfigFactory
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.native.JsonMethods._
import org.snmp4j.{CommandResponder, CommandResponderEvent, PDU, Snmp}
import org.snmp4j.smi.{OID, UdpAddress}
import org.snmp4j.transport.DefaultUdpTransportMapping

/** Catches the SNMP traps sent to one address. */
class TrapCatcher(ip: String, port: String) extends CommandResponder {
  private val traps = new LinkedBlockingQueue[PDU]()
  /**
   * Binds a UDP socket at ip/port, the address text UdpAddress parses.
   */
  private val snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(s"$ip/$port")))
  snmp.addCommandResponder(this)
  snmp.listen()

  /**
   * Runs on the SNMP listener thread and only enqueues the PDU, so tests read traps with a
   * blocking poll from their own thread.
   */
  override def processPdu(event: CommandResponderEvent): Unit = traps.add(event.getPDU)

  /**
   * Waits up to millis (5 s by default) for the next trap. poll gives null on timeout, which
   * Option turns into None, so asserting None proves nothing was sent.
   */
  def next(millis: Long = 5000): Option[PDU] = Option(traps.poll(millis, TimeUnit.MILLISECONDS))

  def clear(): Unit = traps.clear()
}

/** The Elasticsearch stand-in with the topology loaded and the trap catchers, on the configured addresses. */
object TestServices {
  private val conf = ConfigFactory.load()
  val ResourceId = ".1.3.6.1.4.1.20006.1.1.1.2"
  val Resource = ".1.3.6.1.4.1.20006.1.3.1.10"

  private lazy val started = {
    ElasticsearchStub.start(conf.getString("conf.elasticsearch.ip"), conf.getInt("conf.elasticsearch.port"))
    Seq(
      "nokiatoplog_2g" -> """{"bsc_distname":"PLMN-PLMN/BSC-101","site_distname":"PLMN-PLMN/BSC-101/BCF-7","bsc_name":"BSCSP01","site_name":"SPCAP"}""",
      "nokiatoplog_2g" -> """{"site_distname":"PLMN-PLMN/BSC-102/BCF-8 B","bsc_name":"BSCSP02","site_name":"SPB"}""",
      "nokiatoplog_3g" -> """{"rnc_distname":"PLMN-PLMN/RNC-20","site_distname":"PLMN-PLMN/RNC-20/WBTS-55","rnc_name":"RNCRJ02","site_name":"RJCOP"}""",
      "nokiatoplog_4g" -> """{"site_distname":"PLMN-PLMN/MRBTS-300/LNBTS-300","site_name":"MGBHZ01"}""",
      "nokiatoplog_4g" -> """{"site_distname":"PLMN-PLMN/MRBTS-400","site_name":"CAM01"}"""
    ).foreach { case (index, doc) => ElasticsearchStub.store(index, parse(doc).asInstanceOf[JObject]) }
    // Reads conf.snmp.<target>.ip and .port, so each catcher listens on the address configured for
    // that target name.
    def catcher(target: String) = new TrapCatcher(conf.getString(s"conf.snmp.$target.ip"), conf.getString(s"conf.snmp.$target.port"))
    (catcher("temip"), catcher("logstash"))
  }

  def temip: TrapCatcher = started._1

  def logstash: TrapCatcher = started._2

  /**
   * The first call to temip starts everything. Clearing both queues keeps a test from seeing traps
   * left by earlier ones.
   */
  def start(): Unit = { temip.clear(); logstash.clear() }

  def value(trap: PDU, oid: String): String = trap.getVariable(new OID(oid)).toString

  def errors(index: String, field: String, value: String): List[JObject] = ElasticsearchStub.search(index, Some(field -> value))

  /**
   * Nokia alarms always carry severity 1 and the same additional text; only the id, instance and
   * optional information vary.
   */
  def nokiaAlarm(id: String, instance: String, optionalInformation: String): String =
    compact(render(("nbiAlarmId" -> id) ~ ("nbiObjectInstance" -> instance) ~
      ("nbiOptionalInformation" -> optionalInformation) ~ ("nbiPerceivedSeverity" -> "1") ~ ("nbiAdditionalText" -> "link down")))

  /**
   * Every field defaults to empty except severity 1 and number 7001. AlarmId is always id- plus
   * the number, so number E-2 gives id-E-2.
   */
  def ericssonAlarm(sourceType: String, fdn: String = "", eventAgentId: String = "", objectOfReference: String = "",
                    objectClass: String = "", severity: String = "1", number: String = "7001"): String =
    compact(render(("sourceType" -> sourceType) ~ ("Fdn" -> fdn) ~ ("eventAgentId" -> eventAgentId) ~
      ("ObjectOfReference" -> objectOfReference) ~ ("ObjectClassOfReference" -> objectClass) ~
      ("PerceivedSeverity" -> severity) ~ ("AlarmNumber" -> number) ~ ("AlarmId" -> s"id-$number") ~ ("ProbableCauseText" -> "link down")))
}
