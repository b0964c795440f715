/*
 * A stand-in for Tableau Server: not Tableau Server, only a small in-memory server that answers the REST API 2.3
 * calls that com.valbedex.bs.tableau.TableauClient makes, on 127.0.0.1. It is seeded from tableau-server-seed.xml
 * (one site, a project "Default" and a few users) and answers from its own state.
 */
package com.valbedex.bs.tableau.server

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, InputStream}
import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID
import java.util.zip.ZipInputStream

import com.sun.net.httpserver.{HttpExchange, HttpServer}

import scala.collection.mutable
import scala.xml._

/** A published data source or workbook, with the bytes that were uploaded for it. */
case class Item(id: String, name: String, projectId: String, content: Array[Byte], showTabs: String,
                connections: Seq[mutable.Map[String, String]])

class TableauServerStandIn(port: Int) {
  private val seed = XML.load(getClass.getResourceAsStream("/tableau-server-seed.xml"))
  private val site = (seed \ "site").head.attributes.asAttrMap
  val siteId: String = site("id")
  val contentUrl: String = site("contentUrl")
  val users: Seq[Map[String, String]] = (seed \ "user").map(_.attributes.asAttrMap)
  val projects: mutable.Buffer[Map[String, String]] = (seed \ "project").map(_.attributes.asAttrMap).toBuffer
  val datasources: mutable.Buffer[Item] = mutable.Buffer()
  val workbooks: mutable.Buffer[Item] = mutable.Buffer()
  private val uploads = mutable.Map[String, ByteArrayOutputStream]()
  private val tokens = mutable.Map[String, String]()

  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
  server.createContext("/api/2.3/", new com.sun.net.httpserver.HttpHandler {
    def handle(ex: HttpExchange): Unit = TableauServerStandIn.this.handle(ex)
  })

  def url: String = s"http://127.0.0.1:${server.getAddress.getPort}"

  def start(): TableauServerStandIn = { server.start(); this }

  def stop(): Unit = server.stop(0)

  private type Reply = (Int, Option[NodeSeq])

  private def newId = UUID.randomUUID.toString

  private def elem(label: String, attributes: Iterable[(String, String)], children: Node*): Elem =
    Elem(null, label, attributes.foldLeft(Null: MetaData) { case (md, (k, v)) => new UnprefixedAttribute(k, v, md) },
      TopScope, true, children: _*)

  private def reply(status: Int, nodes: NodeSeq): Reply = (status, Some(nodes))

  private def error(status: Int, code: String, summary: String, detail: String): Reply =
    reply(status, <error code={code}><summary>{summary}</summary><detail>{detail}</detail></error>)

  private def notFound(what: String, id: String): Reply =
    error(404, "404000", "Resource Not Found", s"$what '$id' could not be found.")

  private def readAll(in: InputStream): Array[Byte] = {
    val out = new ByteArrayOutputStream()
    Iterator.continually(in.read()).takeWhile(_ != -1).foreach(out.write)
    out.toByteArray
  }

  private def handle(ex: HttpExchange): Unit = synchronized {
    val (status, body) = try {
      val path = ex.getRequestURI.getPath.stripPrefix("/api/2.3/").split("/").toList
      val query = Option(ex.getRequestURI.getRawQuery).toList.flatMap(_.split("&")).map(_.split("=", 2))
        .map(kv => URLDecoder.decode(kv(0), "UTF-8") -> URLDecoder.decode(kv.lift(1).getOrElse(""), "UTF-8")).toMap
      val token = Option(ex.getRequestHeaders.getFirst("X-Tableau-Auth")).getOrElse("")
      val content = readAll(ex.getRequestBody)
      (ex.getRequestMethod, path) match {
        case ("POST", List("auth", "signin")) => signIn(XML.loadString(new String(content, UTF_8)) \ "credentials")
        case ("POST", List("auth", "signout")) => tokens -= token; (204, None)
        case (method, "sites" :: id :: rest) if tokens.get(token).contains(id) =>
          siteCall(method, rest, query, content, ex.getRequestHeaders.getFirst("Content-Type"))
        case (_, "sites" :: _) => error(401, "401002", "Unauthorized Access", "Invalid authentication credentials were provided.")
        case _ => notFound("Resource", ex.getRequestURI.getPath)
      }
    } catch {
      case e: Exception => error(400, "400000", "Bad Request", e.toString)
    }
    val bytes = body.map(b => <tsResponse>{b}</tsResponse>.toString.getBytes(UTF_8))
    ex.getResponseHeaders.set("Content-Type", "application/xml;charset=UTF-8")
    ex.sendResponseHeaders(status, bytes.map(_.length.toLong).getOrElse(-1L))
    bytes.foreach(ex.getResponseBody.write)
    ex.close()
  }

