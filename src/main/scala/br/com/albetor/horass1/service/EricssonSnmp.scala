/*
 * Turns JSON alarm records into maps of SNMP OID to value for Ericsson RNC, NodeB and eNodeB
 * alarms. toAlarm parses a record with the json4s formats in Fmt, and toSnmp then picks a builder
 * from the alarm's source type and object class. Each builder derives a resource string from the
 * alarm's fdn or eventAgentId, and fills the same seven OIDs. Both severity helpers map the raw
 * severity codes.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.model.{EricssonAlarmSerializer, EricssonAlarm}
import br.com.albetor.horass1.service.SnmpServices._
import br.com.albetor.horass1.util.GlobalConstants._
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization._

class EricssonSnmp extends SnmpService[EricssonAlarm] {
  /**
   * Implicit formats that read in toAlarm needs, with the custom EricssonAlarmSerializer added to
   * the json4s defaults.
   */
  implicit val Fmt = DefaultFormats + new EricssonAlarmSerializer

  // OID -> default value; "%" marks values filled in from the alarm
  val template = List(
    ".1.3.6.1.4.1.20006.1.4.1.1" -> "%",
    ".1.3.6.1.4.1.20006.1.4.1.2" -> "%",
    ".1.3.6.1.4.1.20006.1.4.1.3" -> "3",
    ".1.3.6.1.4.1.20006.1.4.1.4" -> "4",
    ".1.3.6.1.4.1.20006.1.1.1.2" -> "%",
    ".1.3.6.1.4.1.20006.1.1.1.4" -> "6",
    ".1.3.6.1.4.1.20006.1.3.1.6" -> "7",
    ".1.3.6.1.4.1.20006.1.3.1.7" -> "%",
    ".1.3.6.1.4.1.20006.1.3.1.8" -> "0",
    ".1.3.6.1.4.1.20006.1.3.1.9" -> "0",
    ".1.3.6.1.4.1.20006.1.3.1.10" -> "%",
    ".1.3.6.1.4.1.20006.1.3.1.11" -> "0",
    ".1.3.6.1.4.1.20006.1.3.1.12" -> "%",
    ".1.3.6.1.4.1.20006.1.3.1.17" -> "%",
    ".1.3.6.1.4.1.20006.1.3.1.18" -> "BUFF")

  override def toAlarm(record: String): EricssonAlarm = {
    read[EricssonAlarm](record)
  }
  override def toSnmp(alarm: EricssonAlarm): Map[String, String] = {

    // Branch order matters: an RNC alarm whose object class is UtranCell falls through to the
    // NodeB builder, as RBS alarms do. An ERBS alarm goes to the eNodeB builder, and any other
    // source type gives null.
    if (alarm.sourceType == SOURCE_TYPE_RNC && alarm.objectClassOfReference != OBJECT_CLASS_OF_REFERENCE_ULTRANCELL)
      getEricsson3gRNC(alarm)
    else if (alarm.sourceType == SOURCE_TYPE_RBS)
      getEricsson3gNODEB(alarm)
    else if (alarm.sourceType == SOURCE_TYPE_RNC && alarm.objectClassOfReference == OBJECT_CLASS_OF_REFERENCE_ULTRANCELL)
      getEricsson3gNODEB(alarm)
    else if (alarm.sourceType == SOURCE_TYPE_ERBS)
      getEricsson4gENODEB(alarm)
    else
      null

  }

  def getEricsson3gRNC(alarm: EricssonAlarm): Map[String, String] = {
    // The text between the first and second "=" is taken, and its characters 3–4 give uf. For
    // example, fdn "NetworkElement=RNCSP01" gives uf "SP" and recurso "RNC.ERI.SP.RNCSP01". A
    // shorter or "="-less fdn throws.
    val uf = alarm.fdn.split("=")(1).substring(3, 5)
    val rnc = alarm.fdn.split("=")(1)
    val recurso = "RNC.ERI." + uf + "." + rnc

    Map(".1.3.6.1.4.1.20006.1.4.1.1" -> getEricssonPerceivedSeverityText(alarm),
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.alarmNumber,
      ".1.3.6.1.4.1.20006.1.1.1.2" -> alarm.fdn.split("NetworkElement=")(1),
      ".1.3.6.1.4.1.20006.1.3.1.7" -> getEricssonPerceivedSeverity(alarm),
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.probableCauseText,
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.specificProblemText)
  }

  def getEricsson3gNODEB(alarm: EricssonAlarm): Map[String, String] = {
    // Takes the fourth "SubNetwork=" piece up to ",MeContext=". For example,
    // "SubNetwork=A,SubNetwork=B,SubNetwork=RNCRJ02,MeContext=SITE9" gives rnc "RNCRJ02", uf "RJ",
    // site "SITE9" and recurso "NDB.ERI.RJ.RNCRJ02.SITE9".
    val uf = alarm.eventAgentId.split("SubNetwork=")(3).split(",MeContext=")(0).substring(3, 5)
    val rnc = alarm.eventAgentId.split("SubNetwork=")(3).split(",MeContext=")(0)
    val site = alarm.eventAgentId.split(",MeContext=")(1)

    val recurso = "NDB.ERI." + uf + "." + rnc + "." + site

    Map(".1.3.6.1.4.1.20006.1.4.1.1" -> getEricssonPerceivedSeverityText(alarm),
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.alarmNumber,
      ".1.3.6.1.4.1.20006.1.1.1.2" -> alarm.fdn.split("NetworkElement=")(1),
      ".1.3.6.1.4.1.20006.1.3.1.7" -> getEricssonPerceivedSeverity(alarm),
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.probableCauseText,
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.specificProblemText)
  }

  def getEricsson4gENODEB(alarm: EricssonAlarm): Map[String, String] = {
    // uf is the sixth and seventh characters from the end of the element name. For example,
    // "ENBMG00123" reversed is "32100GMBNE", and substring(5,7) is "GM", which reversed gives
    // "MG".
    val uf = alarm.fdn.split("NetworkElement=")(1).reverse.substring(5, 7).reverse
    val site = alarm.fdn.split("NetworkElement=")(1)
    val recurso = "ENB.ERI." + uf + "." + site

    Map(".1.3.6.1.4.1.20006.1.4.1.1" -> getEricssonPerceivedSeverityText(alarm),
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.alarmNumber,
      ".1.3.6.1.4.1.20006.1.1.1.2" -> alarm.fdn.split("NetworkElement=")(1),
      ".1.3.6.1.4.1.20006.1.3.1.7" -> getEricssonPerceivedSeverity(alarm),
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.probableCauseText,
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.specificProblemText)
  }

  /**
   * Code "5" counts as CLEAR only when the last operation was CLEAR, and codes other than 1 and 2
   * give an empty string.
   */
  def getEricssonPerceivedSeverityText(alarm: EricssonAlarm): String = {
    if (alarm.perceivedSeverity == "5" && alarm.lastAlarmOperation == "CLEAR")
      "CLEAR"
    else if (alarm.perceivedSeverity == "1")
      "CRITICAL"
    else if (alarm.perceivedSeverity == "2")
      "MAJOR"
    else
      ""
  }

  /**
   * Passes codes 1 and 2 through unchanged, and "5" only together with a CLEAR operation. Anything
   * else gives an empty string, so the result agrees with the text helper above.
   */
  def getEricssonPerceivedSeverity(alarm: EricssonAlarm): String = {
    if (alarm.perceivedSeverity == "1")
      "1"
    else if (alarm.perceivedSeverity == "2")
      "2"
    else if (alarm.perceivedSeverity == "5" && alarm.lastAlarmOperation == "CLEAR")
      "5"
    else
      ""
  }
}
