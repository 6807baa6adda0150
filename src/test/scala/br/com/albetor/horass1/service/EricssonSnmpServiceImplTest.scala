/*
 * Checks how the shared Ericsson service from Runner turns alarm JSON into SNMP values. Each row
 * pairs an alarm with the resource id and resource that the result of toSnmp must hold. The record
 * itself is the assertion message, so a failing row names itself. The severity test builds bare
 * alarms that have only PerceivedSeverity and LastAlarmOperation.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.Runner
import br.com.albetor.horass1.TestServices._
import br.com.albetor.horass1.util.GlobalConstants._
import org.junit.Assert._
import org.junit.Test

class EricssonSnmpServiceImplTest {

  private val svc = Runner.ericssonSvc
  /**
   * For RBS alarms, and for RNC alarms with the cell object class, this agent id is expected to
   * give RNCSP01.SITE9, the RNC and MeContext names joined.
   */
  private val agent = "SubNetwork=ONRM,SubNetwork=SP,SubNetwork=RNCSP01,MeContext=SITE9"

  @Test def toSnmpBuildsResourceOfEachSourceType(): Unit = {
    Seq(
      (ericssonAlarm(SOURCE_TYPE_RNC, fdn = "SubNetwork=ONRM,NetworkElement=RNCSP01"), "RNCSP01", "RNC.ERI.SP"),
      (ericssonAlarm(SOURCE_TYPE_RBS, eventAgentId = agent), "RNCSP01.SITE9", "NDB.ERI.SP"),
      (ericssonAlarm(SOURCE_TYPE_RNC, eventAgentId = agent, objectClass = OBJECT_CLASS_OF_REFERENCE_ULTRANCELL), "RNCSP01.SITE9", "NDB.ERI.SP"),
      (ericssonAlarm(SOURCE_TYPE_ERBS, fdn = "NetworkElement=ERBSSP12345"), "ERBSSP12345", "ENB.ERI.SP"),
      (ericssonAlarm(SOURCE_TYPE_RADIONODE, fdn = "NetworkElement=RDNBA12345", objectOfReference = "ManagedElement=1,ENodeBFunction=1"), "RDNBA12345", "ENB.ERI.BA"),
      (ericssonAlarm(SOURCE_TYPE_RADIONODE, fdn = "NetworkElement=RDNBA12345", objectOfReference = "ManagedElement=1,NodeBFunction=1"), "RDNBA12345", "NDB.ERI.BA"),
      (ericssonAlarm(SOURCE_TYPE_RADIONODE, fdn = "NetworkElement=RDNBA12345", objectOfReference = "ManagedElement=1,BtsFunction=1"), "RDNBA12345", "BTS.ERI.BA"),
      (ericssonAlarm(SOURCE_TYPE_RADIONODE, fdn = "NetworkElement=RDNBA12345", objectOfReference = "ManagedElement=1,Equipment=1"), "RDNBA12345", "SGR.ERI.BA")
    ).foreach { case (record, resourceId, resource) =>
      val snmp = svc.toSnmp(svc.toAlarm(record))
      assertEquals(record, resourceId, snmp(ResourceId))
      assertEquals(record, resource, snmp(Resource))
    }
    // A source type outside the handled ones, here MSC, makes toSnmp return null instead of a map.
    assertNull(svc.toSnmp(svc.toAlarm(ericssonAlarm("MSC"))))
  }

  @Test def severityTextAndNumber(): Unit = {
    def alarm(severity: String, operation: String = "NEW") =
      svc.toAlarm(s"""{"PerceivedSeverity":"$severity","LastAlarmOperation":"$operation"}""")
    // A CLEAR operation gives the text CLEAR even at severity 5. Without it, 5 comes back as its
    // own number, while getPerceivedSeverity returns the raw number in all four cases.
    assertEquals(Seq("CRITICAL", "MAJOR", "CLEAR", "5"),
      Seq(alarm("1"), alarm("2"), alarm("5", "CLEAR"), alarm("5")).map(svc.getPerceivedSeverityText))
    assertEquals(Seq("1", "2", "5", "7"),
      Seq(alarm("1"), alarm("2"), alarm("5", "CLEAR"), alarm("7")).map(svc.getPerceivedSeverity))
    // Of the severities checked, only 3 and 4 are rejected.
    assertEquals(Seq(true, false, false, true), Seq("2", "3", "4", "5").map(s => svc.isPerceivedSeverityOk(alarm(s))))
  }
}
