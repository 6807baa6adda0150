/*
 * Converts between json4s JSON objects and NokiaAlarm in both directions. The first partial
 * function reads each field as an optional string under its JSON key. The second builds a JObject
 * keyed by the case-class field names. An instance must be registered in the Formats used for
 * extraction or serialization for json4s to call these functions.
 */
package br.com.albetor.horass1.model

import org.json4s.{DefaultFormats, CustomSerializer}
import org.json4s.JsonAST.JObject
import org.json4s.JsonDSL._

class NokiaAlarmSerializer extends CustomSerializer[NokiaAlarm](format => (
  {
    // Only JSON objects match; any other JValue falls outside this partial function, so json4s
    // does not use this serializer for it.
    case x: JObject =>
      // extractOpt needs implicit Formats, and DefaultFormats is enough here because every field
      // is extracted as a String.
      implicit val formats = DefaultFormats

      // extractOpt yields None when the key is absent or its value cannot be read as a String, so
      // partial input still builds an alarm instead of failing.
      val nbiObjectInstance = (x \ "nbiObjectInstance").extractOpt[String]
      val nbiOptionalInformation = (x \ "nbiOptionalInformation").extractOpt[String]
      val nbiAlarmId = (x \ "nbiAlarmId").extractOpt[String]
      val nbiAdditionalText = (x \ "nbiAdditionalText").extractOpt[String]
      val nbiSpecificProblem = (x \ "nbiSpecificProblem").extractOpt[String]
      val nbiPerceivedSeverity = (x \ "nbiPerceivedSeverity").extractOpt[String]
      val nbiClearTime = (x \ "nbiClearTime").extractOpt[String]
      val nbiAlarmTime = (x \ "nbiAlarmTime").extractOpt[String]
      val nbiEventTime = (x \ "nbiEventTime").extractOpt[String]
      val nbiAlarmType = (x \ "nbiAlarmType").extractOpt[String]
      val nbiProbableCause = (x \ "nbiProbableCause").extractOpt[String]
      val nbiProposedRepairAction = (x \ "nbiProposedRepairAction").extractOpt[String]
      val nbiClearUser = (x \ "nbiClearUser").extractOpt[String]
      // Several JSON keys differ from field names: this trap OID key fills SNMPv2, and @timestamp,
      // type and @version below fill timestamp, tipo and version.
      val SNMPv2 = (x \ "SNMPv2-MIB::snmpTrapOID.0").extractOpt[String]
      val sysUpTime = (x \ "sysUpTime").extractOpt[String]
      val timestamp = (x \ "@timestamp").extractOpt[String]
      val host = (x \ "host").extractOpt[String]
      val tipo = (x \ "type").extractOpt[String]
      val version = (x \ "@version").extractOpt[String]

      // Arguments are positional and all share the type Option[String], so a wrong order would
      // compile and silently put values in the wrong fields.
      NokiaAlarm(nbiObjectInstance, nbiOptionalInformation, nbiAlarmId, nbiAdditionalText, nbiSpecificProblem,
        nbiPerceivedSeverity, nbiClearTime, nbiAlarmTime, nbiEventTime, nbiAlarmType, nbiProbableCause, nbiProposedRepairAction,
        nbiClearUser, SNMPv2, sysUpTime, timestamp, host, tipo, version)
  },
  {
    // Output keys are the case-class field names, so SNMPv2, timestamp, tipo and version go out
    // under different keys than they were read from; None values become JNothing and are left out
    // of rendered JSON.
    case x: NokiaAlarm =>
      ("nbiObjectInstance" -> x.nbiObjectInstance) ~
      ("nbiOptionalInformation" -> x.nbiOptionalInformation) ~
      ("nbiAlarmId" -> x.nbiAlarmId) ~
      ("nbiAdditionalText" -> x.nbiAdditionalText) ~
      ("nbiSpecificProblem" -> x.nbiSpecificProblem) ~
      ("nbiPerceivedSeverity" -> x.nbiPerceivedSeverity) ~
      ("nbiClearTime" -> x.nbiClearTime) ~
      ("nbiAlarmTime" -> x.nbiAlarmTime) ~
      ("nbiEventTime" -> x.nbiEventTime) ~
      ("nbiAlarmType" -> x.nbiAlarmType) ~
      ("nbiProbableCause" -> x.nbiProbableCause) ~
      ("nbiProposedRepairAction" -> x.nbiProposedRepairAction) ~
      ("nbiClearUser" -> x.nbiClearUser) ~
      ("SNMPv2" -> x.SNMPv2) ~
      ("sysUpTime" -> x.sysUpTime) ~
      ("timestamp" -> x.timestamp) ~
      ("host" -> x.host) ~
      ("tipo" -> x.tipo) ~
      ("version" -> x.version)
  }))
