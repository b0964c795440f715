/*
 * Has two separate demonstrations. The XML comparator prints the differences between two inline
 * documents that differ in an attribute value and a child element. A writer then puts
 * tab-delimited rows into an in-memory UTF-8 buffer, and a reader parses them back.
 */
package com.valbedex.bs.examples

import java.io.{BufferedReader, ByteArrayOutputStream, OutputStreamWriter, StringReader}

import com.valbedex.bs.infra.files.{TabDelimitedReader, TabDelimitedWriter}
import com.valbedex.bs.infra.xmlValidation.{XmlComparator, XmlLoaderWithLines}

/**
 * Compares two small XML documents, then writes and reads back a few tab-delimited rows.
 */
object LibraryExample {
  def main(args: Array[String]): Unit = {
    val reference = XmlLoaderWithLines.loadString("<order id=\"1\">\n  <item sku=\"a\"/>\n  <item sku=\"b\"/>\n</order>")
    val user = XmlLoaderWithLines.loadString("<order id=\"2\">\n  <item sku=\"a\"/>\n  <note/>\n</order>")
    println("XML differences:")
    new XmlComparator().compareXmls(reference, user).foreach(println)

    val out = new ByteArrayOutputStream()
    val fout = new OutputStreamWriter(out, "UTF-8")
    val writer = new TabDelimitedWriter(fout, "name", "comment")
    // One value holds a tab and the next is null, so the read-back shows how the writer stores
    // both.
    writer.write("ann", "likes\ttabs")
    writer.write("bob", null)
    // The buffer is read only after this flush, so all written characters are in it.
    fout.flush()

    val reader = new TabDelimitedReader(new BufferedReader(new StringReader(out.toString("UTF-8"))), true)
    println("Tab-delimited rows:")
    // Stops at the first empty row and pairs each value with its header.
    Iterator.continually(reader.readLinePadded()).takeWhile(_.nonEmpty)
      .foreach(row => println(reader.getHeaders.zip(row).map { case (h, v) => s"$h=[$v]" }.mkString(" ")))
  }
}
