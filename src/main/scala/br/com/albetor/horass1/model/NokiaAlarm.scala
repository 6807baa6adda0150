/*
 * Holds one alarm as nineteen optional text fields, so any value missing from its JSON source
 * stays None; NokiaAlarmSerializer builds it from JSON and writes it back.
 */
package br.com.albetor.horass1.model

/**
 * Parameter order matters because NokiaAlarmSerializer builds this class positionally.
 */
case class NokiaAlarm
(
  nbiObjectInstance: Option[String],
  nbiOptionalInformation: Option[String],
  nbiAlarmId: Option[String],
  nbiAdditionalText: Option[String],
  nbiSpecificProblem: Option[String],
  nbiPerceivedSeverity: Option[String],
  nbiClearTime: Option[String],
  nbiAlarmTime: Option[String],
  nbiEventTime: Option[String],
  nbiAlarmType: Option[String],
  nbiProbableCause: Option[String],
  nbiProposedRepairAction: Option[String],
  nbiClearUser: Option[String],
  SNMPv2: Option[String],
  sysUpTime: Option[String],
  timestamp: Option[String],
  host: Option[String],
  tipo: Option[String],
  version: Option[String]
  )