  private def signIn(credentials: NodeSeq): Reply = {
    val user = users.find(u => u("name") == (credentials \ "@name").text && u("password") == (credentials \ "@password").text)
    if (user.isEmpty || (credentials \ "site" \ "@contentUrl").text != contentUrl)
      error(401, "401001", "Signin Error", "Error signing in to Tableau Server")
    else {
      val token = newId
      tokens += token -> siteId
      reply(200, <credentials token={token}><site id={siteId} contentUrl={contentUrl}/><user id={user.get("id")}/></credentials>)
    }
  }

  private def siteCall(method: String, path: List[String], query: Map[String, String], content: Array[Byte],
                       contentType: String): Reply = (method, path) match {
    case ("GET", List("projects")) => page(query, "projects", projects.map(elem("project", _)))
    case ("POST", List("projects")) =>
      val project = (XML.loadString(new String(content, UTF_8)) \ "project").head.attributes.asAttrMap
      if (projects.exists(_("name") == project("name")))
        error(409, "409006", "Resource Conflict", s"A project named '${project("name")}' already exists.")
      else {
        projects += project + ("id" -> newId)
        reply(201, elem("project", projects.last))
      }
    case ("GET", List("users")) => page(query, "users", users.map(u => elem("user", u - "password")))
    case ("GET", List("users", id)) =>
      users.find(_("id") == id).map(u => reply(200, elem("user", u - "password"))).getOrElse(notFound("User", id))
    case ("POST", List("fileUploads")) =>
      val id = newId
      uploads += id -> new ByteArrayOutputStream()
      reply(201, <fileUpload uploadSessionId={id} fileSize="0"/>)
    case ("PUT", List("fileUploads", id)) => uploads.get(id) match {
      case None => notFound("Upload session", id)
      case Some(upload) =>
        upload.write(multipart(content, contentType)("tableau_file"))
        reply(200, <fileUpload uploadSessionId={id} fileSize={upload.size.toString}/>)
    }
    case ("GET", List("datasources")) =>
      page(query, "datasources", datasources.map(d => <datasource id={d.id} name={d.name}>{projectOf(d)}</datasource>))
    case ("POST", List("datasources")) => publish(datasources, "datasource", query, multipart(content, contentType))
    case ("POST", List("workbooks")) => publish(workbooks, "workbook", query, multipart(content, contentType))
    case ("GET", List("datasources", id, "connections")) => datasources.find(_.id == id) match {
      case None => notFound("Data source", id)
      case Some(d) => reply(200, <connections>{d.connections.map(connectionElem)}</connections>)
    }
    case ("PUT", List("datasources", id, "connections", connectionId)) =>
      datasources.find(_.id == id).map(_.connections.find(_("id") == connectionId)) match {
        case None => notFound("Data source", id)
        case Some(None) => notFound("Connection", connectionId)
        case Some(Some(connection)) =>
          connection ++= (XML.loadString(new String(content, UTF_8)) \ "connection").head.attributes.asAttrMap
          reply(200, connectionElem(connection))
      }
    case _ => notFound("Resource", path.mkString("/"))
  }

  private def connectionElem(connection: mutable.Map[String, String]) =
    elem("connection", connection -- Seq("password", "embedPassword"))

  private def projectOf(item: Item) =
    elem("project", projects.find(_("id") == item.projectId).get.filterKeys(Set("id", "name")))

