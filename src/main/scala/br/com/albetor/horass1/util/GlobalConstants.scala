/*
 * Holds fixed string values, grouped by name prefix, so code can compare against shared constants
 * instead of repeating literals; nothing here keeps state or needs a call order.
 */
package br.com.albetor.horass1.util

object GlobalConstants {
  
  val SOURCE_TYPE_RNC = "RNC"
  val SOURCE_TYPE_RBS = "RBS"
  val SOURCE_TYPE_ERBS = "ERBS"
  /**
   * Unlike the other source types this value is mixed case, so a case-sensitive comparison must
   * match "RadioNode" exactly.
   */
  val SOURCE_TYPE_RADIONODE = "RadioNode" 
    
  val OBJECT_CLASS_OF_REFERENCE_ULTRANCELL = "UltranCell"
  val MANAGED_OBJECT_ALARMPORT = "AlarmPort"
  
  val OBJECT_OF_REFERENCE_ENODEBFUNCTION = "ENodeBFunction"
  val OBJECT_OF_REFERENCE_NODEBFUNCTION = "NodeBFunction"
  val OBJECT_OF_REFERENCE_BTSFUNCTION = "BtsFunction" 
    
    
  val NOKIA_TOPOLOGY_BSC: String = "BSC"
  /**
   * Holds the same "RNC" string as SOURCE_TYPE_RNC, so comparing values alone cannot tell these
   * two constants apart.
   */
  val NOKIA_TOPOLOGY_RNC: String = "RNC"
  val NOKIA_TOPOLOGY_MRBTS: String = "MRBTS"
  val NOKIA_TOPOLOGY_IMS: String = "IMS"
  val NOKIA_TOPOLOGY_MSS: String = "MSS"
  val NOKIA_TOPOLOGY_BGW: String = "BGW"
  val NOKIA_TOPOLOGY_TAS: String = "TAS"
  val NOKIA_TOPOLOGY_MGW: String = "MGW"
  
  val ALARM_TYPE_NOKIA: String = "nokia"
  val ALARM_TYPE_ERICSSON: String = "ericsson"
    
  val TARGET_TEMIP: String = "temip"
  val TARGET_LOGSTASH: String = "logstash"
  
  val EMPTY_VALUE = "-"
  
  val IGNORE_TRAP: String = "ignore_trap"
  
  /**
   * Each error value is the matching ALARM_TYPE string followed by "_errors".
   */
  val ERROR_INDEX_NOKIA: String = "nokia_errors"
  val ERROR_INDEX_ERICSSON: String = "ericsson_errors"
}
