/*
 * Loads XML with an adapter that records the SAX locator's line at each element start and, when
 * that element's node is built, attaches the line as a "__line__" attribute. Lines go on a stack
 * because nested starts arrive before the outer element is finished.
 */
package com.valbedex.bs.infra.xmlValidation

import org.xml.sax.{Locator, Attributes}

import scala.xml.parsing.{ConsoleErrorHandler, NoBindingFactoryAdapter}
import scala.xml.{Null, Text, Attribute, Elem, MetaData, NamespaceBinding, Node}
import scala.xml.factory.XMLLoader

/** Adds the start line of each element to it as an attribute. */
trait WithLocation extends NoBindingFactoryAdapter {
  import WithLocation.LineNumberAttributeName

  var locator: Locator = _

  var startLineStack: List[String] = Nil

  override def startElement(uri: String, _localName: String, qname: String, attributes: Attributes) {
    // Relies on setDocumentLocator having run before the first element; otherwise locator is null
    // here.
    val startLine = locator.getLineNumber.toString

    startLineStack = startLine :: startLineStack

    super.startElement(uri, _localName, qname, attributes)
  }

  override def setDocumentLocator(locator: Locator) {
    this.locator = locator

    super.setDocumentLocator(locator)
  }

  override def createNode(pre: String, label: String, attrs: MetaData, scope: NamespaceBinding, children: List[Node]): Elem = {
    val startLine = startLineStack.head

    startLineStack = startLineStack.tail

    // A "__line__" attribute already present in the source is replaced.
    super.createNode(pre, label, attrs, scope, children) %
      Attribute(LineNumberAttributeName, Text(startLine), Null)
  }
}

object WithLocation { final val LineNumberAttributeName = "__line__" }

object XmlLoaderWithLines extends XMLLoader[Elem] {
  /**
   * Each load gets a fresh adapter, so neither the stack nor the locator carries over between
   * documents.
   */
  override def adapter: NoBindingFactoryAdapter with ConsoleErrorHandler with WithLocation =
    new NoBindingFactoryAdapter with ConsoleErrorHandler
      with WithLocation
}
