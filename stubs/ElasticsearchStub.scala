/*
 * STAND-IN, not Elasticsearch: a small in-memory HTTP server that answers only the two calls
 * that service/ElasticsearchService makes, for tests and local runs where no Elasticsearch can be
 * had. Built onto the test classpath only.
 *   POST /{index}/{type}                          stores the JSON body in that index
 *   GET  /{index}/{type}/_search?q=FIELD:"VALUE"  {"hits":{"hits":[{"_source":{...}}, ...]}}
 *                                                 with the documents whose FIELD equals VALUE;
 *                                                 with no q, all documents of that index
 */
package br.com.albetor.horass1.stubs

import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import com.typesafe.config.ConfigFactory
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.native.JsonMethods._

import scala.collection.mutable
import scala.io.Source

object ElasticsearchStub {

  private val indices = mutable.Map[String, mutable.ListBuffer[JObject]]()

  def store(index: String, doc: JObject): Int = indices.synchronized {
    val docs = indices.getOrElseUpdate(index, mutable.ListBuffer())
    docs += doc
    docs.size
  }

  /** The documents of the index whose field equals the value; all of them when the field is None. */
  def search(index: String, query: Option[(String, String)]): List[JObject] = indices.synchronized {
    val docs = indices.getOrElse(index, Nil).toList
    query.fold(docs) { case (field, value) => docs.filter(doc => (doc \ field) == JString(value)) }
  }

  /** Reads q=FIELD:"VALUE" (quotes optional) from a raw query string. */
  def parseQuery(rawQuery: String): Option[(String, String)] =
    Option(rawQuery).toList.flatMap(_.split("&")).map(URLDecoder.decode(_, "UTF-8"))
      .collectFirst { case q if q.startsWith("q=") && q.contains(":") => q.drop(2) }
      .map { q =>
        val (field, value) = q.splitAt(q.indexOf(':'))
        (field, value.drop(1).stripPrefix("\"").stripSuffix("\""))
      }

  private def handle(exchange: HttpExchange): Unit = {
    val path = exchange.getRequestURI.getPath.split("/").filter(_.nonEmpty).toList
    val (status, body): (Int, JValue) = (exchange.getRequestMethod, path) match {
      case ("POST", List(index, docType)) =>
        val doc = parse(Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString)
        doc match {
          case obj: JObject =>
            val id = store(index, obj)
            (201, ("_index" -> index) ~ ("_type" -> docType) ~ ("_id" -> id.toString) ~ ("result" -> "created"))
          case _ => (400, "error" -> "the body must be a JSON object")
        }
      case ("GET", List(index, _, "_search")) =>
        val hits = search(index, parseQuery(exchange.getRequestURI.getRawQuery)).map(doc => JObject("_source" -> doc))
        (200, "hits" -> (("total" -> hits.size) ~ ("hits" -> JArray(hits))))
      case (method, _) => (404, "error" -> s"no handler for $method ${exchange.getRequestURI.getPath}")
    }
    println(s"[es-stub] ${exchange.getRequestMethod} ${exchange.getRequestURI} -> $status")
    val bytes = compact(render(body)).getBytes(UTF_8)
    exchange.getResponseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.length)
    exchange.getResponseBody.write(bytes)
    exchange.close()
  }

  def start(host: String, port: Int): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress(host, port), 0)
    server.createContext("/", exchange => try handle(exchange) catch {
      case e: Exception =>
        println(s"[es-stub] ${exchange.getRequestURI} failed: $e")
        exchange.sendResponseHeaders(500, -1)
        exchange.close()
    })
    server.start()
    println(s"[es-stub] Elasticsearch stand-in listening on $host:$port")
    server
  }

  /** Arguments: [host] [port]; the defaults are conf.elasticsearch.ip and conf.elasticsearch.port. */
  def main(args: Array[String]): Unit = {
    val conf = ConfigFactory.load()
    val host = args.lift(0).getOrElse(conf.getString("conf.elasticsearch.ip"))
    val port = args.lift(1).getOrElse(conf.getString("conf.elasticsearch.port")).toInt
    start(host, port)
    Thread.currentThread().join()
  }
}
