/*
 * Converts Nokia alarm records, given as JSON text, into SNMP trap payloads keyed by OID, and
 * sends them. processAlarm parses the record, then toSnmp picks a branch from the topology that
 * getCoreTopology reads out of the alarm. Radio-network alarms (2G, 3G, 4G) go through an
 * Elasticsearch lookup of the managed object's resource names before the five-argument getPayload
 * assembles the OID map. Core-network alarms build the same seven OIDs straight from the
 * controlObjName in the optional information. When toSnmp yields an empty map, as it does for an
 * unrecognised topology or when a radio-network payload cannot be built, processAlarm sends the
 * alarm to the Nokia error index instead of sending a trap.
 */
package br.com.albetor.horass1.service

import br.com.albetor.horass1.util.{ GlobalConstants, UtilFunctions }
import br.com.albetor.horass1.model.{ NokiaAlarm, NokiaAlarmSerializer }
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization.read

class NokiaSnmpServiceImpl extends Services.SnmpService[NokiaAlarm] {

  /**
   * Formats picked up implicitly by read in toAlarm; the extra NokiaAlarmSerializer governs how
   * the JSON record becomes a NokiaAlarm.
   */
  implicit val fmt = DefaultFormats + new NokiaAlarmSerializer()

  /**
   * OID and value pairs handed to the two-argument getPayload together with toSnmp's map. The
   * entries marked "%" are exactly the seven OIDs that getPayload and the getCore* methods fill.
   * The other entries carry fixed values.
   */
  val template = List((".1.3.6.1.4.1.20006.1.4.1.1", "%"),
    (".1.3.6.1.4.1.20006.1.4.1.2", "%"),
    (".1.3.6.1.4.1.20006.1.4.1.3", "3"),
    (".1.3.6.1.4.1.20006.1.4.1.4", "4"),
    (".1.3.6.1.4.1.20006.1.1.1.2", "%"),
    (".1.3.6.1.4.1.20006.1.1.1.4", "6"),
    (".1.3.6.1.4.1.20006.1.3.1.6", "7"),
    (".1.3.6.1.4.1.20006.1.3.1.7", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.8", "0"),
    (".1.3.6.1.4.1.20006.1.3.1.9", "0"),
    (".1.3.6.1.4.1.20006.1.3.1.10", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.11", "0"),
    (".1.3.6.1.4.1.20006.1.3.1.12", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.17", "%"),
    (".1.3.6.1.4.1.20006.1.3.1.18", "BUFF"))

  /**
   * Has no error handling of its own, so a record that json4s cannot read makes processAlarm throw
   * before anything is sent or indexed.
   */
  override def toAlarm(record: String): NokiaAlarm = read[NokiaAlarm](record)

  /**
   * The branches are tried in this order and compared with contains, so the first constant found
   * inside the topology string wins. A topology that matches none of them, including the "" that
   * getCoreTopology returns on failure, gives an empty map.
   */
  override def toSnmp(alarm: NokiaAlarm): Map[String, String] = {
    // getCoreTopology reparses the alarm on every test; it reads only the alarm, so each call
    // returns the same value.
    if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_BSC)) {
      get2gBSC(alarm)
    } else if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_RNC)) {
      get3gRNC(alarm)
    } else if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_MRBTS)) {
      get4gMRBTS(alarm)
    } else if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_IMS)) {
      getCoreIMS(alarm)
    } else if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_MSS)) {
      getCoreMSS(alarm)
    } else if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_BGW)) {
      getCoreBGW(alarm)
    } else if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_TAS)) {
      getCoreTAS(alarm)
    } else if (getCoreTopology(alarm).contains(GlobalConstants.NOKIA_TOPOLOGY_MGW)) {
      getCoreMGW(alarm)
    } else { Map.empty[String, String] }
  }
  
  /**
   * Human-readable severity: "5" becomes OK, "1" PROBLEM and "2" WARNING. Any other code passes
   * through unchanged, and a missing severity gives "".
   */
  override def getPerceivedSeverityText(alarm: NokiaAlarm): String = {
    if (alarm.nbiPerceivedSeverity.getOrElse("") == "5") {
      "OK"
    } else if (alarm.nbiPerceivedSeverity.getOrElse("") == "1") {
      "PROBLEM"
    } else if (alarm.nbiPerceivedSeverity.getOrElse("") == "2") {
      "WARNING"
    } else {
      alarm.nbiPerceivedSeverity.getOrElse("")
    }
  }

  /**
   * Numeric severity for the trap. "1" and "2" pass as they are, and "5" becomes "0" only when the
   * alarm also has a clear time. A "5" without a clear time stays "5", and a missing severity
   * gives "".
   */
  override def getPerceivedSeverity(alarm: NokiaAlarm): String = {
    if (alarm.nbiPerceivedSeverity.getOrElse("") == "1") {
      "1"
    } else if (alarm.nbiPerceivedSeverity.getOrElse("") == "2") {
      "2"
    } else if (alarm.nbiPerceivedSeverity.getOrElse("") == "5" && alarm.nbiClearTime.isDefined) {
      "0"
    } else {
      alarm.nbiPerceivedSeverity.getOrElse("")
    }
  }
  
  override def isPerceivedSeverityOk(alarm: NokiaAlarm): Boolean = throw new UnsupportedOperationException("method not implemented!")
  
  /**
   * No exception is caught here, so anything thrown by parsing, by the core branches or by the
   * lookups reaches the caller.
   */
  override def processAlarm(record: String, sysTime: Long, target: String): Unit = {
    val alarm = toAlarm(record)
    val snmp = toSnmp(alarm)

    // Empty means no branch could build a payload, so the raw alarm goes to the error index and no
    // trap is sent.
    if (snmp.isEmpty) {      
      ElasticsearchService.sendToErrorIndex(alarm, GlobalConstants.ERROR_INDEX_NOKIA)
    } else {
      // This is the two-argument getPayload, which merges the OID map with the template; it is not
      // the five-argument one declared in this class.
      val payload = getPayload(snmp, template)  
      sendSnmpTrap(sysTime, TrapOID, payload, target)
    }
  }

  /**
   * Chooses the Elasticsearch field to search on. Any instance with three or more "/" segments
   * uses site_distname whatever the index. Shorter ones go by index, e.g. "PLMN-PLMN/BSC-1" under
   * nokiatoplog_2g gives bsc_distname. An empty instance splits into one segment and also goes by
   * index.
   */
  def getElasticKey(index: String, instance: String): String = {
    val objInstance = instance.split("/")
    if (objInstance.length >= 3) {
      return "site_distname"
    }
    // The 4G case and the default give the same key.
    index match {
      case "nokiatoplog_2g" => {
        "bsc_distname"
      }
      case "nokiatoplog_3g" => {
        "rnc_distname"
      }
      case "nokiatoplog_4g" => {
        "site_distname"
      }
      case _ => {
        "site_distname"
      }
    }
  }

  /**
   * Builds the distinguished name searched for, the partner of getElasticKey. With three or more
   * segments it keeps three when the third segment's prefix before "-" is BCF, WBTS or LNBTS, else
   * two. For example "PLMN-PLMN/BSC-1/BCF-2/BTS-3" gives "PLMN-PLMN/BSC-1/BCF-2", while
   * "PLMN-PLMN/BSC-1/TRX-5" gives "PLMN-PLMN/BSC-1".
   */
  def getElasticValue(instance: String): String = {
    val objInstance = instance.split("/")

    if (objInstance.length >= 3) {
      val site = objInstance(2).split("-")(0)
      site match {
        case "BCF" => {
          objInstance.slice(0, 3).mkString("/")
        }
        case "WBTS" => {
          objInstance.slice(0, 3).mkString("/")
        }
        case "LNBTS" => {
          objInstance.slice(0, 3).mkString("/")
        }
        case _ => {
          objInstance.slice(0, 2).mkString("/")
        }
      }
    } else {
      // Split then rejoin returns shorter instances as they were, except that trailing empty
      // segments are dropped, so "a/b/" becomes "a/b".
      objInstance.mkString("/")
    }
  }

  /**
   * Fields read back from the Elasticsearch hit; the getUf* and getSite* methods below look up
   * exactly these names in resourceMap.
   */
  def getResourceKeys(index: String): List[String] = {
    index match {
      case "nokiatoplog_2g" => {
        List("bsc_name", "site_name")
      }
      case "nokiatoplog_3g" => {
        List("rnc_name", "site_name")
      }
      case "nokiatoplog_4g" => {
        List("site_name")
      }
      case _ => {
        List("site_name")
      }
    }
  }

  /**
   * An unknown key throws here; getPayload's catch turns that into an empty map, and the alarm
   * then goes to the error index.
   */
  def getConcentrador2G(nbiObjKey: String): String = {
    nbiObjKey match {
      case "bsc_distname" => "BSC.NOK"
      case "site_distname" => "BTS.NOK"
      case _ => throw new Exception("[getConcentrador2G] nbiObjKey not match with options")
    }
  }

  def getConcentrador3G(nbiObjKey: String): String = {
    nbiObjKey match {
      case "rnc_distname" => "RNC.NOK"
      case "site_distname" => "NDB.NOK"
      case _ => throw new Exception("[getConcentrador3G] nbiObjKey not match with options")
    }
  }

  /**
   * 4G knows only site_distname, which getElasticKey always returns for the 4G index.
   */
  def getConcentrador4G(nbiObjKey: String, nbiObjValue: String, optInf: Map[String, String]): String = {
    nbiObjKey match {
      case "site_distname" => {
        // Picks SGR.NOK only when NEName is empty, controlObjName is non-empty, the part of
        // controlObjName before its first "-" does not contain iOMS, and the searched name has
        // exactly two segments. Anything else gives ENB.NOK. A missing NEName or controlObjName
        // key makes Map.apply throw, which getPayload catches.
        if (!optInf("NEName").isEmpty ||
          optInf("controlObjName").isEmpty ||
          optInf("controlObjName").split("-")(0).contains("iOMS") ||
          !(nbiObjValue.split("/").length == 2)) {
          "ENB.NOK"
        } else {
          "SGR.NOK"
        }
      }
      case _ => throw new Exception("[getConcentrador4G] nbiObjKey not match with options")
    }
  }

  /**
   * Takes characters at positions 3 and 4 of bsc_name for both 2G concentrators; "ABCXY9" gives
   * "XY". A concentrator outside the cases raises MatchError, which getPayload also catches.
   */
  def getUf2G(concentrator: String, resourceMap: Map[String, String]): String = {
    concentrator match {
      case "BSC.NOK" => resourceMap("bsc_name").slice(3, 5)
      case "BTS.NOK" => resourceMap("bsc_name").slice(3, 5)
    }
  }

  def getUf3G(concentrator: String, resourceMap: Map[String, String]): String = {
    concentrator match {
      case "RNC.NOK" => resourceMap("rnc_name").slice(3, 5)
      case "NDB.NOK" => resourceMap("rnc_name").slice(3, 5)
    }
  }

  /**
   * Reads the two-character value from controlObjName for SGR.NOK and from site_name for ENB.NOK,
   * depending on the concentrator.
   */
  def getUf4G(concentrator: String, optInf: Map[String, String], resourceMap: Map[String, String]): String = {
    concentrator match {
      // The first two of the last seven characters; "ABCD-XY12345" gives "XY". A name shorter than
      // seven characters just yields its own first two.
      case "SGR.NOK" => optInf("controlObjName").takeRight(7).take(2)
      case "ENB.NOK" => {
        // Site names containing ES0 take positions 4 and 5 ("ZES0AB1" gives "AB"); others take
        // positions 1 and 2 ("QAB123" gives "AB").
        if (resourceMap("site_name").contains("ES0")) {
          resourceMap("site_name").slice(4, 6)
        } else {
          resourceMap("site_name").slice(1, 3)
        }
      }
    }
  }

  /**
   * The controller-level concentrator uses the controller name alone. The site-level one prefixes
   * the site name with the controller name and a dot, which later splits back out in getPayload.
   */
  def getSite2G(concentrator: String, resourceMap: Map[String, String]): String = {
    concentrator match {
      case "BSC.NOK" => resourceMap("bsc_name")
      case "BTS.NOK" => s"${resourceMap("bsc_name")}.${resourceMap("site_name")}"
    }
  }

  def getSite3G(concentrator: String, resourceMap: Map[String, String]): String = {
    concentrator match {
      case "RNC.NOK" => resourceMap("rnc_name")
      case "NDB.NOK" => s"${resourceMap("rnc_name")}.${resourceMap("site_name")}"
    }
  }

  /**
   * For SGR.NOK the whole controlObjName is the site, so any dots in it become part of
   * resourceFormat01.
   */
  def getSite4G(concentrator: String, optInf: Map[String, String], resourceMap: Map[String, String]): String = {
    concentrator match {
      case "SGR.NOK" => optInf("controlObjName")
      case "ENB.NOK" => resourceMap("site_name")
    }
  }

  /**
   * Assembles the radio-network OID map from the concentrator, the value derived from it and the
   * site chosen for this index. Any exception inside the try, including MatchError from an
   * unexpected concentrator, yields an empty map rather than propagating.
   */
  def getPayload(alarm: NokiaAlarm, index: String, nbiObjKey: String, nbiObjValue: String, resourceMap: Map[String, String]): Map[String, String] = {
    // An empty lookup result means the object was not found, and the empty map sends the alarm to
    // the error index.
    if (resourceMap.isEmpty) {
      Map.empty[String, String]
    } else {
      // Parsed before the try, so a missing optional information field or a str2map failure
      // propagates to the caller instead of becoming an empty map.
      val optInf = UtilFunctions.str2map(alarm.nbiOptionalInformation.get)
      try {

        // The callers pass only these three index names.
        val concentrator = index match {
          case "nokiatoplog_2g" => getConcentrador2G(nbiObjKey)
          case "nokiatoplog_3g" => getConcentrador3G(nbiObjKey)
          case "nokiatoplog_4g" => getConcentrador4G(nbiObjKey, nbiObjValue, optInf)
        }
        val uf = index match {
          case "nokiatoplog_2g" => getUf2G(concentrator, resourceMap)
          case "nokiatoplog_3g" => getUf3G(concentrator, resourceMap)
          case "nokiatoplog_4g" => getUf4G(concentrator, optInf, resourceMap)
        }
        val site = index match {
          case "nokiatoplog_2g" => getSite2G(concentrator, resourceMap)
          case "nokiatoplog_3g" => getSite3G(concentrator, resourceMap)
          case "nokiatoplog_4g" => getSite4G(concentrator, optInf, resourceMap)
        }

        // The concentrator already contains a dot, so the dotted string has the concentrator's two
        // parts, the derived value, then the site's parts.
        val recurso = concentrator + "." + uf + "." + site

        // Everything from the fourth dot-separated piece on, i.e. the site. The upper bound is the
        // string length, which is never below the piece count, so the slice runs to the end.
        // "BTS.NOK.XY.B1.S2" gives "B1.S2".
        val resourceFormat01 = recurso.split("\\.").slice(3, recurso.length).mkString(".")
        // The first three pieces; the same example gives "BTS.NOK.XY". A "." inside the derived
        // value would shift both splits.
        val resourceFormat02 = recurso.split("\\.").slice(0, 3).mkString(".")

        return Map(
          ".1.3.6.1.4.1.20006.1.4.1.1" -> getPerceivedSeverityText(alarm),
          ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(""),
          ".1.3.6.1.4.1.20006.1.1.1.2" -> resourceFormat01,
          ".1.3.6.1.4.1.20006.1.3.1.7" -> getPerceivedSeverity(alarm),
          ".1.3.6.1.4.1.20006.1.3.1.10" -> resourceFormat02,
          ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(""),
          ".1.3.6.1.4.1.20006.1.3.1.17" -> getNbiSpecificProblem(alarm))

      } catch {
        // Covers Map.apply on missing keys, MatchError and the concentrator exceptions alike.
        case msg: Exception => {
          return Map.empty[String, String]
        }
      }
    }
  }

  /**
   * The 2G, 3G and 4G builders differ only in the index name, which decides the key, value,
   * searched fields and concentrator rules used downstream.
   */
  def get2gBSC(alarm: NokiaAlarm): Map[String, String] = {
    val index = "nokiatoplog_2g"
    val nbiObjKey = getElasticKey(index, alarm.nbiObjectInstance.getOrElse(""))
    val nbiObjValue = getElasticValue(alarm.nbiObjectInstance.getOrElse(""))
    val keys = getResourceKeys(index)

    // getElastic runs the search for the key and value, and getElasticData reduces the result to
    // the listed fields. getPayload treats an empty result as not found.
    val resourceMap = ElasticsearchService.getElasticData(ElasticsearchService.getElastic(index, nbiObjKey, nbiObjValue), keys)
    getPayload(alarm, index, nbiObjKey, nbiObjValue, resourceMap)
  }

  def get3gRNC(alarm: NokiaAlarm): Map[String, String] = {
    val index = "nokiatoplog_3g"
    val nbiObjKey = getElasticKey(index, alarm.nbiObjectInstance.getOrElse(""))
    val nbiObjValue = getElasticValue(alarm.nbiObjectInstance.getOrElse(""))
    val keys = getResourceKeys(index)

    val resourceMap = ElasticsearchService.getElasticData(ElasticsearchService.getElastic(index, nbiObjKey, nbiObjValue), keys)
    getPayload(alarm, index, nbiObjKey, nbiObjValue, resourceMap)
  }

  def get4gMRBTS(alarm: NokiaAlarm): Map[String, String] = {
    val index = "nokiatoplog_4g"
    val nbiObjKey = getElasticKey(index, alarm.nbiObjectInstance.getOrElse(""))
    val nbiObjValue = getElasticValue(alarm.nbiObjectInstance.getOrElse(""))
    val keys = getResourceKeys(index)

    val resourceMap = ElasticsearchService.getElasticData(ElasticsearchService.getElastic(index, nbiObjKey, nbiObjValue), keys)
    getPayload(alarm, index, nbiObjKey, nbiObjValue, resourceMap)
  }

  /**
   * Reads the topology tag. For core elements it is the first three characters after the first
   * "controlObjName=". For everything else it is the prefix before "-" of the second "/" segment
   * of the object instance, so "PLMN-PLMN/BSC-1/BCF-2" gives "BSC".
   */
  def getCoreTopology(alarm: NokiaAlarm): String = {
    try {
      // Runs first for every alarm, so a missing optional information field, no "controlObjName="
      // or fewer than three characters after it throws and gives "". That holds even for radio
      // alarms whose instance would have yielded a tag.
      val core = alarm.nbiOptionalInformation.get.split("controlObjName=")(1).substring(0, 3)
      core match {
        case GlobalConstants.NOKIA_TOPOLOGY_IMS => {
          core
        }
        case GlobalConstants.NOKIA_TOPOLOGY_MSS => {
          core
        }
        case GlobalConstants.NOKIA_TOPOLOGY_BGW => {
          core
        }
        case GlobalConstants.NOKIA_TOPOLOGY_TAS => {
          core
        }
        case GlobalConstants.NOKIA_TOPOLOGY_MGW => {
          core
        }
        case _ => {
          // An instance with only one segment throws on index 1, which the catch also turns into
          // "".
          if (alarm.nbiObjectInstance.isEmpty) "" else alarm.nbiObjectInstance.get.split("/")(1).split("-")(0)
        }
      }
    } catch {
      // The empty result matches no branch in toSnmp, so the alarm ends up in the error index.
      case msg: Exception => {
        ""
      }
    }
  }

  def getCoreUf(alarm: NokiaAlarm): String = {
    // The fourth and fifth characters after controlObjName=; a shorter name gives what it has.
    alarm.nbiOptionalInformation.get.split("controlObjName=")(1).slice(3, 5)
  }

  /**
   * Returns all text after the first "controlObjName=" up to any second occurrence, with nothing
   * trimmed. Other fields that follow it in the optional information string stay attached.
   */
  def getCoreSite(alarm: NokiaAlarm): String = {
    alarm.nbiOptionalInformation.get.split("controlObjName=")(1)
  }

  /**
   * Core builders need no lookup. toSnmp routes here only after getCoreTopology found
   * "controlObjName=" with at least three characters, so the .get and split index in getCoreUf and
   * getCoreSite cannot fail by then. The MSS, BGW, TAS and MGW builders below repeat these steps
   * with their own concentrator prefix.
   */
  def getCoreIMS(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity = getPerceivedSeverity(alarm)
    val uf = getCoreUf(alarm)
    val siteName = getCoreSite(alarm)
    // With a site value S whose fourth and fifth characters are XY, this gives "IMS.NOK.XY.S". The
    // splits below then yield S and "IMS.NOK.XY", as in getPayload.
    val recurso = "IMS.NOK" + "." + uf + "." + siteName

    // A site containing dots keeps them, because the pieces from the fourth on are joined back
    // with ".".
    val resourceFormat01 = recurso.split("\\.").slice(3, recurso.length).mkString(".")
    val resourceFormat02 = recurso.split("\\.").slice(0, 3).mkString(".")

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText,
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.1.1.2" -> resourceFormat01,
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity,
      ".1.3.6.1.4.1.20006.1.3.1.10" -> resourceFormat02,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.3.1.17" -> getNbiSpecificProblem(alarm))

  }

  def getCoreMSS(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity = getPerceivedSeverity(alarm)
    val uf = getCoreUf(alarm)
    val siteName = getCoreSite(alarm)
    val recurso = "MSS.NOK" + "." + uf + "." + siteName

    val resourceFormat01 = recurso.split("\\.").slice(3, recurso.length).mkString(".")
    val resourceFormat02 = recurso.split("\\.").slice(0, 3).mkString(".")

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText,
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.1.1.2" -> resourceFormat01,
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity,
      ".1.3.6.1.4.1.20006.1.3.1.10" -> resourceFormat02,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.3.1.17" -> getNbiSpecificProblem(alarm))

  }

  def getCoreBGW(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity = getPerceivedSeverity(alarm)
    val uf = getCoreUf(alarm)
    val siteName = getCoreSite(alarm)
    val recurso = "BGW.NOK" + "." + uf + "." + siteName

    val resourceFormat01 = recurso.split("\\.").slice(3, recurso.length).mkString(".")
    val resourceFormat02 = recurso.split("\\.").slice(0, 3).mkString(".")

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText,
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.1.1.2" -> resourceFormat01,
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity,
      ".1.3.6.1.4.1.20006.1.3.1.10" -> resourceFormat02,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.3.1.17" -> getNbiSpecificProblem(alarm))

  }

  def getCoreTAS(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity = getPerceivedSeverity(alarm)
    val uf = getCoreUf(alarm)
    val siteName = getCoreSite(alarm)
    val recurso = "TAS.NOK" + "." + uf + "." + siteName

    val resourceFormat01 = recurso.split("\\.").slice(3, recurso.length).mkString(".")
    val resourceFormat02 = recurso.split("\\.").slice(0, 3).mkString(".")

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText,
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.1.1.2" -> resourceFormat01,
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity,
      ".1.3.6.1.4.1.20006.1.3.1.10" -> resourceFormat02,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.3.1.17" -> getNbiSpecificProblem(alarm))

  }

  def getCoreMGW(alarm: NokiaAlarm): Map[String, String] = {
    val perceivedSeverityText = getPerceivedSeverityText(alarm)
    val perceivedSeverity = getPerceivedSeverity(alarm)
    val uf = getCoreUf(alarm)
    val siteName = getCoreSite(alarm)
    val recurso = "MGW.NOK" + "." + uf + "." + siteName

    val resourceFormat01 = recurso.split("\\.").slice(3, recurso.length).mkString(".")
    val resourceFormat02 = recurso.split("\\.").slice(0, 3).mkString(".")

    Map(
      ".1.3.6.1.4.1.20006.1.4.1.1" -> perceivedSeverityText,
      ".1.3.6.1.4.1.20006.1.4.1.2" -> alarm.nbiAlarmId.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.1.1.2" -> resourceFormat01,
      ".1.3.6.1.4.1.20006.1.3.1.7" -> perceivedSeverity,
      ".1.3.6.1.4.1.20006.1.3.1.10" -> resourceFormat02,
      ".1.3.6.1.4.1.20006.1.3.1.12" -> alarm.nbiAdditionalText.getOrElse(""),
      ".1.3.6.1.4.1.20006.1.3.1.17" -> getNbiSpecificProblem(alarm))

  }

  /**
   * Packs every alarm field into one semicolon-separated key=value string for the specific-problem
   * OID, with "" for absent fields.
   */
  def getNbiSpecificProblem(alarm: NokiaAlarm): String = {

    val nbiPerceivedSeverity = alarm.nbiPerceivedSeverity.getOrElse("")
    val nbiAlarmTime = alarm.nbiAlarmTime.getOrElse("")
    val nbiEventTime = alarm.nbiEventTime.getOrElse("")
    val SNMPv2 = alarm.SNMPv2.getOrElse("")
    val nbiOptionalInformation = alarm.nbiOptionalInformation.getOrElse("")
    val sysUpTime = alarm.sysUpTime.getOrElse("")
    val timestamp = alarm.timestamp.getOrElse("")
    val nbiAlarmType = alarm.nbiAlarmType.getOrElse("")
    val nbiSpecificProblem = alarm.nbiSpecificProblem.getOrElse("")
    val nbiAdditionalText = alarm.nbiAdditionalText.getOrElse("")
    val host = alarm.host.getOrElse("")
    val tipo = alarm.tipo.getOrElse("")
    val nbiObjectInstance = alarm.nbiObjectInstance.getOrElse("")
    val version = alarm.version.getOrElse("")
    val nbiProbableCause = alarm.nbiProbableCause.getOrElse("")
    val nbiProposedRepairAction = alarm.nbiProposedRepairAction.getOrElse("")
    val nbiAlarmId = alarm.nbiAlarmId.getOrElse("")
    val nbiClearUser = alarm.nbiClearUser.getOrElse("")

    // Field order is fixed here, not taken from the alarm. SNMPv2, timestamp, tipo and version
    // appear under the labels SNMPv2-MIB::snmpTrapOID.0, @timestamp, type and @version. Values are
    // inserted as they are, with no escaping of ";" or "=".
    return (s"nbiSpecificProblem=$nbiSpecificProblem" +
      s";nbiAdditionalText=$nbiAdditionalText" +
      s";nbiOptionalInformation=$nbiOptionalInformation" +
      s";nbiEventTime=$nbiEventTime" +
      s";nbiAlarmId=$nbiAlarmId" +
      s";nbiObjectInstance=$nbiObjectInstance" +
      s";nbiPerceivedSeverity=$nbiPerceivedSeverity" +
      s";nbiAlarmTime=$nbiAlarmTime" +
      s";SNMPv2-MIB::snmpTrapOID.0=$SNMPv2" +
      s";sysUpTime=$sysUpTime" +
      s";@timestamp=$timestamp" +
      s";nbiAlarmType=$nbiAlarmType" +
      s";host=$host" +
      s";type=$tipo" +
      s";@version=$version" +
      s";nbiProbableCause=$nbiProbableCause" +
      s";nbiProposedRepairAction=$nbiProposedRepairAction" +
      s";nbiClearUser=$nbiClearUser")

  }

}
