/*
 * Round-trips text through TabDelimitedWriter and TabDelimitedReader. The writer emits one header
 * row of column names and escapes tab, newline, carriage return and backslash. It writes null as
 * an empty cell and spreads a nested array over consecutive cells. The reader undoes the escaping
 * and can pad short rows up to the header count.
 */
package com.valbedex.bs.infra.files

import java.io.{BufferedReader, ByteArrayOutputStream, OutputStreamWriter, StringReader}

import com.valbedex.bs.infra.exceptions.BSException
import org.junit.Assert._
import org.junit.Test

class TabDelimitedTest {

  /**
   * Writes the header and each row into an in-memory UTF-8 buffer. The flush is needed, or text
   * still buffered in the writer would be missing from the returned string.
   */
  private def written(cols: Seq[String])(rows: Seq[AnyRef]*): String = {
    val out = new ByteArrayOutputStream()
    val fout = new OutputStreamWriter(out, "UTF-8")
    val writer = new TabDelimitedWriter(fout, cols: _*)
    rows.foreach(r => writer.write(r: _*))
    fout.flush()
    out.toString("UTF-8")
  }

  /**
   * The true flag makes the reader take the first line as headers, so the first readLine already
   * returns a data row.
   */
  private def reader(text: String) = new TabDelimitedReader(new BufferedReader(new StringReader(text)), true)

  @Test def writerWritesTheHeaderOnceEscapesNullsAndNestedArrays(): Unit = {
    val text = written(Seq("a", "b\tc", "d"))(
      Seq("x\ny", null, Array[AnyRef]("n1", "n2")),
      Seq("back\\slash", "r\r"),
      Seq(Int.box(42), "z"))
    // The header name containing a tab is written as backslash-t. The null value leaves an empty
    // cell between two tabs, and the two-element array fills columns c and d. The shorter second
    // row is written without padding.
    assertEquals("a\tb\\tc\td\nx\\ny\t\tn1\tn2\nback\\\\slash\tr\\r\n42\tz\n", text)
  }

  @Test(expected = classOf[BSException]) def writerRefusesMoreValuesThanColumns(): Unit =
    // A row with more values than columns raises BSException instead of dropping the extra value.
    written(Seq("a"))(Seq("1", "2"))

  @Test def readerUnescapesAndPads(): Unit = {
    val r = reader("a\tb\\tc\td\nx\\ny\\\\t\n1\t2\t3\n")
    // The escaped data decodes to x, newline, y, backslash, t: an escaped backslash followed by t
    // is not read as a tab.
    assertArrayEquals(Array[AnyRef]("x\ny\\t"), r.readLine().asInstanceOf[Array[AnyRef]])
    assertArrayEquals(Array[AnyRef]("a", "b\tc", "d"), r.getHeaders.asInstanceOf[Array[AnyRef]])
    assertArrayEquals(Array[AnyRef]("1", "2", "3"), r.readLinePadded().asInstanceOf[Array[AnyRef]])
    // At end of input readLine returns an empty array, not null; readLinePadded does the same.
    assertEquals(0, r.readLine().length)
    val paddedReader = reader("a\tb\tc\nx\n")
    // The row holds only x under three headers, so it is padded with two empty strings.
    assertArrayEquals(Array[AnyRef]("x", "", ""), paddedReader.readLinePadded().asInstanceOf[Array[AnyRef]])
    assertEquals(0, paddedReader.readLinePadded().length)
  }

  @Test def readerRefusesDataOutsideAColumn(): Unit = {
    val r = reader("a\tb\n1\t2\t3\n")
    try { r.readLine(); fail() } catch {
      case e: BSException => assertEquals("Data found outside a column", e.getMessage)
    }
  }
}
