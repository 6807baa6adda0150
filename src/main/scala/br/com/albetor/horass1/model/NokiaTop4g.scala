/*
 * Converts between a two-field site record and a JSON object with snake_case keys, reading through
 * json4s extraction and writing through JsonDSL.
 */
package br.com.albetor.horass1.model

import org.json4s.JsonDSL._
import org.json4s.{DefaultFormats, CustomSerializer}
import org.json4s.JsonAST.JObject

case class NokiaTop4g(siteDistname: String, siteName: String)

class NokiaTop4gSerializer extends CustomSerializer[NokiaTop4g](format => ({
  case x: JObject =>
    implicit val formats = DefaultFormats
    // A missing or non-string key falls back to the placeholder EMPTY_VALUE instead of failing the
    // whole read.
    val siteDistname =  (x \ "site_distname").extractOrElse("EMPTY_VALUE")
    val siteName = (x \ "site_name").extractOrElse("EMPTY_VALUE")
    new NokiaTop4g(siteDistname, siteName)
}, {
    case x: NokiaTop4g =>
      ("site_distname" -> x.siteDistname) ~
      ("site_name" -> x.siteName)
}))
