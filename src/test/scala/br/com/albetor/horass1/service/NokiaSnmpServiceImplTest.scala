/*
 * Checks how the Nokia service maps the nbiObjectInstance path and optional information to the
 * trap's resource id and resource, using the topology documents TestServices seeds. The rows cover
 * a 2G BSC and BTS, a BCF name containing a space, a 3G RNC and cell, a 4G cell, a bare MRBTS and
 * an IMS instance. Separate tests cover the severity text and number, and the topology index key
 * and lookup value derived from an instance path.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.{Runner, TestServices}
import br.com.albetor.horass1.TestServices._
import org.junit.Assert._
import org.junit.Test

class NokiaSnmpServiceImplTest {

  private val svc = Runner.nokiaSvc

  @Test def toSnmpBuildsResourceOfEachTopology(): Unit = {
    TestServices.start()
    Seq(
      ("PLMN-PLMN/BSC-101", "NEName=BSC101|controlObjName=BSCSP01", "BSCSP01", "BSC.NOK.SP"),
      ("PLMN-PLMN/BSC-101/BCF-7/BTS-3", "NEName=BSC101|controlObjName=BSCSP01", "BSCSP01.SPCAP", "BTS.NOK.SP"),
      ("PLMN-PLMN/BSC-102/BCF-8 B/BTS-1", "NEName=BSC102|controlObjName=BSCSP02", "BSCSP02.SPB", "BTS.NOK.SP"),
      ("PLMN-PLMN/RNC-20", "NEName=RNC20|controlObjName=RNCRJ02", "RNCRJ02", "RNC.NOK.RJ"),
      ("PLMN-PLMN/RNC-20/WBTS-55/WCEL-1", "NEName=RNC20|controlObjName=RNCRJ02", "RNCRJ02.RJCOP", "NDB.NOK.RJ"),
      ("PLMN-PLMN/MRBTS-300/LNBTS-300/LNCEL-1", "NEName=MGBHZ01|controlObjName=MRBTS300", "MGBHZ01", "ENB.NOK.GB"),
      ("PLMN-PLMN/MRBTS-400", "NEName=|controlObjName=SGRSPCAM01", "SGRSPCAM01", "SGR.NOK.SP"),
      ("PLMN-PLMN/IMS-1", "controlObjName=IMSSP01", "IMSSP01", "IMS.NOK.SP")
    ).foreach { case (instance, optionalInformation, resourceId, resource) =>
      val snmp = svc.toSnmp(svc.toAlarm(nokiaAlarm("N-9", instance, optionalInformation)))
      assertEquals(instance, resourceId, snmp(ResourceId))
      assertEquals(instance, resource, snmp(Resource))
    }
  }

  @Test def severityTextAndNumber(): Unit = {
    def alarm(fields: String) = svc.toAlarm(s"{$fields}")
    // Severities 5, 1 and 2 map to OK, PROBLEM and WARNING. 3 comes back as itself, and a missing
    // severity gives empty text.
    assertEquals(Seq("OK", "PROBLEM", "WARNING", "3", ""),
      Seq(""""nbiPerceivedSeverity":"5"""", """"nbiPerceivedSeverity":"1"""", """"nbiPerceivedSeverity":"2"""",
        """"nbiPerceivedSeverity":"3"""", "").map(f => svc.getPerceivedSeverityText(alarm(f))))
    // A clear time turns severity 5 into 0; without one, the raw number is returned.
    assertEquals("0", svc.getPerceivedSeverity(alarm(""""nbiPerceivedSeverity":"5","nbiClearTime":"10:00"""")))
    assertEquals("5", svc.getPerceivedSeverity(alarm(""""nbiPerceivedSeverity":"5"""")))
    assertEquals("2", svc.getPerceivedSeverity(alarm(""""nbiPerceivedSeverity":"2"""")))
  }

  @Test def elasticKeyAndValue(): Unit = {
    // 2G uses site_distname once the path reaches BCF and bsc_distname at BSC level. 3G at RNC
    // level uses rnc_distname, and 4G uses site_distname.
    assertEquals("site_distname", svc.getElasticKey("nokiatoplog_2g", "P/BSC-1/BCF-2"))
    assertEquals("bsc_distname", svc.getElasticKey("nokiatoplog_2g", "P/BSC-1"))
    assertEquals("rnc_distname", svc.getElasticKey("nokiatoplog_3g", "P/RNC-1"))
    assertEquals("site_distname", svc.getElasticKey("nokiatoplog_4g", "P/MRBTS-1"))
    // The lookup value drops the last element for BTS, WCEL, LNCEL and TCSM paths, and a bare BSC
    // path is kept as it is.
    assertEquals("P/BSC-1/BCF-2", svc.getElasticValue("P/BSC-1/BCF-2/BTS-3"))
    assertEquals("P/RNC-1/WBTS-2", svc.getElasticValue("P/RNC-1/WBTS-2/WCEL-3"))
    assertEquals("P/MRBTS-1/LNBTS-1", svc.getElasticValue("P/MRBTS-1/LNBTS-1/LNCEL-2"))
    assertEquals("P/BSC-1", svc.getElasticValue("P/BSC-1/TCSM-4"))
    assertEquals("P/BSC-1", svc.getElasticValue("P/BSC-1"))
  }
}
