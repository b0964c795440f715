package com.valbedex.bs.examples

import java.nio.file.Files

import com.valbedex.bs.tableau.TableauClient
import com.valbedex.bs.utils.FileOpsImplicits._

/**
 * Publishes a small data source to a Tableau Server, moves its connection to another database server, then lists its
 * connections and the site's users.
 * Arguments: serverUrl [contentUrl user password], by default those of the Tableau Server stand-in in stubs/.
 */
object TableauExample {
  def main(args: Array[String]): Unit = {
    val Array(serverUrl, contentUrl, user, password) =
      args ++ Array("http://127.0.0.1:8085", "valbedex", "admin", "admin-pass").drop(args.length)
    val client = new TableauClient(user, password, contentUrl, serverUrl)

    val tds = (Files.createTempDirectory("example").toFile / "orders.tds").writeString(
      "<datasource><connection class='postgres' dbname='orders' server='db.example.com' port='5432' username='reader'/></datasource>")
    client.publishDataSourceFlow("Examples", tds, overwrite = true)
    client.updateDataSourceConnectionFlow("Examples", "orders", "db.example.com", "db2.example.com", "6432")

    val signIn = client.signIn
    val dataSource = client.queryDataSourceByNameAndProject(signIn.token, signIn.siteId, "orders", "Examples").get
    println(s"Connections of the data source '${dataSource.name}' in the project '${dataSource.project}':")
    client.queryDataSourceConnections(signIn.token, signIn.siteId, dataSource.id)
      .foreach(c => println(s"  ${c.connectionType} ${c.serverAddress}:${c.serverPort} as ${c.userName}"))
    println("Users:")
    client.queryAllUsersForSite(signIn.token, signIn.siteId).foreach(u => println(s"  ${u.name} (${u.siteRole})"))
    client.signOut(signIn.token)
  }
}
