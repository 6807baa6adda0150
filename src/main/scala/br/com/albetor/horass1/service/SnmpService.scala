/*
 * Turns JSON alarm records into SNMP v2c traps. Records are parsed with json4s into EricssonAlarm
 * or NokiaAlarm using the implicit Fmt. toSnmp then picks a builder that returns a map from OID to
 * string. getPayload merges that map into Template, and sendSnmpTrap sends the resulting OID/value
 * list over UDP to a target read from Conf. The expected call order is read, then toSnmp, then
 * getPayload, then sendSnmpTrap; Conf and Fmt are built once when the object is first touched.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.model.{EricssonAlarm, EricssonAlarmSerializer, NokiaAlarm}
import br.com.albetor.horass1.util.GlobalConstants._
import com.typesafe.config.ConfigFactory
import org.apache.log4j.LogManager
import org.json4s.{DefaultFormats, _}
import org.json4s.jackson.Serialization._
import org.snmp4j._
import org.snmp4j.mp.SnmpConstants
import org.snmp4j.smi._
import org.snmp4j.transport.DefaultUdpTransportMapping

object SnmpService {

  val log = LogManager.getLogger(this.getClass)
  /**
   * Loaded once at object initialisation; sendSnmpTrap reads the snmp.temip.* and snmp.logstash.*
   * keys from it on every call.
   */
  val Conf = ConfigFactory.load()

  /**
   * Implicit formats picked up by read in toEricssonAlarm and toNokiaAlarm; the extra serializer
   * customises how EricssonAlarm is parsed.
   */
  implicit val Fmt = DefaultFormats + new EricssonAlarmSerializer

  val TrapOID = ".1.3.6.1.4.1.20006.1.8"
  /**
   * Each pair is an OID and either "%", meaning the value comes from the builder map, or a literal
   * sent as-is. Seven entries are "%", and they match exactly the seven keys every builder below
   * emits.
   */
  val Template = List(
    (".1.3.6.1.4.1.20006.1.4.1.1", "%"),
    (".1.3.6.1.4.1.20006.1.4.1.2", "%"),
    (".1.3.6.1.4.1.20006.1.4.1.3", "3"),
    (".1.3.6.1.4.1.20006.1.4.1.4", "4"),
    (".1.3.6.1.4.1.20006.1.1.1.2", "%"),
    (".1.3.6.1.4.1.20006.1.1.1.4", "6"),
    (".1.3.6.1.4.1.20006.1.3.1.6", "7"),
    (".1.3.6.1.4.1.20006.1.3.1.7", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.8", "0"),
    (".1.3.6.1.4.1.20006.1.3.1.9", "0"),
    (".1.3.6.1.4.1.20006.1.3.1.10", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.11", "0"),
    (".1.3.6.1.4.1.20006.1.3.1.12", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.17", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.18", "BUFF")
  )

  def toEricssonAlarm(record: String): EricssonAlarm = {
    // json4s throws if the text is not valid JSON or cannot be mapped to the case class, so
    // callers must handle failures per record.
    read[EricssonAlarm](record)
  }

  def toNokiaAlarm(record: String): NokiaAlarm = {
    read[NokiaAlarm](record)
  }

  /**
    * Match a publish snmp message according with source type and object class.
    */
  def toSnmp(alarm: EricssonAlarm): Map[String, String] = alarm match {
    // Cases are tried top to bottom. RNC alarms are split on object class: UtranCell-referenced
    // ones go to the NodeB builder (next-but-one case), the rest to the RNC builder. Any other
    // source type yields null, which would make getPayload throw a NullPointerException at its
    // first "%" entry.
    case alarm if alarm.sourceType == SOURCE_TYPE_RNC &&  alarm.objectClassOfReference != OBJECT_CLASS_OF_REFERENCE_ULTRANCELL => getEricsson3gRNC(alarm)
    case alarm if alarm.sourceType == SOURCE_TYPE_RBS => getEricsson3gNODEB(alarm)
    case alarm if alarm.sourceType == SOURCE_TYPE_RNC &&  alarm.objectClassOfReference == OBJECT_CLASS_OF_REFERENCE_ULTRANCELL => getEricsson3gNODEB(alarm)
    case alarm if alarm.sourceType == SOURCE_TYPE_ERBS => getEricsson4gENODEB(alarm)
    case _ => null
  }

  def toSnmp(alarm: NokiaAlarm): Map[String, String] = alarm match {
    case alarm if getTopology(alarm) == NOKIA_TOPOLOGY_BSC => null
    case alarm if getTopology(alarm) == NOKIA_TOPOLOGY_RNC => null
    case alarm if getTopology(alarm) == NOKIA_TOPOLOGY_MRBTS => null
    case _ => null
  }

  /**
   * rnc is the text between the first and second '=' of fdn, and uf is its characters 3 and 4.
   * Example: fdn "NetworkElement=RNCSP01" gives rnc "RNCSP01", uf "SP" and recurso
   * "RNC.ERI.SP.RNCSP01". An fdn with no '=' or a segment shorter than 5 characters throws.
   */
  def getEricsson3gRNC(alarm: EricssonAlarm): Map[String, String] = {
    val uf = alarm.fdn.split("=")(1).substring(3, 5)
    val rnc = alarm.fdn.split("=")(1)
    val recurso = s"RNC.ERI.$uf.$rnc"
    val perceivedSeverityText = getEricssonPerceivedSeverityText(alarm)
    // Keeps only the piece after the first "NetworkElement=" and before any second occurrence; it
    // throws if the marker is absent.
    val fdn = alarm.fdn.split("NetworkElement=")(1)
    val perceivedSeverity = getEricssonPerceivedSeverity(alarm)

    // getPayload looks up only the "%" OIDs of Template, so extra keys here are ignored. A missing
    // key becomes None, which sendSnmpTrap rejects by throwing.
    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText, // Severity Text
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.alarmNumber, // Alarm ID
      ".1.3.6.1.4.1.20006.1.1.1.2" -> fdn, // Source
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity, // Severity Number
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso, // Resource
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.probableCauseText, // Alarm Text
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.specificProblemText  // OBS
    )
  }

  def getEricsson3gNODEB(alarm: EricssonAlarm): Map[String, String] = {
    // Needs at least three "SubNetwork=" markers. Example:
    // "SubNetwork=A,SubNetwork=B,SubNetwork=RNCSP01,MeContext=SITE1" splits to index 3
    // "RNCSP01,MeContext=SITE1". That gives rnc "RNCSP01", uf "SP", site "SITE1" and recurso
    // "NDB.ERI.SP.RNCSP01.SITE1".
    val uf = alarm.eventAgentId.split("SubNetwork=")(3).split(",MeContext=")(0).substring(3, 5)
    val rnc = alarm.eventAgentId.split("SubNetwork=")(3).split(",MeContext=")(0)
    val site = alarm.eventAgentId.split(",MeContext=")(1)
    val recurso = s"NDB.ERI.$uf.$rnc.$site"
    val perceivedSeverityText = getEricssonPerceivedSeverityText(alarm)
    val fdn = alarm.fdn.split("NetworkElement=")(1)
    val perceivedSeverity = getEricssonPerceivedSeverity(alarm)

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText, // Severity Text
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.alarmNumber, // Alarm ID
      ".1.3.6.1.4.1.20006.1.1.1.2" -> fdn, // Source
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity, // Severity Number
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso, // Resource
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.probableCauseText, // Alarm Text
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.specificProblemText  // OBS
    )
  }

  def getEricsson4gENODEB(alarm: EricssonAlarm): Map[String, String] = {
    // Takes the two characters that precede the last five. Example: "ABSP12345" reversed is
    // "54321PSBA"; substring(5,7) is "PS", reversed back to "SP". Names shorter than 7 characters
    // throw.
    val uf = alarm.fdn.split("NetworkElement=")(1).reverse.substring(5, 7).reverse
    val site = alarm.fdn.split("NetworkElement=")(1)
    val recurso = s"ENB.ERI.$uf.$site"
    val perceivedSeverityText = getEricssonPerceivedSeverityText(alarm)
    val fdn = alarm.fdn.split("NetworkElement=")(1)
    val perceivedSeverity = getEricssonPerceivedSeverity(alarm)

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText, // Severity Text
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.alarmNumber, // Alarm ID
      ".1.3.6.1.4.1.20006.1.1.1.2" -> fdn, // Source
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity, // Severity Number
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso, // Resource
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.probableCauseText, // Alarm Text
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.specificProblemText  // OBS
    )
  }

  def getNokia2gBSC(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getNokiaPerceivedSeverityText(alarm)
    val perceivedSeverity = getNokiaPerceivedSeverity(alarm)
    val uf = ""
    val siteName = ""
    val recurso = s".$uf.$siteName"

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText, // Severity Text
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(null), // Alarm ID
      ".1.3.6.1.4.1.20006.1.1.1.2" -> recurso, // Source
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity, // Severity Number
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso, // Resource
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(null), // Alarm Text
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.nbiSpecificProblem.getOrElse(null)  // OBS
    )
  }

  def getNokia3gRNC(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getNokiaPerceivedSeverityText(alarm)
    val perceivedSeverity = getNokiaPerceivedSeverity(alarm)
    val uf = ""
    val siteName = ""
    val recurso = s".$uf.$siteName"

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText, // Severity Text
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(null), // Alarm ID
      ".1.3.6.1.4.1.20006.1.1.1.2" -> recurso, // Source
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity, // Severity Number
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso, // Resource
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(null), // Alarm Text
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.nbiSpecificProblem.getOrElse(null)  // OBS
    )
  }

  def getNokia4gMRBTS(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getNokiaPerceivedSeverityText(alarm)
    val perceivedSeverity = getNokiaPerceivedSeverity(alarm)
    val uf = ""
    val siteName = ""
    val recurso = s"ENB.NOK.$uf.$siteName"

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText, // Severity Text
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(null), // Alarm ID
      ".1.3.6.1.4.1.20006.1.1.1.2" -> recurso, // Source
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity, // Severity Number
      ".1.3.6.1.4.1.20006.1.3.1.10" -> recurso, // Resource
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(null), // Alarm Text
      ".1.3.6.1.4.1.20006.1.3.1.17" -> alarm.nbiSpecificProblem.getOrElse(null)  // OBS
    )
  }

  /**
   * Severity "5" becomes CLEAR only when the last operation is "CLEAR"; any other value, for
   * example "3", yields an empty string.
   */
  def getEricssonPerceivedSeverityText(alarm: EricssonAlarm): String = alarm match {
    case _ if (alarm.perceivedSeverity == "5" && alarm.lastAlarmOperation == "CLEAR") => "CLEAR"
    case _ if (alarm.perceivedSeverity == "1") => "CRITICAL"
    case _ if (alarm.perceivedSeverity == "2") => "MAJOR"
    case _ => ""
  }

  /**
   * Codes 5, 1 and 2 get labels. Any other code passes through unchanged, and an absent severity
   * yields null.
   */
  def getNokiaPerceivedSeverityText(alarm: NokiaAlarm): String = alarm match {
    case _ if (alarm.nbiPerceivedSeverity.getOrElse(null) == "5") => "OK"
    case _ if (alarm.nbiPerceivedSeverity.getOrElse(null) == "1") => "PROBLEM"
    case _ if (alarm.nbiPerceivedSeverity.getOrElse(null) == "2") => "WARNING"
    case _ => alarm.nbiPerceivedSeverity.getOrElse(null)
  }

  /**
   * Uses the same rule as the text mapping, so a severity-5 alarm whose last operation is not
   * CLEAR gets "" here as well.
   */
  def getEricssonPerceivedSeverity(alarm: EricssonAlarm): String = alarm match {
    case _ if (alarm.perceivedSeverity == "1") => "1"
    case _ if (alarm.perceivedSeverity == "2") => "2"
    case _ if (alarm.perceivedSeverity == "5" && alarm.lastAlarmOperation == "CLEAR") => "5"
    case _ => ""
  }

  /**
   * A "5" becomes "0" only when a clear time is present. Without one it falls through and the raw
   * "5" is returned; None gives null.
   */
  def getNokiaPerceivedSeverity(alarm: NokiaAlarm): String = alarm match {
    case _ if (alarm.nbiPerceivedSeverity.getOrElse(null) == "1") => "1"
    case _ if (alarm.nbiPerceivedSeverity.getOrElse(null) == "2") => "2"
    case _ if (alarm.nbiPerceivedSeverity.getOrElse(null) == "5" && alarm.nbiClearTime.getOrElse(null) != null) => "0"
    case _ => alarm.nbiPerceivedSeverity.getOrElse(null)
  }

  /**
   * Example: an object instance "X/BSC-12/Y" splits on '/' to "BSC-12", then on '-' to "BSC". A
   * value with no '/' throws, and None returns null.
   */
  def getTopology(alarm: NokiaAlarm): String = if (!alarm.nbiObjectInstance.isEmpty) {
    alarm.nbiObjectInstance.get.split("/")(1).split("-")(0)
  } else {
    null
  }


  /**
   * Prepending reverses Template, so the result starts with the ".3.1.18" literal "BUFF" and ends
   * with ".4.1.1". "%" entries carry an Option[String] from payload.get, for example
   * Some("MAJOR"), while literal entries carry a plain String.
   */
  def getPayload(payload: Map[String, String], template: List[(String, Any)]): List[(String, Any)] = {
    var response = List[(String, Any)]()
    for (content <- template) {
      // "%" marks an entry whose value is looked up in the payload
      content._2 match {
        case "%" => response = (content._1, payload.get(content._1)) :: response
        case _ => response = (content._1, content._2) :: response
      }
    }
    response
  }

  /**
    *
    * Envia Trap SNMP
    *
    */
  def sendSnmpTrap(sysUpTime: Long, trapOid: String, payload: List[(String, Any)], target: String): Unit = {
    // Take snmp server ip & port
    val snmpIp: String = target match {
      // An unknown target throws here, before the try block, so the exception reaches the caller
      // instead of being logged below.
      case t if (TARGET_TEMIP == t) => Conf.getString("snmp.temip.ip")
      case t if (TARGET_LOGSTASH == t) => Conf.getString("snmp.logstash.ip")
      case _ => throw new Exception(s"Unable to get a valid ip address, invalid target system: $target")
    }
    val snmpPort: String = target match {
      case t if (TARGET_TEMIP == t) => Conf.getString("snmp.temip.port")
      case t if (TARGET_LOGSTASH == t) => Conf.getString("snmp.logstash.port")
      case _ => throw new Exception(s"Unable to get a valid port, invalid target system: $target")
    }
    // The community string always comes from the temip key, whichever target was chosen.
    val snmpCommunity = Conf.getString("snmp.temip.community")

    // Declared outside the try so that the finally block can close it.
    var transport: DefaultUdpTransportMapping = null
    try {

      log.info(s"[*] systime: $sysUpTime")

      transport = new DefaultUdpTransportMapping();

      // The transport must be listening before Snmp can send on it.
      transport.listen();

      // Cria o "alvo" da mensagem
      val comtarget = new CommunityTarget();
      comtarget.setCommunity(new OctetString(snmpCommunity));
      comtarget.setVersion(SnmpConstants.version2c);
      // snmp4j's UdpAddress parses the "ip/port" form.
      comtarget.setAddress(new UdpAddress(snmpIp + "/" + snmpPort));
      // Retries and timeout only apply to confirmed PDUs; a v2c TRAP gets no response to wait for.
      comtarget.setRetries(2);
      comtarget.setTimeout(5000);

      // Cria a PDU para Trap
      val pdu = new PDU();

      // Need to specify sysUpTime and snmpTrapOID
      pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(sysUpTime)))
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)))
      // This binding carries the configured target IP, not the sender's address.
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress(snmpIp)))

      // Variable Binding for payload
      payload.foreach((i) => {
        // Int values become Integer32. Template literals (String) and payload lookups (Some)
        // become OctetString. A None or any other type throws, the catch below logs it, and the
        // whole trap is dropped.
        i._2 match {
          case value: Int => pdu.add(new VariableBinding(new OID(i._1), new Integer32(value)))
          case value: String => pdu.add(new VariableBinding(new OID(i._1), new OctetString(value)))
          // Type erasure means only Some itself is checked at runtime; its contents are assumed to
          // be a String.
          case value: Some[String] => pdu.add(new VariableBinding(new OID(i._1), new OctetString(value.get)))
          case _ => throw new Exception(s"[X] Type of variable $i not mapped (not Int or String)!")
        }
      })

      // Send V2 Trap
      pdu.setType(PDU.TRAP);
      val snmp = new Snmp(transport);
      log.info("[*] Sending V2 Trap " + pdu + " to " + snmpIp + " on Port " + snmpPort);
      log.info("[O] Response: " + snmp.send(pdu, comtarget));
      snmp.close();
    } catch {
      // Every failure inside the try is logged and swallowed, so the caller cannot tell whether
      // the trap was sent.
      case e: Exception => {
        log.error("Error in Sending V2 Trap to " + snmpIp + " on Port " + snmpPort);
        e.printStackTrace()
        log.error("Exception Message = " + e.getMessage);
      }
    } finally {
      // Releases the socket and its listener thread when the trap fails too.
      if (transport != null) transport.close();
    }
  }

  }
