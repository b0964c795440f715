/*
 * Rewrites Tableau datasource XML so that named connections take new attribute values and relation
 * table names take a replacement schema, both chosen by connection caption. The public
 * updateDataSource either parses a .tds file directly, or, for .tdsx, hands zipUpdate a predicate
 * matching entry names ending in .tds (in any case) together with the modifyDataSource function.
 * Both paths parse with external entities and external DTD loading turned off, edit the DOM
 * through the private updateDataSource, and serialize it back with getXMLInputString.
 */
package com.valbedex.bs.tableau

import java.io.{ByteArrayInputStream, File, FileNotFoundException, InputStream}
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.TransformerFactory

import com.valbedex.bs.infra.exceptions.BSException
import com.valbedex.bs.utils.FileOpsImplicits.RichFileOps
import org.apache.commons.io.output.StringBuilderWriter
import org.w3c.dom.{Document, NodeList}

/*
  tableau datasource files can be .tds - an xml describing a tableau datasource
  or tdsx - a compressed, zip file that contains a .tds and can contain other resources
 */
object TableauDataSourceType extends Enumeration {
  type TableauDataSourceType = Value
  val tds = Value("tds")
  val tdsx = Value("tdsx")
}

import com.valbedex.bs.tableau.TableauDataSourceType._
/**
 * connectionsProperties maps a named-connection caption to attribute name and new value; an inner
 * "schema" key also drives schema replacement in relation table names.
 */
class TableauDataSourceModifier(connectionsProperties: Map[String, Map[String, String]]) {

  /**
   * Only overwrites attributes already present on direct child connection elements; it never adds
   * one. Example: caption "Sales" with Map("server" -> "db2") turns server="db1" into server="db2"
   * and leaves port alone.
   */
  private def updateConnectionAttributes(namedConnections: NodeList): Unit = {
    (0 until namedConnections.getLength).map {
      i => (i, namedConnections.item(i))
    }.filter {
      case (i, namedElement) => namedElement.hasAttributes
    }.map {
      case (i, namedElement) =>
        val connAttr = namedElement.getAttributes
        val caption = connAttr.getNamedItem("caption")
        (i, namedElement, connAttr, caption)
    }.filter {
      // getNamedItem returns null when there is no caption attribute, hence the Option guard
      // before getNodeValue.
      case (i, namedElement, connAttr, caption) => Option(caption).isDefined && connectionsProperties.contains(caption.getNodeValue)
    }.foreach {
      case (i, namedElement, connAttr, caption) =>
        val newProperties = connectionsProperties(caption.getNodeValue)
        val connElements = namedElement.getChildNodes
        (0 until connElements.getLength).map {
          i => (i, connElements.item(i))
        }.filter {
          case (j, element) => "connection".equalsIgnoreCase(element.getNodeName) && element.hasAttributes
        }.foreach {
          case (j, element) =>
            val connectionAttributes = element.getAttributes
            (0 until connectionAttributes.getLength).map {
              i =>
                val attribute = connectionAttributes.item(i)
                (i, attribute, attribute.getNodeName)
            }.filter {
              case (j, attribute, attributeName) => Option(attributeName).isDefined && newProperties.contains(attributeName)
            }.foreach {
              // On an Attr node, setTextContent replaces the attribute value.
              case (j, attribute, attributeName) => attribute.setTextContent(newProperties(attributeName))
            }
        }
    }
  }

  private def updateRelations(relations: NodeList, connectionsNameToCaption: Map[String, String]): Unit = {
    // Holds the original schema seen first for each connection name during this call. All
    // relations of one connection must share it, compared case-insensitively.
    var connectionSchema: Map[String, String] = Map()
    (0 until relations.getLength).map {
      i => (i, relations.item(i))
    }.filter {
      case (i, relElement) => relElement.hasAttributes
    }.map {
      case (i, relElement) =>
        val connAttributes = relElement.getAttributes
        val connection = connAttributes.getNamedItem("connection")
        val table = connAttributes.getNamedItem("table")
        (i, relElement, connAttributes, connection, table)
    }.filter {
      case (i, relElement, connAttributes, connection, table) =>
        Option(connection).isDefined &&
          connectionsNameToCaption.contains(connection.getNodeValue) && Option(table).isDefined
    }.foreach {
      case (i, relElement, connAttributes, connection, table) =>
        // find the connection
        val connectionName = connection.getNodeValue
        val connectionCaption = connectionsNameToCaption(connectionName)
        // if needed, replace the schema (table attribute)
        if (connectionsProperties(connectionCaption).contains("schema") && table.getNodeValue.contains("].[")) {
          // Example: "[dbo].[Orders]" splits into "[dbo" and "Orders]", so schemaName is "dbo" and
          // tableName keeps its closing bracket. For "[a].[b].[c]", tableName is rejoined as
          // "b].[c]".
          val tableValue = table.getNodeValue.split("\\]\\.\\[")
          val schemaName = tableValue(0).substring(1)
          val tableName = tableValue.slice(1, tableValue.size).mkString("].[")
          // the next check is to verify that we don't use two different schemas for the same connection

          if (connectionSchema.contains(connectionName)) {
            // Throwing here can leave earlier relations already rewritten in the DOM, but the
            // exception escapes before any serialization or write happens.
            if (!connectionSchema(connectionName).equalsIgnoreCase(schemaName))
              throw new BSException(s"Cannot update two schemas (${connectionSchema(connectionName)} and $schemaName) for the same connection: $connectionCaption")
          }
          else {
            connectionSchema = connectionSchema + (connectionName -> schemaName)
          }

          // Writes the configured schema, for example "[sales].[Orders]". The consistency check
          // above compares original schemas, not this new value.
          table.setTextContent("[" + connectionsProperties(connectionCaption)("schema") + "].[" + tableName)
        }
    }
  }

