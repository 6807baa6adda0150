/*
 * Converts NokiaTop3g to and from JSON objects with snake_case keys rnc_distname and
 * site_distname, through one json4s custom serializer.
 */
package br.com.albetor.horass1.model

import org.json4s._
import org.json4s.JsonDSL._

case class NokiaTop3g(rncDistname: String, siteDistname: String)

class NokiaTop3gSerializer extends CustomSerializer[NokiaTop3g](_ => {

  ( {
    case jsonObj: JObject =>
      implicit val formats = DefaultFormats
      // A missing or unextractable field becomes "EMPTY_VALUE" instead of throwing.
      NokiaTop3g(
        rncDistname = (jsonObj \ "rnc_distname").extractOrElse[String]("EMPTY_VALUE"),
        siteDistname = (jsonObj \ "site_distname").extractOrElse[String]("EMPTY_VALUE"))
  }, {
    case x: NokiaTop3g =>
      ("rnc_distname" -> x.rncDistname) ~
        ("site_distname" -> x.siteDistname)
  }
  )
}
)
