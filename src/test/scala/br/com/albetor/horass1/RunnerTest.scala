package br.com.albetor.horass1

import br.com.albetor.horass1.TestServices._
import br.com.albetor.horass1.util.GlobalConstants._
import org.junit.Assert._
import org.junit.{Before, Test}
import org.snmp4j.PDU

class RunnerTest {

  @Before def setUp(): Unit = TestServices.start()

  @Test def nokia2gBtsAlarmSendsOneTrapBuiltFromTopology(): Unit = {
    // BTS-3 under BCF-7 of BSC-101 matches the seeded 2G topology document, whose bsc_name BSCSP01
    // and site_name SPCAP are expected joined as BSCSP01.SPCAP.
    Runner.processNokiaAlarm(nokiaAlarm("N-1", "PLMN-PLMN/BSC-101/BCF-7/BTS-3", "NEName=BSC101|controlObjName=BSCSP01"), 250, TARGET_TEMIP)
    val trap = temip.next().get
    assertEquals(PDU.TRAP, trap.getType)
    assertEquals("N-1", value(trap, ".1.3.6.1.4.1.20006.1.4.1.2"))
    assertEquals("BSCSP01.SPCAP", value(trap, ResourceId))
    assertEquals("BTS.NOK.SP", value(trap, Resource))
    // A half-second wait that finds nothing more queued shows that exactly one trap was sent.
    assertEquals(None, temip.next(500))
  }

  @Test def nokiaAlarmWithoutTopologyGoesToErrorIndex(): Unit = {
    Runner.processNokiaAlarm(nokiaAlarm("N-2", "PLMN-PLMN/BSC-999/BCF-1/BTS-1", "NEName=BSC999|controlObjName=BSCSP09"), 1, TARGET_TEMIP)
    assertEquals(1, errors(ERROR_INDEX_NOKIA, "nbiAlarmId", "N-2").size)
    assertEquals(None, temip.next(500))
  }

  @Test def ericssonRncAlarmSendsTrap(): Unit = {
    Runner.processEricssonAlarm(ericssonAlarm(SOURCE_TYPE_RNC, fdn = "SubNetwork=ONRM,NetworkElement=RNCSP01"), 1, TARGET_TEMIP)
    val trap = temip.next().get
    assertEquals("RNCSP01", value(trap, ResourceId))
    assertEquals("RNC.ERI.SP", value(trap, Resource))
  }

  @Test def ericssonAlarmOfUnknownSourceGoesToErrorIndex(): Unit = {
    Runner.processEricssonAlarm(ericssonAlarm("MSC", number = "E-2"), 1, TARGET_TEMIP)
    // The error document is looked up by alarmId, which ericssonAlarm builds as id- plus the alarm
    // number, here id-E-2.
    assertEquals(1, errors(ERROR_INDEX_ERICSSON, "alarmId", "id-E-2").size)
    assertEquals(None, temip.next(500))
  }

  @Test def logstashTargetSendsToLogstashPort(): Unit = {
    Runner.processEricssonAlarm(ericssonAlarm(SOURCE_TYPE_ERBS, fdn = "NetworkElement=ERBSSP12345"), 1, TARGET_LOGSTASH)
    assertEquals("ENB.ERI.SP", value(logstash.next().get, Resource))
    assertEquals(None, temip.next(500))
  }

  @Test def unknownTargetThrowsToCaller(): Unit = {
    val e = assertThrows(classOf[Exception], () =>
      Runner.processEricssonAlarm(ericssonAlarm(SOURCE_TYPE_ERBS, fdn = "NetworkElement=ERBSSP12345"), 1, "nowhere"))
    assertEquals("Unable to get a valid ip address, invalid target system: nowhere", e.getMessage)
  }

  /**
   * Severities 3 and 4 are both filtered out: no trap arrives, and no error document with alarmId
   * id-E-3 is written.
   */
  @Test def ericssonAlarmOfSeverity3Or4GivesNoTrapAndNoDocument(): Unit = {
    for (severity <- Seq("3", "4")) {
      Runner.processEricssonAlarm(ericssonAlarm(SOURCE_TYPE_RNC, fdn = "NetworkElement=RNCSP01", severity = severity, number = "E-3"), 1, TARGET_TEMIP)
    }
    assertEquals(None, temip.next(500))
    assertEquals(Nil, errors(ERROR_INDEX_ERICSSON, "alarmId", "id-E-3"))
  }
}
