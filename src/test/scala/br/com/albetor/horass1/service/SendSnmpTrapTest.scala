/*
 * Checks that each of three trap senders frees its UDP listener after a failed send, by comparing
 * the transport threads alive before and after the send. The failure is forced with a variable
 * binding whose value is None. The test then waits up to two seconds, polling every 20 ms, for any
 * new listener thread to end.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.Runner
import br.com.albetor.horass1.util.GlobalConstants.TARGET_TEMIP
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class SendSnmpTrapTest {

  /**
   * Each live thread with this name prefix counts as an open listener.
   */
  private def listeners = Thread.getAllStackTraces.keySet.asScala.filter(_.getName.startsWith("DefaultUDPTransportMapping")).toSet

  @Test def failedTrapReleasesItsSocketInEveryVersion(): Unit = {
    val missingValue = List(".1.3.6.1.4.1.20006.1.4.1.1" -> None)
    val senders = Seq[() => Unit](
      () => Runner.nokiaSvc.sendSnmpTrap(1, Runner.nokiaSvc.TrapOID, missingValue, TARGET_TEMIP),
      () => SnmpService.sendSnmpTrap(1, SnmpService.TrapOID, missingValue, TARGET_TEMIP),
      () => new EricssonSnmp().sendSnmpTrap(1, SnmpService.TrapOID, missingValue, TARGET_TEMIP))
    for ((send, i) <- senders.zipWithIndex) {
      val before = listeners
      send()
      val deadline = System.currentTimeMillis + 2000
      while ((listeners -- before).nonEmpty && System.currentTimeMillis < deadline) Thread.sleep(20)
      assertEquals(s"sender $i", Set.empty, listeners -- before)
    }
  }
}
