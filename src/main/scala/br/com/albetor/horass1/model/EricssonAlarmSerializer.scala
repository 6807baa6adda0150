/*
 * Converts alarm records between json4s JSON objects and the alarm model, in both directions, for
 * a json4s Formats that registers this serializer. The first partial function reads an object's 27
 * fields into a new alarm, and the second writes them back under the same keys. On a round trip, a
 * field that was absent in the input returns as the literal string EMPTY_VALUE rather than staying
 * absent.
 */
package br.com.albetor.horass1.model

import org.json4s.JsonDSL._
import org.json4s._

/**
 * json4s uses the first function for reading and the second for writing, and applies each only
 * where its pattern matches.
 */
class EricssonAlarmSerializer extends CustomSerializer[EricssonAlarm](
  format => (
    {
      // Only JObject input is matched, so arrays, strings and other JSON values are not handled by
      // this serializer.
      case jObj: JObject =>
        // Extraction uses a local DefaultFormats rather than the `format` passed in, so custom
        // serializers registered elsewhere do not apply to these fields.
        implicit val formats = DefaultFormats

        // When a key is missing or cannot be extracted as a String, extractOrElse returns the
        // placeholder. Input without SpecificProblemText therefore yields specificProblemText ==
        // "EMPTY_VALUE".
        val specificProblemText = (jObj \ "SpecificProblemText").extractOrElse("EMPTY_VALUE")
        val lastAlarmOperation = (jObj \ "LastAlarmOperation").extractOrElse("EMPTY_VALUE")
        val perceivedSeverity = (jObj \ "PerceivedSeverity").extractOrElse("EMPTY_VALUE")
        // Key casing varies (Fdn, managedObject, @timestamp) and must match the incoming documents
        // exactly, because lookups with \ are case-sensitive.
        val fdn = (jObj \ "Fdn").extractOrElse("EMPTY_VALUE")
        val managedObject = (jObj \ "managedObject").extractOrElse("EMPTY_VALUE")
        val alarmId = (jObj \ "AlarmId").extractOrElse("EMPTY_VALUE")
        val alarmNumber = (jObj \ "AlarmNumber").extractOrElse("EMPTY_VALUE")
        val objectClassOfReference = (jObj \ "ObjectClassOfReference").extractOrElse("EMPTY_VALUE")
        val eventAgentId = (jObj \ "eventAgentId").extractOrElse("EMPTY_VALUE")
        val sourceType = (jObj \ "sourceType").extractOrElse("EMPTY_VALUE")
        val probableCauseText = (jObj \ "ProbableCauseText").extractOrElse("EMPTY_VALUE")
        // The JSON key carries an @ prefix, but the field is named timestamp.
        val timestamp = (jObj \ "@timestamp").extractOrElse("EMPTY_VALUE")
        val objectOfReference = (jObj \ "ObjectOfReference").extractOrElse("EMPTY_VALUE")
        val additionalInformation = (jObj \ "AdditionalInformation").extractOrElse("EMPTY_VALUE")
        val eventTime = (jObj \ "EventTime").extractOrElse("EMPTY_VALUE")
        val eventTypeText = (jObj \ "EventTypeText").extractOrElse("EMPTY_VALUE")
        val insertTime = (jObj \ "InsertTime").extractOrElse("EMPTY_VALUE")
        val notificationIdentifier = (jObj \ "NotificationIdentifier").extractOrElse("EMPTY_VALUE")
        val recordType = (jObj \ "RecordType").extractOrElse("EMPTY_VALUE")
        val externalEventId = (jObj \ "externalEventId").extractOrElse("EMPTY_VALUE")
        val host = (jObj \ "host").extractOrElse("EMPTY_VALUE")
        val message = (jObj \ "message").extractOrElse("EMPTY_VALUE")
        val originalEventTimeFromNode = (jObj \ "originalEventTimeFromNode").extractOrElse("EMPTY_VALUE")
        val managedObjectClass = (jObj \ "managedObjectClass").extractOrElse("EMPTY_VALUE")
        val generatedAlarmId = (jObj \ "generatedAlarmId").extractOrElse("EMPTY_VALUE")
        val neType = (jObj \ "neType").extractOrElse("EMPTY_VALUE")
        val notificationId = (jObj \ "notificationId").extractOrElse("EMPTY_VALUE")

        // The arguments are positional and all Strings, so a reordering here would still compile
        // and silently put values into the wrong fields.
        new EricssonAlarm(specificProblemText, lastAlarmOperation, perceivedSeverity, fdn, managedObject, alarmId,
          alarmNumber, objectClassOfReference, eventAgentId, sourceType, probableCauseText, timestamp,
          objectOfReference, additionalInformation, eventTime, eventTypeText, insertTime, notificationIdentifier,
          recordType, externalEventId, host, message, originalEventTimeFromNode, managedObjectClass,
          generatedAlarmId, neType, notificationId)
    },
    {
      // The ~ operator builds one JObject whose keys keep this order. Every key must stay spelled
      // exactly as it is on the reading side, or a written alarm will not read back the same.
      case ericssonAlarm: EricssonAlarm =>
        (
          ("SpecificProblemText" -> ericssonAlarm.specificProblemText) ~
          ("LastAlarmOperation" -> ericssonAlarm.lastAlarmOperation) ~
          ("PerceivedSeverity" -> ericssonAlarm.perceivedSeverity) ~
          ("Fdn" -> ericssonAlarm.fdn) ~
          ("managedObject" -> ericssonAlarm.managedObject) ~
          ("AlarmId" -> ericssonAlarm.alarmId) ~
          ("AlarmNumber" -> ericssonAlarm.alarmNumber) ~
          ("ObjectClassOfReference" -> ericssonAlarm.objectClassOfReference) ~
          ("eventAgentId" -> ericssonAlarm.eventAgentId) ~
          ("sourceType" -> ericssonAlarm.sourceType) ~
          ("ProbableCauseText" -> ericssonAlarm.probableCauseText) ~
          ("@timestamp" -> ericssonAlarm.timestamp) ~
          ("ObjectOfReference" -> ericssonAlarm.objectOfReference) ~
          ("AdditionalInformation" -> ericssonAlarm.additionalInformation) ~
          ("EventTime" -> ericssonAlarm.eventTime) ~
          ("EventTypeText" -> ericssonAlarm.eventTypeText) ~
          ("InsertTime" -> ericssonAlarm.insertTime) ~
          ("NotificationIdentifier" -> ericssonAlarm.notificationIdentifier) ~
          ("RecordType" -> ericssonAlarm.recordType) ~
          ("externalEventId" -> ericssonAlarm.externalEventId) ~
          ("host" -> ericssonAlarm.host) ~
          ("message" -> ericssonAlarm.message) ~
          ("originalEventTimeFromNode" -> ericssonAlarm.originalEventTimeFromNode) ~
          ("managedObjectClass" -> ericssonAlarm.managedObjectClass) ~
          ("generatedAlarmId" -> ericssonAlarm.generatedAlarmId) ~
          ("neType" -> ericssonAlarm.neType) ~
          ("notificationId" -> ericssonAlarm.notificationId)
        )
    }
))
