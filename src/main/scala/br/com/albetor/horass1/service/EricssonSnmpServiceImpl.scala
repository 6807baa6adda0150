/*
 * Turns JSON alarm records into EricssonAlarm values with json4s, picks a builder from the alarm's
 * source type and object of reference, and maps the alarm to SNMP trap fields keyed by OID.
 * processAlarm drives the flow: toAlarm, then toSnmp, then a branch on the result. A null map
 * sends the alarm to the Ericsson error index. An empty map, which every builder returns for
 * filtered severities, sends nothing. Any other map goes with template into getPayload, and the
 * result is sent by sendSnmpTrap. Each builder derives a two-character code from a fixed position
 * in a node name and fills the same seven OIDs.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.model.{EricssonAlarm, EricssonAlarmSerializer}
import br.com.albetor.horass1.util.GlobalConstants._
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization.read

class EricssonSnmpServiceImpl extends Services.SnmpService[EricssonAlarm] {
  /**
   * These implicit formats are what read in toAlarm uses, so EricssonAlarm decoding goes through
   * EricssonAlarmSerializer on top of the defaults.
   */
  implicit val fmt = DefaultFormats + new EricssonAlarmSerializer()

  override def toAlarm(record: String): EricssonAlarm = {

    // There is no try here, so a record that fails to parse or map throws, and the exception
    // reaches processAlarm's caller.
    read[EricssonAlarm](record)
  }

  /**
   * Branch order decides ties. An RNC alarm goes to get3gRNC only when its object class is not the
   * UtranCell constant; otherwise it shares get3gNODEB with RBS alarms. Radionode alarms test
   * EnodeB, then NodeB, then BTS on objectOfReference, so a reference containing more than one
   * marker takes the first match. get1g catches any other radionode source.
   */
  override def toSnmp(alarm: EricssonAlarm): Map[String, String] = {
    if (alarm.sourceType == SOURCE_TYPE_RNC && alarm.objectClassOfReference != OBJECT_CLASS_OF_REFERENCE_ULTRANCELL) {
      return get3gRNC(alarm)
    } else if (alarm.sourceType == SOURCE_TYPE_RBS) {
      return get3gNODEB(alarm)
    } else if (alarm.sourceType == SOURCE_TYPE_RNC && alarm.objectClassOfReference == OBJECT_CLASS_OF_REFERENCE_ULTRANCELL) {
      return get3gNODEB(alarm)
    } else if (alarm.sourceType == SOURCE_TYPE_ERBS) {
      return get4gENODEB(alarm)
    } else if (isSingleran(alarm.sourceType) && isEnodeB(alarm.objectOfReference)) {
      return get1gEnodeBFunction(alarm)
    } else if (isSingleran(alarm.sourceType) && isNodeB(alarm.objectOfReference)) {
      return get1gNodeBFunction(alarm)
    } else if (isSingleran(alarm.sourceType) && isBts(alarm.objectOfReference)) {
      return get1gBtsFunction(alarm)
    } else if (isSingleran(alarm.sourceType)) {
      return get1g(alarm)
    }

    // Null is kept apart from the empty map: it means no branch matched, and processAlarm then
    // writes the alarm to the error index instead of dropping it.
    null
  }

  /**
   * Severity codes "3" and "4" are filtered out. Any other value passes, including null, because
   * Scala's == on strings is null-safe.
   */
  override def isPerceivedSeverityOk(alarm: EricssonAlarm): Boolean = {
    if (alarm.perceivedSeverity == "3" || alarm.perceivedSeverity == "4") {
      return false
    }

    true
  }

  /**
   * "5" becomes CLEAR only when lastAlarmOperation is also CLEAR. For example, "5" with any other
   * operation falls through and returns "5" unchanged.
   */
  override def getPerceivedSeverityText(alarm: EricssonAlarm): String = {
    if (alarm.perceivedSeverity == "5" && alarm.lastAlarmOperation == "CLEAR")
      "CLEAR"
    else if (alarm.perceivedSeverity == "1")
      "CRITICAL"
    else if (alarm.perceivedSeverity == "2")
      "MAJOR"
    else
      alarm.perceivedSeverity
  }

  /**
   * Each branch returns the same string it tested, so the result always equals
   * alarm.perceivedSeverity.
   */
  override def getPerceivedSeverity(alarm: EricssonAlarm): String = {
    if (alarm.perceivedSeverity == "1") {
      "1"
    } else if (alarm.perceivedSeverity == "2") {
      "2"
    } else if (alarm.perceivedSeverity == "5" && alarm.lastAlarmOperation == "CLEAR") {
      "5"
    } else {
      alarm.perceivedSeverity
    }
  }

  /**
   * sysTime and target are passed unchanged to sendSnmpTrap. A map that is present but empty ends
   * the call with no trap and no error record.
   */
  override def processAlarm(record: String, sysTime: Long, target: String): Unit = {
    val alarm = toAlarm(record)
    val snmp = toSnmp(alarm)

    if (snmp == null) {
      ElasticsearchService.sendToErrorIndex(alarm, ERROR_INDEX_ERICSSON)
    } else if (!snmp.isEmpty) {
      val payload = getPayload(snmp, template)
      sendSnmpTrap(sysTime, TrapOID, payload, target)
    }
  }

  /**
   * The seven OIDs marked "%" here are exactly the seven keys every builder fills. The other
   * entries carry fixed values in the template.
   */
  val template = List(
    //      Alarm Table
    (".1.3.6.1.4.1.20006.1.4.1.1", "%"), //  alarmSeverityAssignedTOR
    (".1.3.6.1.4.1.20006.1.4.1.2", "%"), //  alarmId
    (".1.3.6.1.4.1.20006.1.4.1.3", "3"), //  alarmStatusTOR
    (".1.3.6.1.4.1.20006.1.4.1.4", "4"), //alarmTypeTOR

    //      Resource Table
    (".1.3.6.1.4.1.20006.1.1.1.2", "%"), //   Alarmed Object = Resource Id
    (".1.3.6.1.4.1.20006.1.1.1.4", "6"),

    //      Alarm Info Table
    (".1.3.6.1.4.1.20006.1.3.1.6", "7"), //   OPERATOR ACTION
    (".1.3.6.1.4.1.20006.1.3.1.7", "%"), //   PERCEIVED SEVERITY
    (".1.3.6.1.4.1.20006.1.3.1.8", "0"), //   BACKUP STATUS
    (".1.3.6.1.4.1.20006.1.3.1.9", "0"), //   BACKUP OBJECT
    (".1.3.6.1.4.1.20006.1.3.1.10", "%"), //   TREND INDICATION -> Resource Name = Assigned Grouping
    (".1.3.6.1.4.1.20006.1.3.1.11", "0"), //   THRESHOLD INFO
    (".1.3.6.1.4.1.20006.1.3.1.12", "%"), //   ADDITIONAL TEXT -> Probable Cause
    (".1.3.6.1.4.1.20006.1.3.1.17", "%"), //   SPECIFIC PROBLEM
    (".1.3.6.1.4.1.20006.1.3.1.18", "BUFF") //   PROPRIETARY STATE = Resource System/Type
  )

  /**
   * This is a substring test, not an equality test, so any source type containing the radionode
   * constant counts. Null or empty gives false.
   */
  def isSingleran(sourceType: String): Boolean = {
    sourceType != null && !sourceType.isEmpty && sourceType.contains(SOURCE_TYPE_RADIONODE)
  }

  /**
   * isEnodeB, isNodeB and isBts follow the same null-or-empty-then-contains pattern, each with its
   * own constant.
   */
  def isEnodeB(objectOfReference: String): Boolean = {
    objectOfReference != null && !objectOfReference.isEmpty && objectOfReference.contains(OBJECT_OF_REFERENCE_ENODEBFUNCTION)
  }

  def isNodeB(objectOfReference: String): Boolean = {
    objectOfReference != null && !objectOfReference.isEmpty && objectOfReference.contains(OBJECT_OF_REFERENCE_NODEBFUNCTION)
  }

  def isBts(objectOfReference: String): Boolean = {
    objectOfReference != null && !objectOfReference.isEmpty && objectOfReference.contains(OBJECT_OF_REFERENCE_BTSFUNCTION)
  }

  /**
   * Builds a semicolon-separated key=value string. NotificationIdentifier and generatedAlarmId
   * each appear twice, and null fields print as "null" through string concatenation.
   */
  def buildSingleranSpecificProblemText(alarm: EricssonAlarm): String = {
    "@timestamp=" + alarm.timestamp + ";" +
      "AlarmId=" + alarm.alarmId + ";" +
      "AlarmNumber=" + alarm.alarmNumber + ";" +
      "ObjectOfReference=" + alarm.objectOfReference + ";" +
      "SpecificProblemText=" + alarm.specificProblemText + ";" +
      "managedObject=" + alarm.managedObject + ";" +
      "sourceType=" + alarm.sourceType + ";" +
      "AdditionalInformation=" + alarm.additionalInformation + ";" +
      "EventTime=" + alarm.eventTime + ";" +
      "EventTypeText=" + alarm.eventTypeText + ";" +
      "InsertTime=" + alarm.insertTime + ";" +
      "NotificationIdentifier=" + alarm.notificationIdentifier + ";" +
      "ObjectClassOfReference=" + alarm.objectClassOfReference + ";" +
      "PerceivedSeverity=" + alarm.perceivedSeverity + ";" +
      "ProbableCauseText=" + alarm.probableCauseText + ";" +
      "RecordType=" + alarm.recordType + ";" +
      "externalEventId=" + alarm.externalEventId + ";" +
      "generatedAlarmId=" + alarm.generatedAlarmId + ";" +
      "host=" + alarm.host + ";" +
      "message=" + alarm.message + ";" +
      "NotificationIdentifier=" + alarm.notificationIdentifier + ";" +
      "originalEventTimeFromNode=" + alarm.originalEventTimeFromNode + ";" +
      "managedObjectClass=" + alarm.managedObjectClass + ";" +
      "generatedAlarmId=" + alarm.generatedAlarmId + ";" +
      "neType=" + alarm.neType
  }

  /**
   * Produces the same text as buildSingleranSpecificProblemText; the 3G and 4G builders call this
   * one.
   */
  def buildSpecificProblemText(alarm: EricssonAlarm): String = {
    "@timestamp=" + alarm.timestamp + ";" +
      "AlarmId=" + alarm.alarmId + ";" +
      "AlarmNumber=" + alarm.alarmNumber + ";" +
      "ObjectOfReference=" + alarm.objectOfReference + ";" +
      "SpecificProblemText=" + alarm.specificProblemText + ";" +
      "managedObject=" + alarm.managedObject + ";" +
      "sourceType=" + alarm.sourceType + ";" +
      "AdditionalInformation=" + alarm.additionalInformation + ";" +
      "EventTime=" + alarm.eventTime + ";" +
      "EventTypeText=" + alarm.eventTypeText + ";" +
      "InsertTime=" + alarm.insertTime + ";" +
      "NotificationIdentifier=" + alarm.notificationIdentifier + ";" +
      "ObjectClassOfReference=" + alarm.objectClassOfReference + ";" +
      "PerceivedSeverity=" + alarm.perceivedSeverity + ";" +
      "ProbableCauseText=" + alarm.probableCauseText + ";" +
      "RecordType=" + alarm.recordType + ";" +
      "externalEventId=" + alarm.externalEventId + ";" +
      "generatedAlarmId=" + alarm.generatedAlarmId + ";" +
      "host=" + alarm.host + ";" +
      "message=" + alarm.message + ";" +
      "NotificationIdentifier=" + alarm.notificationIdentifier + ";" +
      "originalEventTimeFromNode=" + alarm.originalEventTimeFromNode + ";" +
      "managedObjectClass=" + alarm.managedObjectClass + ";" +
      "generatedAlarmId=" + alarm.generatedAlarmId + ";" +
      "neType=" + alarm.neType
  }

  def get1g(alarm: EricssonAlarm): Map[String, String] = {

    // Returning an empty map here, rather than null, is what makes processAlarm skip the alarm
    // silently.
    if (!isPerceivedSeverityOk(alarm)) {
      return Map()
    }

    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity: String = getPerceivedSeverity(alarm)

    // Takes the text after the first "NetworkElement=", reverses it, cuts indices 5 to 6, and
    // reverses back, which yields the 7th and 6th characters from the end. For "ABCDEFGHIJ", the
    // reversed text is "JIHGFEDCBA", the cut is "ED", and uf is "DE". The line throws if the
    // marker is absent, if nothing follows it (split drops trailing empties), or if fewer than 7
    // characters follow.
    val uf: String = alarm.fdn.split("NetworkElement=")(1).reverse.substring(5, 7).reverse
    val rnc: String = alarm.fdn.split("NetworkElement=")(1)

    // For fdn "X,NetworkElement=ABCDEFGHIJ" this gives "SGR.ERI.DE", and the resource id is
    // "ABCDEFGHIJ".
    val recurso10 = "SGR.ERI." + uf
    val recurso2 = rnc

    Map(
      (".1.3.6.1.4.1.20006.1.4.1.1", perceivedSeverityText), //  alarmSeverityAssignedTOR
      (".1.3.6.1.4.1.20006.1.4.1.2", alarm.alarmNumber), //  alarmId
      (".1.3.6.1.4.1.20006.1.1.1.2", recurso2), //   resourceId
      (".1.3.6.1.4.1.20006.1.3.1.7", perceivedSeverity), //   PERCEIVED SEVERITY
      (".1.3.6.1.4.1.20006.1.3.1.10", recurso10), //   TREND INDICATION
      (".1.3.6.1.4.1.20006.1.3.1.12", alarm.probableCauseText), //   ADDITIONAL TEXT
      (".1.3.6.1.4.1.20006.1.3.1.17", buildSingleranSpecificProblemText(alarm)) //   SPECIFIC PROBLEM
    )
  }

  /**
   * Same derivation and failure cases as get1g; only the "ENB.ERI." prefix differs.
   */
  def get1gEnodeBFunction(alarm: EricssonAlarm): Map[String, String] = {
    if (!isPerceivedSeverityOk(alarm)) {
      return Map()
    }

    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity: String = getPerceivedSeverity(alarm)

    val uf: String = alarm.fdn.split("NetworkElement=")(1).reverse.substring(5, 7).reverse
    val rnc: String = alarm.fdn.split("NetworkElement=")(1)

    val recurso10 = "ENB.ERI." + uf
    val recurso2 = rnc

    Map(
      (".1.3.6.1.4.1.20006.1.4.1.1", perceivedSeverityText), //  alarmSeverityAssignedTOR
      (".1.3.6.1.4.1.20006.1.4.1.2", alarm.alarmNumber), //  alarmId
      (".1.3.6.1.4.1.20006.1.1.1.2", recurso2), //   resourceId
      (".1.3.6.1.4.1.20006.1.3.1.7", perceivedSeverity), //   PERCEIVED SEVERITY
      (".1.3.6.1.4.1.20006.1.3.1.10", recurso10), //   TREND INDICATION
      (".1.3.6.1.4.1.20006.1.3.1.12", alarm.probableCauseText), //   ADDITIONAL TEXT
      (".1.3.6.1.4.1.20006.1.3.1.17", buildSingleranSpecificProblemText(alarm)) //   SPECIFIC PROBLEM
    )
  }

  /**
   * Same derivation and failure cases as get1g, with the "NDB.ERI." prefix.
   */
  def get1gNodeBFunction(alarm: EricssonAlarm): Map[String, String] = {
    if (!isPerceivedSeverityOk(alarm)) {
      return Map()
    }

    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity: String = getPerceivedSeverity(alarm)

    val uf: String = alarm.fdn.split("NetworkElement=")(1).reverse.substring(5, 7).reverse
    val rnc: String = alarm.fdn.split("NetworkElement=")(1)

    val recurso10 = "NDB.ERI." + uf
    val recurso2 = rnc

    Map(
      (".1.3.6.1.4.1.20006.1.4.1.1", perceivedSeverityText), //  alarmSeverityAssignedTOR
      (".1.3.6.1.4.1.20006.1.4.1.2", alarm.alarmNumber), //  alarmId
      (".1.3.6.1.4.1.20006.1.1.1.2", recurso2), //   resourceId
      (".1.3.6.1.4.1.20006.1.3.1.7", perceivedSeverity), //   PERCEIVED SEVERITY
      (".1.3.6.1.4.1.20006.1.3.1.10", recurso10), //   TREND INDICATION
      (".1.3.6.1.4.1.20006.1.3.1.12", alarm.probableCauseText), //   ADDITIONAL TEXT
      (".1.3.6.1.4.1.20006.1.3.1.17", buildSingleranSpecificProblemText(alarm)) //   SPECIFIC PROBLEM
    )
  }

  /**
   * Same derivation and failure cases as get1g, with the "BTS.ERI." prefix.
   */
  def get1gBtsFunction(alarm: EricssonAlarm): Map[String, String] = {
    if (!isPerceivedSeverityOk(alarm)) {
      return Map()
    }

    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity: String = getPerceivedSeverity(alarm)

    val uf: String = alarm.fdn.split("NetworkElement=")(1).reverse.substring(5, 7).reverse
    val rnc: String = alarm.fdn.split("NetworkElement=")(1)

    val recurso10 = "BTS.ERI." + uf
    val recurso2 = rnc

    Map(
      (".1.3.6.1.4.1.20006.1.4.1.1", perceivedSeverityText), //  alarmSeverityAssignedTOR
      (".1.3.6.1.4.1.20006.1.4.1.2", alarm.alarmNumber), //  alarmId
      (".1.3.6.1.4.1.20006.1.1.1.2", recurso2), //   resourceId
      (".1.3.6.1.4.1.20006.1.3.1.7", perceivedSeverity), //   PERCEIVED SEVERITY
      (".1.3.6.1.4.1.20006.1.3.1.10", recurso10), //   TREND INDICATION
      (".1.3.6.1.4.1.20006.1.3.1.12", alarm.probableCauseText), //   ADDITIONAL TEXT
      (".1.3.6.1.4.1.20006.1.3.1.17", buildSingleranSpecificProblemText(alarm)) //   SPECIFIC PROBLEM
    )
  }

  def get3gRNC(alarm: EricssonAlarm): Map[String, String] = {

    if (!isPerceivedSeverityOk(alarm)) {
      return Map()
    }

    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity: String = getPerceivedSeverity(alarm)

    // Unlike the other fdn-based builders, this one counts from the start: characters at indices 3
    // and 4, so "ABCDEFG" gives "DE". It needs at least 5 characters after the marker.
    val uf: String = alarm.fdn.split("NetworkElement=")(1).substring(3, 5)
    val rnc: String = alarm.fdn.split("NetworkElement=")(1)

    val recurso10 = "RNC.ERI." + uf
    val recurso2 = rnc

    Map(
      (".1.3.6.1.4.1.20006.1.4.1.1", perceivedSeverityText), //  alarmSeverityAssignedTOR
      (".1.3.6.1.4.1.20006.1.4.1.2", alarm.alarmNumber), //  alarmId
      (".1.3.6.1.4.1.20006.1.1.1.2", recurso2), //   resourceId
      (".1.3.6.1.4.1.20006.1.3.1.7", perceivedSeverity), //   PERCEIVED SEVERITY
      (".1.3.6.1.4.1.20006.1.3.1.10", recurso10), //   TREND INDICATION
      (".1.3.6.1.4.1.20006.1.3.1.12", alarm.probableCauseText), //   ADDITIONAL TEXT
      (".1.3.6.1.4.1.20006.1.3.1.17", buildSpecificProblemText(alarm)) //   SPECIFIC PROBLEM
    )
  }

  def get3gNODEB(alarm: EricssonAlarm): Map[String, String] = {

    if (!isPerceivedSeverityOk(alarm)) {
      return Map()
    }

    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity: String = getPerceivedSeverity(alarm)

    // Index 3 is the segment after the third "SubNetwork=", cut at ",MeContext=". For
    // "SubNetwork=A,SubNetwork=B,SubNetwork=XYZSP9,MeContext=S1", the segment is "XYZSP9" and uf
    // is "SP". Fewer than three SubNetwork markers throw.
    val uf: String = alarm.eventAgentId.split("SubNetwork=")(3).split(",MeContext=")(0).substring(3, 5)
    val rnc: String = alarm.eventAgentId.split("SubNetwork=")(3).split(",MeContext=")(0)
    // Keeps everything after the first ",MeContext=", including any later commas. In the example
    // above, site is "S1", so recurso2 becomes "XYZSP9.S1".
    val site: String = alarm.eventAgentId.split(",MeContext=")(1)

    val recurso10 = "NDB.ERI." + uf
    val recurso2 = rnc+"."+site

    Map(
      (".1.3.6.1.4.1.20006.1.4.1.1", perceivedSeverityText), //  alarmSeverityAssignedTOR
      (".1.3.6.1.4.1.20006.1.4.1.2", alarm.alarmNumber), //  alarmId
      (".1.3.6.1.4.1.20006.1.1.1.2", recurso2), //   resourceId
      (".1.3.6.1.4.1.20006.1.3.1.7", perceivedSeverity), //   PERCEIVED SEVERITY
      (".1.3.6.1.4.1.20006.1.3.1.10", recurso10), //   TREND INDICATION
      (".1.3.6.1.4.1.20006.1.3.1.12", alarm.probableCauseText), //   ADDITIONAL TEXT
      (".1.3.6.1.4.1.20006.1.3.1.17", buildSpecificProblemText(alarm)) //   SPECIFIC PROBLEM
    )
  }

  def get4gENODEB(alarm: EricssonAlarm): Map[String, String] = {

    if (!isPerceivedSeverityOk(alarm)) {
      return Map()
    }

    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity: String = getPerceivedSeverity(alarm)

    // Same end-relative derivation as get1g, so an ERBS alarm yields the same "ENB.ERI." trend
    // value as a radionode EnodeB-function alarm on a node with the same name.
    val uf: String = alarm.fdn.split("NetworkElement=")(1).reverse.substring(5, 7).reverse
    val site: String = alarm.fdn.split("NetworkElement=")(1)

    val recurso10 = "ENB.ERI." + uf
    val recurso2 = site

    Map(
      (".1.3.6.1.4.1.20006.1.4.1.1", perceivedSeverityText), //  alarmSeverityAssignedTOR
      (".1.3.6.1.4.1.20006.1.4.1.2", alarm.alarmNumber), //  alarmId
      (".1.3.6.1.4.1.20006.1.1.1.2", recurso2), //   resourceId
      (".1.3.6.1.4.1.20006.1.3.1.7", perceivedSeverity), //   PERCEIVED SEVERITY
      (".1.3.6.1.4.1.20006.1.3.1.10", recurso10), //   TREND INDICATION
      (".1.3.6.1.4.1.20006.1.3.1.12", alarm.probableCauseText), //   ADDITIONAL TEXT
      (".1.3.6.1.4.1.20006.1.3.1.17", buildSpecificProblemText(alarm)) //   SPECIFIC PROBLEM
    )
  }
}
