/*
 * Drives TableauClient against a server that the companion object starts before the first test and
 * stops after the last. Projects, users and published data sources therefore persist between test
 * methods. The tests sign in, then call project, user, data source, connection and workbook
 * operations, and check both the client's results and the content the server recorded. Server
 * errors reach the tests as BSException, with a title and a numeric code in the message.
 */
package com.valbedex.bs.tableau

import java.io.File
import java.nio.file.Files

import com.valbedex.bs.infra.exceptions.BSException
import com.valbedex.bs.tableau.server.TableauServerStandIn
import com.valbedex.bs.utils.FileOpsImplicits._
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

object TableauClientTest {
  var server: TableauServerStandIn = _

  @BeforeClass def start(): Unit = server = new TableauServerStandIn(0).start()

  @AfterClass def stop(): Unit = server.stop()
}

class TableauClientTest {
  import TableauClientTest.server

  private val dir = Files.createTempDirectory("tableau").toFile
  private val salesTds = new File(getClass.getResource("/sales.tds").toURI)

  /**
   * Builds a fresh client from the server's content URL and base URL; bufferSize is lowered to 100
   * in the chunked publish test.
   */
  private def client(password: String = "admin-pass", bufferSize: Int = 100000) =
    new TableauClient("admin", password, server.contentUrl, server.url, bufferSize = bufferSize)

  /**
   * Returns the BSException message, or no failure when the call completes, so an absent error
   * shows up in the assertion output.
   */
  private def failure(call: => Any): String = try { call; "no failure" } catch { case e: BSException => e.getMessage }

  /**
   * Copies sales.tds into a directory named after the project, so the published name is sales. It
   * publishes without overwrite and reads back the descriptor; get throws if the lookup finds
   * nothing.
   */
  private def publishedSales(project: String): QueryDataSourceValue = {
    val file = dir / project / "sales.tds"
    salesTds.copyFile(file)
    client().publishDataSourceFlow(project, file, overwrite = false)
    val signIn = client().signIn
    client().queryDataSourceByNameAndProject(signIn.token, signIn.siteId, "sales", project).get
  }

  /**
   * Reduces each connection to its type, address, port and user name so lists compare easily.
   */
  private def connections(dataSource: QueryDataSourceValue) = {
    val signIn = client().signIn
    client().queryDataSourceConnections(signIn.token, signIn.siteId, dataSource.id)
      .map(c => (c.connectionType, c.serverAddress, c.serverPort, c.userName))
  }

  @Test def signInAndSignOut(): Unit = {
    val signIn = client().signIn
    assertEquals(server.siteId, signIn.siteId)
    assertTrue(client().queryAllProjectsForSite(signIn.token, signIn.siteId).exists(_.name == "Default"))
    client().signOut(signIn.token)
    // After signOut the old token is refused with code 401002.
    assertTrue(failure(client().queryAllProjectsForSite(signIn.token, signIn.siteId)).startsWith("Unauthorized Access(401002): "))
    // A wrong password fails sign-in with code 401001.
    assertEquals("Signin Error(401001): Error signing in to Tableau Server", failure(client("wrong").signIn))
  }

  @Test def projects(): Unit = {
    val c = client()
    val signIn = c.signIn
    val created = c.createProject(signIn.token, signIn.siteId, "Finance", "money")
    assertFalse(created.projectAlreadyCreated)
    // Creating an existing project does not throw; it returns an empty id flagged
    // projectAlreadyCreated.
    assertEquals(ProjectIdValue("", projectAlreadyCreated = true), c.createProject(signIn.token, signIn.siteId, "Finance"))
    // With one project per page there are more pages, because Default and Finance both exist.
    assertTrue(c.queryProjectsPageForSite(signIn.token, signIn.siteId, 1, 1).morePages)
    // queryAllProjectsForSite keeps requesting pages until none remain, so a page size of 1 still
    // finds Finance.
    assertTrue(c.queryAllProjectsForSite(signIn.token, signIn.siteId, pageSize = 1).contains(QueryProjectValue("Finance", created.projectId)))
    // getOrCreateProject returns the existing id for Finance and creates Marketing, which did not
    // exist.
    assertEquals(ProjectIdValue(created.projectId), c.getOrCreateProject("Finance", signIn.token, signIn.siteId))
    val fresh = c.getOrCreateProject("Marketing", signIn.token, signIn.siteId)
    assertTrue(c.queryAllProjectsForSite(signIn.token, signIn.siteId).contains(QueryProjectValue("Marketing", fresh.projectId)))
  }

  @Test def users(): Unit = {
    val c = client()
    val signIn = c.signIn
    val page = c.queryUsersPageForSite(signIn.token, signIn.siteId, 1, 2)
    // The first page holds two users, and morePages is true because the site has three.
    assertEquals((2, true), (page.users.size, page.morePages))
    assertEquals(List("admin", "alice", "bob"), c.queryAllUsersForSite(signIn.token, signIn.siteId, pageSize = 1).map(_.name))
    val List(bob) = c.queryUsersByName(signIn.token, signIn.siteId, "bob")
    assertEquals(("Viewer", "SAML", "bob@example.com"), (bob.siteRole, bob.authSetting, bob.externalAuthUserId))
    // The Flow variants sign in themselves, so they take neither a token nor a site id.
    assertEquals(List("Publisher"), c.queryUsersByNameFlow("alice").map(_.siteRole))
    val onSite = c.queryUserOnSiteFlow(bob.id)
    assertEquals(("bob", "Bob Jones", "SAML"), (onSite.name, onSite.fullName, onSite.authSetting))
    // An unknown user id fails with Resource Not Found, code 404000.
    assertTrue(failure(c.queryUserOnSite(signIn.token, signIn.siteId, "unknown")).startsWith("Resource Not Found(404000)"))
  }