  private def updateDataSource(doc: Document): Unit = {
    // get the named connections
    val namedConnections = doc.getElementsByTagName("named-connection")

    // get the name and captions of connections
    // only keep the connections we are interested in
    // and convert to map (name->caption)
    val connectionsNameToCaption =
      (0 until namedConnections.getLength).map { i =>
        val connAttr = namedConnections.item(i).getAttributes
        (i, connAttr, connAttr.getNamedItem("caption"), connAttr.getNamedItem("name"))
      }.filter {
        // Named connections lacking either a caption or a name are dropped and cannot take part in
        // relation updates.
        case (i, connAttr, caption, name) => Option(connAttr).isDefined && Option(caption).isDefined && Option(name).isDefined
      }.map {
        case (i, connAttr, caption, name) => (name.getNodeValue, caption.getNodeValue)
      }
    // Keeps only captions that have properties. With toMap, a repeated connection name keeps its
    // last caption.
    val filteredConnection = connectionsNameToCaption.filter {
      case (x, y) => connectionsProperties.contains(y)
    }.toMap

    // filteredConnection is built before attributes are overwritten, so relation matching uses the
    // original names and captions.
    updateConnectionAttributes(namedConnections)
    // update metadata - replace schemas in table names
    val relations = doc.getElementsByTagName("relation")
    updateRelations(relations, filteredConnection)
  }

  def updateDataSource(sourceFilePath: String, targetFilePath: String, dataSourceType: TableauDataSourceType): Unit = {
    val sourceFile = new File(sourceFilePath)
    // A missing source raises FileNotFoundException and leaves the target untouched.
    if (sourceFile.exists()) {
      val targetFile = new File(targetFilePath)
      dataSourceType match {
        case TableauDataSourceType.tds =>
          // A fresh factory is created on each call, so no parser state is shared between files.
          val dbf = DocumentBuilderFactory.newInstance
          // do not resolve external entities or DTDs
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
          dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
          val db = dbf.newDocumentBuilder
          val doc = db.parse(sourceFile)

          updateDataSource(doc)

          val result = getXMLInputString(doc)

          // append = false overwrites any existing target.
          targetFile.writeStream(result, append = false)

        case TableauDataSourceType.tdsx =>
          // The source archive is read and the result goes to targetFile; only entries that match
          // the predicate are passed through the modifier.
          sourceFile.zipUpdate(targetFile, (ent: ZipEntry) => ent.getName.toLowerCase.endsWith(".tds"), modifyDataSource())
      }
    }
    else
      throw new FileNotFoundException("The datasource file was not found")
  }

  /**
   * Returns a per-entry transformer. Each invocation builds its own parser and fully reads the
   * entry's stream into a DOM.
   */
  private def modifyDataSource(): (ZipEntry, InputStream) => InputStream = (ent: ZipEntry, in: InputStream) => {
    val dbf = DocumentBuilderFactory.newInstance
    // do not resolve external entities or DTDs
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    val db = dbf.newDocumentBuilder
    val doc = db.parse(in)

    updateDataSource(doc)
    getXMLInputString(doc)
  }

  /**
   * Serializes with default Transformer settings into an in-memory string, then encodes it as
   * UTF-8 bytes so the result can be re-read as a stream.
   */
  private def getXMLInputString(doc: Document): InputStream = {
    val factory = TransformerFactory.newInstance
    val serializer = factory.newTransformer
    val writer = new StringBuilderWriter()
    serializer.transform(new DOMSource(doc), new StreamResult(writer))
    new ByteArrayInputStream(writer.getBuilder.toString.getBytes(StandardCharsets.UTF_8))
  }
}
