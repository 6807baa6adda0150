/*
 * Immutable record of one alarm in which every attribute is a String, including times, severity,
 * identifiers and free text, so building one does no parsing, conversion or validation, and
 * nothing stops a field from being null or empty.
 */
package br.com.albetor.horass1.model

/**
 * All 27 constructor parameters have no defaults and must be given, so positional calls depend on
 * this exact order; being a case class adds value equality, copy and pattern matching over them.
 */
case class EricssonAlarm(
                         specificProblemText :String,
                         lastAlarmOperation :String,
                         perceivedSeverity :String,
                         fdn :String,
                         managedObject :String,
                         alarmId :String,
                         alarmNumber :String,
                         objectClassOfReference :String,
                         eventAgentId :String,
                         sourceType :String,
                         probableCauseText :String,
                         timestamp :String,
                         objectOfReference :String,
                         additionalInformation :String,
                         eventTime :String,
                         eventTypeText :String,
                         insertTime :String,
                         notificationIdentifier :String,
                         recordType :String,
                         externalEventId :String,
                         host :String,
                         message :String,
                         originalEventTimeFromNode :String,
                         managedObjectClass :String,
                         generatedAlarmId :String,
                         neType :String,
                         notificationId :String) extends Serializable
