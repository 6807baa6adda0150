/*
 * Turns raw string records into alarms of type T and forwards them as SNMP v2c traps.
 * Implementations supply parsing, field mapping, severity checks and processAlarm, while the trait
 * supplies getPayload, which fills a field template from a payload map, and sendSnmpTrap, which
 * builds and sends the trap PDU. The target name picks the address and port from config, but the
 * community string is always read from the temip entry.
 */
package br.com.albetor.horass1.service

import org.apache.log4j.{LogManager, Logger}

import com.typesafe.config.ConfigFactory

import org.snmp4j._
import org.snmp4j.mp.SnmpConstants
import org.snmp4j.smi._
import org.snmp4j.transport.DefaultUdpTransportMapping

import br.com.albetor.horass1.util.GlobalConstants._

object Services {

  trait SnmpService[T] {

    val Log: Logger = LogManager.getLogger(Services.getClass)

    val Conf = ConfigFactory.load()
    val TrapOID = ".1.3.6.1.4.1.20006.1.8"

    def toAlarm(record: String): T

    def toSnmp(alarm: T): Map[String, String]

    def isPerceivedSeverityOk(alarm: T): Boolean

    def getPerceivedSeverityText(alarm: T): String

    def getPerceivedSeverity(alarm: T): String

    def processAlarm(record: String, sysTime: Long, target: String)

    /**
     * Entries whose value is "%" take payload.get of their key, which is an Option, and other
     * entries pass through unchanged. Prepending reverses the order: the template [(a,1),(b,"%")]
     * with payload b->x gives [(b,Some(x)),(a,1)].
     */
    def getPayload(payload: Map[String, String], template: List[(String, Any)]): List[(String, Any)] = {
      var response: List[(String, Any)] = List()

      // "%" marks a template entry whose value is taken from the payload
      template.foreach { content =>
        if (content._2 == "%") response ::= (content._1, payload.get(content._1)) else response ::= (content._1, content._2)
      }

      response
    }

    def sendSnmpTrap(sysUpTime: Long, trapOid: String, payload: List[(String, Any)], target: String) {
      // An unknown target throws here, before the try block, so the caller gets the exception
      // instead of a log line.
      val snmpIp = if (TARGET_TEMIP == target) Conf.getString("conf.snmp.temip.ip")
      else if (TARGET_LOGSTASH == target) Conf.getString("conf.snmp.logstash.ip")
      else throw new Exception(s"Unable to get a valid ip address, invalid target system: $target")

      val snmpPort = if (TARGET_TEMIP == target) Conf.getString("conf.snmp.temip.port")
      else if (TARGET_LOGSTASH == target) Conf.getString("conf.snmp.logstash.port")
      else throw new Exception(s"Unable to get a valid port, invalid target system: $target")

      val snmpCommunity = Conf.getString("conf.snmp.temip.community")

      var transport: DefaultUdpTransportMapping = null
      try {
        Log.info("[*] systime: " + sysUpTime)

        transport = new DefaultUdpTransportMapping
        transport.listen

        val comtarget = new CommunityTarget
        comtarget.setCommunity(new OctetString(snmpCommunity))
        comtarget.setVersion(SnmpConstants.version2c);
        comtarget.setAddress(new UdpAddress(s"$snmpIp/$snmpPort"))
        comtarget.setRetries(2)
        comtarget.setTimeout(5000)

        val pdu = new PDU
        // SNMPv2 traps carry sysUpTime first and snmpTrapOID second, ahead of the payload
        // bindings.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(sysUpTime)))
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)))
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress(snmpIp)))

        payload.foreach{ i => 
          // Int becomes Integer32, and String and Some both become OctetString; a None, as
          // getPayload yields for a missing key, hits the last branch, so the trap is not sent.
          if (i._2.isInstanceOf[Int])
            pdu.add(new VariableBinding(new OID(i._1), new Integer32(i._2.asInstanceOf[Int])))
          else if (i._2.isInstanceOf[String])
            pdu.add(new VariableBinding(new OID(i._1), new OctetString(i._2.toString)))
          else if (i._2.isInstanceOf[Some[String]])
            pdu.add(new VariableBinding(new OID(i._1), new OctetString(i._2.asInstanceOf[Some[String]].get)))
          else throw new Exception(s"[X] Type of variable ${i} not mapped (not Int or String)!") }

        pdu.setType(PDU.TRAP)

        val snmp = new Snmp(transport)

        Log.info(s"[*] Sending V2 Trap ${pdu} to ${snmpIp} on Port ${snmpPort}")

        val response = snmp.send(pdu, comtarget)

        Log.info(s"[O] Response: ${response}")

        snmp.close
      } catch {
        // Failures while building or sending the trap are logged and swallowed, so the caller
        // cannot tell that the trap was lost.
        case e: Exception => {
          Log.error(s"Error in Sending V2 Trap to ${snmpIp} on Port ${snmpPort}")
          e.printStackTrace
          Log.error("Exception Message = " + e.getMessage)
        }
      } finally {
        // Releases the socket and its listener thread when the trap fails too.
        if (transport != null) transport.close
      }
    }

  }
}
