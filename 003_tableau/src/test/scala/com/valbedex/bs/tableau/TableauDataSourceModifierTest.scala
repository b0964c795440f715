/*
 * Tests that TableauDataSourceModifier rewrites the connection settings of a .tds file, or of the
 * .tds entry inside a .tdsx archive, for the connection named in its map. It also tests that the
 * modifier refuses a connection whose tables span two schemas, and a missing source file. JUnit
 * builds a new instance for each test, so each one gets its own temp directory holding a fresh
 * copy of the sales.tds resource. The shared modifier runs on a file, and attributes reads its
 * output back.
 */
package com.valbedex.bs.tableau

import java.io.{File, FileNotFoundException}
import java.nio.file.Files

import com.valbedex.bs.infra.exceptions.BSException
import com.valbedex.bs.utils.FileOpsImplicits._
import org.junit.Assert._
import org.junit.Test

import scala.xml.XML

class TableauDataSourceModifierTest {

  private val dir = Files.createTempDirectory("tds").toFile
  /**
   * Copies the resource into the temp directory, so each test writes its inputs and outputs beside
   * it.
   */
  private val tds = (dir / "sales.tds").writeString(new File(getClass.getResource("/sales.tds").toURI).read)
  private val modifier = new TableauDataSourceModifier(Map(
    "Sales DB" -> Map("server" -> "new.example.com", "port" -> "6543", "schema" -> "sales", "absent" -> "x")))

  /**
   * Returns three values: the (server, port) pairs of connections that have a server, the
   * non-empty table names of relations, and whether no attribute named "absent" exists anywhere.
   */
  private def attributes(file: File) = {
    val xml = XML.loadFile(file)
    ((xml \\ "connection").map(c => (c \ "@server").text -> (c \ "@port").text).filter(_._1.nonEmpty).toList,
      (xml \\ "relation").map(r => (r \ "@table").text).filter(_.nonEmpty).toList,
      (xml \\ "@absent").isEmpty)
  }

  @Test def updatesATdsFile(): Unit = {
    modifier.updateDataSource(tds.getPath, (dir / "out.tds").getPath, TableauDataSourceType.tds)
    // The second connection keeps its server, [misc].[notes] keeps its schema, and true shows the
    // "absent" setting added no attribute.
    assertEquals((List("new.example.com" -> "6543", "other.example.com" -> "3306"),
      List("[sales].[orders]", "[sales].[order_lines]", "[misc].[notes]"), true), attributes(dir / "out.tds"))
    // the tests run with a default charset other than UTF-8 (pom.xml), and the output still declares UTF-8
    (dir / "cafe.tds").writeString(tds.read.replace("Sales DB", "Caf\u00e9 DB"))
    // Matching on a non-ASCII caption shows the name survives the read and write.
    new TableauDataSourceModifier(Map("Caf\u00e9 DB" -> Map("server" -> "new.example.com")))
      .updateDataSource((dir / "cafe.tds").getPath, (dir / "cafe-out.tds").getPath, TableauDataSourceType.tds)
    assertEquals("new.example.com", attributes(dir / "cafe-out.tds")._1.head._1)
  }

  @Test def updatesOnlyTheTdsEntryOfATdsx(): Unit = {
    tds.copyFileToDir(dir / "packed")
    (dir / "packed" / "Data" / "extract.txt").writeString("server='db.example.com'")
    val tdsx = (dir / "packed").zip(dir / "sales.tdsx")
    modifier.updateDataSource(tdsx.getPath, (dir / "out.tdsx").getPath, TableauDataSourceType.tdsx)
    (dir / "out.tdsx").unzip(dir / "unpacked")
    assertEquals("new.example.com" -> "6543", attributes(dir / "unpacked" / "sales.tds")._1.head)
    assertEquals("server='db.example.com'", (dir / "unpacked" / "Data" / "extract.txt").read)
  }

  @Test def refusesTwoSchemasForOneConnection(): Unit = {
    (dir / "two.tds").writeString(tds.read.replace("[public].[order_lines]", "[archive].[order_lines]"))
    try {
      modifier.updateDataSource((dir / "two.tds").getPath, (dir / "two-out.tds").getPath, TableauDataSourceType.tds)
      // Reached only if no exception is thrown; any exception other than BSException escapes the
      // test.
      fail()
    } catch {
      case e: BSException =>
        assertEquals("Cannot update two schemas (public and archive) for the same connection: Sales DB", e.getMessage)
    }
  }

  @Test(expected = classOf[FileNotFoundException]) def refusesAMissingSource(): Unit =
    modifier.updateDataSource((dir / "none.tds").getPath, (dir / "x.tds").getPath, TableauDataSourceType.tds)
}
