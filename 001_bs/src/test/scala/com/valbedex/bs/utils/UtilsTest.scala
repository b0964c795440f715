/*
 * Tests smaller utilities, each on its own: null-aware conversions between Java boxed values and
 * Options, and array normalization. It also covers the keyed Cache, Control.using and camel-case
 * conversion. The rest covers bridges to Java lists and iterators, Joda orderings, mandatory
 * properties, timing and time formatting, TreeIndex and XmlLoader.
 */
package com.valbedex.bs.utils

import java.io.{ByteArrayOutputStream, Closeable, File}
import java.nio.file.Files
import java.util.Properties

import org.joda.time.{DateTime, LocalDate}
import org.junit.Assert._
import org.junit.Test

class UtilsTest {

  @Test def conversions(): Unit = {
    import Conversions._
    assertEquals(Some(3), java.lang.Integer.valueOf(3).toOpt)
    assertEquals(None, (null: java.lang.Double).toOpt)
    assertEquals(Some(true), java.lang.Boolean.TRUE.toOpt)
    assertNull(optionIntToJavaInt(None))
    assertEquals(java.lang.Double.valueOf(1.5), optionDoubleToJavaDouble(Some(1.5)))
    assertEquals(java.lang.Boolean.FALSE, optionBooleanToJavaBoolean(Some(false)))
    assertTrue(new DateTime(1L) < new DateTime(2L))
  }

  @Test def normalizeArrays(): Unit = {
    // normalizeArray drops null elements and turns a null array into Nil. normalizeAndMapArray
    // drops nulls before mapping, giving lengths 1 and 1.
    assertEquals(List("a", "b"), ArrayUtils.normalizeArray(Array("a", null, "b")))
    assertEquals(Nil, ArrayUtils.normalizeArray(null: Array[String]))
    assertEquals(List(1, 1), ArrayUtils.normalizeAndMapArray(Array("a", null, "b"))(_.length))
  }

  @Test def cacheComputesOncePerKey(): Unit = {
    val cache = new Cache[Int]
    var runs = 0
    def compute = { runs += 1; runs }
    // The first call computes and stores 1, and the repeated key a returns 1 without running
    // compute.
    assertEquals(1, cache.cache("a")(compute))
    assertEquals(1, cache.cache("a")(compute))
    // The key is the whole argument list, so a with 1 is a new entry and runs compute a second
    // time. The form that takes the computation first hits that same entry.
    assertEquals(2, cache.cache("a", 1)(compute))
    assertEquals(2, cache.cache(compute, "a", 1))
    assertEquals(2, runs)
  }

  @Test def usingClosesAlsoWhenTheBodyThrows(): Unit = {
    var closed = 0
    val res = new Closeable { def close(): Unit = closed += 1 }
    // using closes the resource after a normal result, and also when the body throws, in which
    // case it rethrows the body's exception.
    assertEquals("ok", Control.using(res)(_ => "ok"))
    try { Control.using(res)(_ => sys.error("boom")); fail() } catch { case e: RuntimeException => assertEquals("boom", e.getMessage) }
    assertEquals(2, closed)
  }

  @Test def toCamelCase(): Unit = {
    // Underscores are dropped, the text is lowercased, and the letter after a separator is
    // uppercased.
    assertEquals("orderId", ToCamelCase.toCamelCase("ORDER_ID"))
    assertEquals("aBC", ToCamelCase.toCamelCase("a__b_c"))
  }

  @Test def javaListConversions(): Unit = {
    // toJList0 keeps nulls in the Java list. fromJList0 turns them into None, while the Normalized
    // variants drop them.
    val jl = JList.toJList0(List("a", null, "bb"))
    assertEquals(List(Some("a"), None, Some("bb")), JList.fromJList0(jl))
    assertEquals(List("a", "bb"), JList.fromJList0(JList.Normalized)(jl))
    assertEquals(List(Some(1), None, Some(2)), JList.fromJList(jl)(_.length))
    // After nulls are dropped, the two functions apply in turn: lengths 1 and 2, doubled, give 2
    // and 4.
    assertEquals(List(2, 4), JList.fromJList2(JList.Normalized)(jl)(_.length)(_ * 2))
    // toJList maps the Some values and writes None as null.
    assertEquals(java.util.Arrays.asList("A", null), JList.toJList(List(Some("a"), None))(_.toUpperCase))
    assertEquals(java.util.Arrays.asList("x", null), JList.toJList0(List(Some("x"), None)))
    // Normalized drops the null element before mapping and also drops results that are null; a
    // maps to null, so only the length of bb, 2, remains.
    val it = JIterator.fromJIter(JIterator.Normalized)(jl.iterator)(s => if (s == "a") null else s.length)
    assertEquals(List(2), it.toList)
    // A null Java list becomes None, or an empty collection with Normalized, and None converts
    // back to a null Java list.
    assertEquals(None, NullableJList.fromJList0(null: java.util.List[String]))
    assertEquals(Nil, NullableJList.fromJList0(NullableJList.Normalized)(null: java.util.List[String]).toList)
    assertNull(NullableJList.toJList0(None: Option[Iterable[Option[String]]]))
    assertEquals(java.util.Arrays.asList("1"), NullableJList.toJList(Some(List(Some(1))))(_.toString))
  }

