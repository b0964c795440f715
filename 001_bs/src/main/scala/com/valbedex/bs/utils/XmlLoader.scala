/*
 * Loads an XML file into a scala.xml tree and reads attribute text from nodes, throwing
 * RuntimeException on a missing attribute unless the four-argument form marks it optional.
 */
package com.valbedex.bs.utils

import javax.xml.parsers.SAXParserFactory

import scala.xml.{Node, XML}

object XmlLoader {

  /**
   * function to load xml file
   */
  def loadXML(directory: String,  fileName:String) =
  {
    val filePath: String = directory + "/" + fileName

    // external entities and DTDs are not resolved
    val factory = SAXParserFactory.newInstance()
    // With these off, entity references and a DOCTYPE's external DTD do not make the parser fetch
    // other files or URLs.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)

    //load as a scala xml
    XML.withSAXParser(factory.newSAXParser()).loadFile(filePath)
  }

  def getAttribute(attributeName:String, nodeXml:Node):String =
  {
    val attribute: Option[Seq[Node]] = nodeXml.attribute(attributeName)
    if (attribute.isDefined)
    {
      // Only the first node of the attribute's value is read.
      val valAttribute: Node = attribute.get.head
      return valAttribute.text
    }
    else
      throw new RuntimeException("missing attribute %s".format(attributeName))
  }

  def getAttribute(attributeName:String,nodeXml:Node, isMandatory:Boolean, pathList:List[String]):String =
  {
    val attribute: Option[Seq[Node]] = nodeXml.attribute(attributeName)
    if (attribute.isDefined)
    {
      val valAttribute = attribute.get.head
      return valAttribute.text
    }
    else
    {
      if (isMandatory)
      {
        // A pathList of List("root", "item") gives "root / item" in the message.
        val errorString: String = pathList.mkString(" / ")
        throw new RuntimeException("missing attribute %s at %s".format(attributeName, errorString))
      }
    }

    // A missing optional attribute yields an empty string.
    return ""
  }
}