  private def page(query: Map[String, String], label: String, items: Seq[Node]): Reply = {
    val size = query.getOrElse("pageSize", "100").toInt
    val number = query.getOrElse("pageNumber", "1").toInt
    reply(200, <pagination pageNumber={number.toString} pageSize={size.toString} totalAvailable={items.size.toString}/> ++
      elem(label, Nil, items.slice((number - 1) * size, number * size): _*))
  }

  /** The parts of a multipart/form-data body, by name. */
  private def multipart(content: Array[Byte], contentType: String): Map[String, Array[Byte]] = {
    val delimiter = ("\r\n--" + contentType.split("boundary=")(1).trim).getBytes(UTF_8)
    val data = "\r\n".getBytes(UTF_8) ++ content
    val starts = Iterator.iterate(data.indexOfSlice(delimiter))(i => data.indexOfSlice(delimiter, i + 1)).takeWhile(_ >= 0)
    starts.toList.sliding(2).collect { case List(from, to) =>
      val part = data.slice(from + delimiter.length + 2, to)
      val headerEnd = part.indexOfSlice("\r\n\r\n".getBytes(UTF_8))
      val name = "name=\"([^\"]*)\"".r.findFirstMatchIn(new String(part.take(headerEnd), UTF_8)).get.group(1)
      name -> part.drop(headerEnd + 4)
    }.toMap
  }

  private def publish(items: mutable.Buffer[Item], kind: String, query: Map[String, String],
                      parts: Map[String, Array[Byte]]): Reply = {
    val request = XML.loadString(new String(parts("request_payload"), UTF_8)) \ kind
    val (name, projectId) = ((request \ "@name").text, (request \ "project" \ "@id").text)
    val uploadId = query.getOrElse("uploadSessionId", "")
    val existing = items.find(i => i.name == name && i.projectId == projectId)
    if (!projects.exists(_("id") == projectId)) notFound("Project", projectId)
    else if (!uploads.contains(uploadId)) notFound("Upload session", uploadId)
    else if (existing.nonEmpty && !query.get("overwrite").contains("true"))
      error(409, "409001", "Resource Conflict", s"A $kind named '$name' already exists in the project.")
    else {
      val content = uploads.remove(uploadId).get.toByteArray
      val credentials = (request \ "connectionCredentials").headOption.map(_.attributes.asAttrMap).getOrElse(Map())
      val connections = if (kind != "datasource") Nil else connectionsOf(content, query.getOrElse("datasourceType", ""))
      connections.foreach(c => credentials.get("name").foreach(c("userName") = _))
      connections.foreach(c => credentials.get("password").foreach(c("password") = _))
      val item = Item(existing.map(_.id).getOrElse(newId), name, projectId, content, (request \ "@showTabs").text, connections)
      items --= existing
      items += item
      reply(201, elem(kind, Map("id" -> item.id, "name" -> name), projectOf(item)))
    }
  }

  /** The connections, with a server, of a .tds file or of the .tds entry of a .tdsx file. */
  private def connectionsOf(content: Array[Byte], datasourceType: String): Seq[mutable.Map[String, String]] = {
    val tds = if (datasourceType != "tdsx") new ByteArrayInputStream(content) else {
      val zip = new ZipInputStream(new ByteArrayInputStream(content))
      Iterator.continually(zip.getNextEntry).takeWhile(_ != null).find(_.getName.toLowerCase.endsWith(".tds"))
      zip
    }
    (XML.load(tds) \\ "connection").filter(_.attribute("server").isDefined).map { c =>
      mutable.Map("id" -> newId, "type" -> (c \ "@class").text, "serverAddress" -> (c \ "@server").text,
        "serverPort" -> (c \ "@port").text, "userName" -> (c \ "@username").text)
    }
  }
}

object TableauServerStandIn {
  def main(args: Array[String]): Unit = {
    val server = new TableauServerStandIn(args.headOption.map(_.toInt).getOrElse(8085)).start()
    val user = server.users.head
    println(s"Tableau Server stand-in at ${server.url}")
    println(s"site contentUrl: ${server.contentUrl}, user: ${user("name")}, password: ${user("password")}")
  }
}