  @Test def jodaOrderings(): Unit = {
    import JodaOrderingImplicits._
    val (d1, d2, d3) = (new DateTime(1L), new DateTime(2L), new DateTime(3L))
    assertEquals(List(d1, d2, d3), List(d3, d1, d2).sorted)
    // JodaOrdering can also be built directly and reversed, without the implicits.
    assertEquals(List(d3, d2, d1), List(d1, d3, d2).sorted(new JodaOrdering[DateTime].reverse))
    val (p1, p2) = (new LocalDate(2020, 1, 1), new LocalDate(2021, 1, 1))
    // The implicits order LocalDate as well as DateTime.
    assertEquals(List(p1, p2), List(p2, p1).sorted)
  }

  @Test def mandatoryProperty(): Unit = {
    val props = new Properties()
    props.setProperty("a", "1")
    assertEquals("1", PropertiesUtils.mandatoryProperty(props)("a"))
    try { PropertiesUtils.mandatoryProperty(props)("b"); fail() } catch {
      case e: RuntimeException => assertEquals("The mandatory property b is missing.", e.getMessage)
    }
  }

  @Test def timing(): Unit = {
    var reported = -1L
    // timed runs the body, passes the measured time to the callback and returns the body's value.
    assertEquals("r", Timing.timed(reported = _)("r"))
    assertTrue(reported >= 0)
    assertEquals("100ns", Timing.formatTime(100))
    // formatTime takes nanoseconds. It starts at the largest nonzero unit and lists every smaller
    // unit down to ns, zeros included, so 123456000000 becomes 123s 456ms 0us 0ns.
    assertEquals("123s 456ms 0us 0ns", Timing.formatTime(123456000000L))
    val out = new ByteArrayOutputStream()
    // Console.withOut redirects printTime's output into the buffer so the prefix and formatted
    // time can be checked.
    Console.withOut(out)(Timing.printTime("took ")(1500))
    assertEquals("took 1us 500ns", out.toString.trim)
  }

  @Test def treeIndex(): Unit = {
    // Entries are indexed by the key function, here the tuple's first element, and entries sharing
    // a key keep their insertion order.
    val idx = new TreeIndex[Int, (Int, String)](_._1, List(1 -> "a", 3 -> "c"))
    idx.add(2 -> "b")
    idx.add(2 -> "b2")
    idx.add(4 -> "d")
    assertEquals(List(2 -> "b", 2 -> "b2"), idx.get(2))
    // getRangeInc includes both ends, and from and to are inclusive bounds too.
    assertEquals(List(1 -> "a", 2 -> "b", 2 -> "b2", 3 -> "c"), idx.getRangeInc(1, 3))
    assertEquals(List(3 -> "c", 4 -> "d"), idx.from(3))
    assertEquals(List(1 -> "a", 2 -> "b", 2 -> "b2"), idx.to(2))
    idx.remove(2 -> "b")
    // Removing one entry under key 2 leaves the other entry under that key, and the size drops
    // from 5 to 3.
    idx.remove(4 -> "d")
    assertEquals(List(2 -> "b2"), idx.get(2))
    assertEquals(3, idx.size)
    // createQuery turns a query value into an inclusive key range, so key 3 selects keys 2 through
    // 3.
    val query = idx.createQuery { case (k, _) => (k - 1, k) }
    assertEquals(List(2 -> "b2", 3 -> "c"), query.get(3 -> "q"))
  }

  @Test def xmlLoader(): Unit = {
    val dir = Files.createTempDirectory("xml").toFile
    val secret = new File(dir, "secret.txt")
    Files.write(secret.toPath, "SECRET".getBytes)
    // The document declares an external entity that refers to a local file. The assertion below
    // checks that XmlLoader does not put that file's text into the loaded XML.
    Files.write(new File(dir, "a.xml").toPath,
      s"""<!DOCTYPE a [<!ENTITY s SYSTEM "${secret.toURI}">]><a name="n" empty="">&s;<b/></a>""".getBytes)
    val xml = XmlLoader.loadXML(dir.getPath, "a.xml")
    assertFalse(xml.text.contains("SECRET"))
    assertEquals("n", XmlLoader.getAttribute("name", xml))
    // With mandatory false, a missing attribute gives an empty string. With true, the path parts
    // are joined with slashes into the error. The two-argument form also throws, without a path.
    assertEquals("", XmlLoader.getAttribute("missing", xml, false, Nil))
    try { XmlLoader.getAttribute("missing", xml, true, List("a", "b")); fail() } catch {
      case e: RuntimeException => assertEquals("missing attribute missing at a / b", e.getMessage)
    }
    try { XmlLoader.getAttribute("missing", xml); fail() } catch {
      case e: RuntimeException => assertEquals("missing attribute missing", e.getMessage)
    }
  }
}
