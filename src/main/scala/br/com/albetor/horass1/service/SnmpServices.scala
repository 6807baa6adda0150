/*
 * Defines a generic trait for alarm services that send SNMP v2c traps. Implementers turn a text
 * record into an alarm of type T, and turn that alarm into a map keyed by OID. getPayload fills a
 * template from that map. sendSnmpTrap looks up the target's address in configuration, builds a
 * trap PDU from the filled template and sends it over a new UDP transport. Errors raised after the
 * address lookup are logged, not rethrown.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.util.GlobalConstants
import com.typesafe.config.ConfigFactory
import org.apache.log4j.LogManager
import org.snmp4j.mp.SnmpConstants
import org.snmp4j.smi._
import org.snmp4j.transport.DefaultUdpTransportMapping
import org.snmp4j.{CommunityTarget, PDU, Snmp}

object SnmpServices {

  trait SnmpService[T] {

    val Log = LogManager.getLogger(SnmpService.getClass)
    val Conf = ConfigFactory.load()

    val TrapOID = ".1.3.6.1.4.1.20006.1.8"

    def toAlarm(record: String) : T
    def toSnmp(alarm: T) : Map[String, String]

    /**
     * Each entry is prepended, so the result is in reverse template order. A template value equal
     * to the string "%" is replaced by payload.get of its key, which gives Some(value) or None.
     * For example, template [(a,"%"),(b,1)] with payload a->x gives [(b,1),(a,Some(x))].
     */
    def getPayload(payload: Map[String, String], template: List[(String, Any)]) = {
      var response: List[(String, Any)] = Nil

      for (content <- template) {

        if (content._2 == "%") {
          response = (content._1, payload.get(content._1)) :: response
        } else {
          response = (content._1, content._2) :: response
        }
      }

      response
    }

    /**
     * target must equal one of the two GlobalConstants targets. Any other value throws here,
     * before the try block, so the caller receives that exception. The community string is read
     * from the temip entry for both targets.
     */
    def sendSnmpTrap(sysUpTime: Long, trapOid: String, payload: List[(String, Any)], target: String): Unit = {

      val snmpIp: String =  {

        if (GlobalConstants.TARGET_TEMIP == target) {
          Conf.getString("snmp.temip.ip")
        }
        else if (GlobalConstants.TARGET_LOGSTASH == target) {
          Conf.getString("snmp.logstash.ip")
        }
        else {
          throw new Exception(s"Unable to get a valid ip address, invalid target system: ${target}")
        }
      }

      val snmpPort: String = {

        if (GlobalConstants.TARGET_TEMIP == target) {
          Conf.getString("snmp.temip.port")
        }
        else if (GlobalConstants.TARGET_LOGSTASH == target) {
          Conf.getString("snmp.logstash.port")
        }
        else {
          throw new Exception(s"Unable to get a valid port, invalid target system: ${target}")
        }
      }

      val snmpCommunity: String = Conf.getString("snmp.temip.community")

      var transport: DefaultUdpTransportMapping = null
      try {
        Log.info("[*] systime: " + sysUpTime)
        transport = new DefaultUdpTransportMapping
        transport.listen

        val comtarget = new CommunityTarget
        comtarget.setCommunity(new OctetString(snmpCommunity))
        comtarget.setVersion(SnmpConstants.version2c)
        comtarget.setAddress(new UdpAddress(snmpIp + "/" + snmpPort))
        comtarget.setRetries(2)
        comtarget.setTimeout(5000)

        val pdu = new PDU
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(sysUpTime)))
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)))
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress(snmpIp)))

        // Int values become Integer32, and String or Some values become OctetString. Any other
        // value, including the None that getPayload gives for a missing key, throws, and no trap
        // is sent.
        for (i <- payload) {
          i._2 match {
            case value: Int => pdu.add(new VariableBinding(new OID(i._1), new Integer32(value)))
            case value: String => pdu.add(new VariableBinding(new OID(i._1), new OctetString(value)))
            case value: Some[String] => pdu.add(new VariableBinding(new OID(i._1), new OctetString(value.get)))
            case _ => throw new Exception(s"[X] Type of variable ${i.toString()} not mapped (not Int or String)!")
          }
        }

        pdu.setType(PDU.TRAP)
        val snmp = new Snmp(transport)

        Log.info("[*] Sending V2 Trap " + pdu.toString() + " to " + snmpIp + " on Port " + snmpPort)
        Log.info("[O] Response: " + snmp.send(pdu, comtarget))

        snmp.close
      } catch {
        // Errors are only logged here, so the caller cannot tell a failed send from a successful
        // one.
        case e: Exception =>
          Log.error("Error in Sending V2 Trap to " + snmpIp + " on Port " + snmpPort)
          e.printStackTrace

          Log.error("Exception Message = " + e.getMessage)
      } finally {
        // Releases the socket and its listener thread when the trap fails too.
        if (transport != null) transport.close
      }
    }

  }

}