  @Test def publishDataSourceInChunksWithCredentials(): Unit = {
    val file = dir / "chunked.tds"
    salesTds.copyFile(file)
    // bufferSize 100 limits each uploaded piece, yet the stored content must still equal the
    // file's bytes. The database user and password passed here are applied to both connections in
    // the file.
    client(bufferSize = 100).publishDataSourceFlow("Reports", file, overwrite = false, "dbuser", "dbpass")
    val published = server.datasources.filter(_.name == "chunked")
    assertEquals(1, published.size)
    assertArrayEquals(file.bytes, published.head.content)
    assertEquals(List(Some("dbpass"), Some("dbpass")), published.head.connections.map(_.get("password")).toList)
    val signIn = client().signIn
    val dataSource = client().queryDataSourceByNameAndProject(signIn.token, signIn.siteId, "chunked", "Reports").get
    assertEquals(List(("postgres", "db.example.com", "5432", "dbuser"), ("mysql", "other.example.com", "3306", "dbuser")),
      connections(dataSource))
    // Publishing the same name again without overwrite fails with 409001. With overwrite it
    // replaces the data source and keeps its id.
    assertTrue(failure(client().publishDataSourceFlow("Reports", file, overwrite = false)).startsWith("Resource Conflict(409001)"))
    client().publishDataSourceFlow("Reports", file, overwrite = true)
    assertEquals(List(dataSource.id), server.datasources.filter(_.name == "chunked").map(_.id).toList)
  }

  @Test def queryDataSourcesPageByPage(): Unit = {
    // This gives two data sources named sales in different projects, so the lookups must filter by
    // project even with one item per page.
    val first = publishedSales("Archive")
    val second = publishedSales("Backup")
    val signIn = client().signIn
    assertTrue(client().queryDataSourcesPageForSite(signIn.token, signIn.siteId, 1, 1).morePages)
    val all = client().queryAllDataSourcesForSite(signIn.token, signIn.siteId, pageSize = 1)
    // containsSlice also checks that the two appear next to each other, in publish order.
    assertTrue(all.containsSlice(List(first, second)))
    assertEquals(Some(second), client().queryDataSourceByNameAndProject(signIn.token, signIn.siteId, "sales", "Backup", pageSize = 1))
    assertEquals(None, client().queryDataSourceByNameAndProject(signIn.token, signIn.siteId, "sales", "Nowhere", pageSize = 1))
  }

  @Test def updateDataSourceConnection(): Unit = {
    val dataSource = publishedSales("Connections")
    // The connection is chosen by server address ignoring case, so the upper-case form still
    // matches the stored address. The call changes both address and port.
    client().updateDataSourceConnectionFlow("Connections", "sales", "DB.example.com", "new.example.com", "6543")
    assertEquals(("postgres", "new.example.com", "6543", "reader"), connections(dataSource).head)
    // The lower-case old address no longer matches once it has been changed, which produces the
    // cannot-find message.
    assertEquals("Cannot find connection name: 'db.example.com' in the datasource: 'sales' under the project: 'Connections'",
      failure(client().updateDataSourceConnectionFlow("Connections", "sales", "db.example.com", "x")))
    assertEquals("Cannot find datasource: 'missing' under the project: 'Connections'",
      failure(client().updateDataSourceConnectionFlow("Connections", "missing", "db.example.com", "x")))
    val signIn = client().signIn
    val mysql = client().queryDataSourceConnections(signIn.token, signIn.siteId, dataSource.id)(1)
    // Updating only serverAddress leaves the port and user name as they were.
    client().updateDataSourceConnection(signIn.token, signIn.siteId, dataSource.id, mysql.id, serverAddress = "new.example.com")
    assertEquals(("mysql", "new.example.com", "3306", "misc"), connections(dataSource)(1))
    // Two connections now share the new address, so selecting by it is ambiguous and refused.
    assertEquals("Found more than one connection name: 'new.example.com' in the datasource: 'sales' under the project: 'Connections'",
      failure(client().updateDataSourceConnectionFlow("Connections", "sales", "new.example.com", "x")))
    assertTrue(failure(client().updateDataSourceConnection(signIn.token, signIn.siteId, dataSource.id, "unknown"))
      .startsWith("Resource Not Found(404000)"))
  }

  @Test def publishWorkbook(): Unit = {
    val file = (dir / "dashboard.twb").writeString("<workbook/>")
    // The showTabs flag reaches the server as the string true, and the stored bytes equal the
    // file.
    client().publishWorkBookFlow("Books", file, overwrite = false, showTabs = true)
    val List(workbook) = server.workbooks.filter(_.name == "dashboard").toList
    assertEquals("true", workbook.showTabs)
    assertArrayEquals(file.bytes, workbook.content)
    assertTrue(failure(client().publishWorkBookFlow("Books", file, overwrite = false, showTabs = false)).startsWith("Resource Conflict"))
  }

  @Test def trustStoreSettingsReachSslUtils(): Unit = {
    // Constructing a client with trust store settings sets the SSL system properties. They are
    // cleared afterwards so other tests in the same JVM do not see them.
    new TableauClient("admin", "p", "c", "http://127.0.0.1:1", trustStore = "trust.jks", trustStorePassword = "pw", trustStoreType = "JKS")
    val names = List("trustStore", "trustStorePassword", "trustStoreType").map("javax.net.ssl." + _)
    assertEquals(List("trust.jks", "pw", "JKS"), names.map(System.getProperty))
    names.foreach(System.clearProperty)
  }
}
