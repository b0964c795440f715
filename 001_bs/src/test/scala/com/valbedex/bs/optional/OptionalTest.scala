/*
 * Covers the OptionalImplicits operators on Option values. Arithmetic yields None when any operand
 * is None and switches to Double when Int and Double are mixed. Strict comparisons return Boolean
 * and order None below every value, while the starred comparisons handle None differently. The
 * file also tests summing optional Ints, three-valued Boolean logic and conversions to and from
 * Java boxed values.
 */
package com.valbedex.bs.optional

import com.valbedex.bs.optional.OptionalImplicits._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class OptionalTest {

  private val none: Option[Int] = None

  @Test def arithmeticOnOptionalIntsAndDoubles(): Unit = {
    assertEquals(Some(5), Some(2) + Some(3))
    assertEquals(Some(-1), Some(2) - 3)
    // Two Ints divide with truncation, so 7 / 2 gives 3. A Double operand switches to Double
    // arithmetic, so 7 / 2.0 gives 3.5.
    assertEquals(Some(3), Some(7) / Some(2))
    assertEquals(Some(1), Some(7) % 2)
    assertEquals(Some(3.5), Some(7) / Some(2.0))
    assertEquals(Some(5.0), Some(2.5) * Some(2))
    assertEquals(Some(4.5), Some(2.0) + 2.5)
    // A plain value also works on the left, and None on either side makes the result None.
    assertEquals(Some(5), 2 + Some(3))
    assertEquals(None, 2 + none)
    assertEquals(None, Some(2) * none)
    assertEquals(Some(-3), -Some(3))
    assertEquals(None, -none)
  }

  @Test def optNumericSumsAListOfOptionalInts(): Unit = {
    assertEquals(Some(6), List[Option[Int]](Some(1), Some(2), Some(3)).sum)
    // A single None anywhere in the list makes the whole sum None.
    assertEquals(None, List(Some(1), none, Some(3)).sum)
  }

  @Test def strictComparisonsPutNoneFirst(): Unit = {
    assertTrue(Some(1) < Some(2))
    // None ranks below any value, so Some(2) <= None is false.
    assertTrue(none < Some(2))
    assertFalse(Some(2) <= none)
    assertTrue(Some(2) > 1)
    assertTrue(1 ?< Some(2.5))
    // ?== tolerates a small ulp difference for Doubles; 2.0000000000000004 is one ulp above 2.0.
    assertTrue(Some(2.0) ?== 2.0000000000000004)
    assertTrue(Some("b") >= Some("a"))
    assertTrue(Some(true) ?> Some(false))
    assertTrue(Some(new DateTime(1000L)) < Some(new DateTime(2000L)))
    assertTrue(none ?== none)
  }

  @Test def starredComparisonsLeaveNoneUndefined(): Unit = {
    // Double-starred operators return Option[Boolean], which is None whenever either side is None.
    assertEquals(Some(true), Some(1) ==** 1)
    assertEquals(None, none ==** Some(1))
    assertEquals(None, Some(1) <** none)
    assertEquals(Some(true), Some(1) !==** Some(2))
    // Single-starred operators return Boolean. Against None, the comparisons come out false and !=
    // comes out true.
    assertFalse(none <* Some(1))
    assertTrue(none !=* Some(1))
    assertTrue(Some(1) <=* Some(1))
  }

  @Test def directDirectAndDirectOpt(): Unit = {
    // directDirect and directOpt wrap a plain value so the operators accept a plain or an optional
    // right side.
    assertTrue(directDirect(1) < 2)
    assertTrue(directOpt(1) > none)
    assertTrue(directOpt(2) >= Some(2))
  }

  @Test def strictOptCompareAndDataOptCompare(): Unit = {
    val cmp = (x: Int, y: Int) => x compare y
    // strictOptCompare returns an Int that ranks None lowest. dataOptCompare returns None whenever
    // either side is None.
    assertEquals(-1, Optional.strictOptCompare(None, Some(1), cmp))
    assertEquals(0, Optional.strictOptCompare(none, None, cmp))
    assertEquals(1, Optional.strictOptCompare(Some(2), Some(1), cmp))
    assertEquals(None, Optional.dataOptCompare(Some(1), None, cmp))
    assertEquals(Some(-1), Optional.dataOptCompare(Some(1), Some(2), cmp))
  }

  @Test def logicalOpsOnOptionalBooleans(): Unit = {
    assertEquals(Some(false), Some(true) && Some(false))
    assertEquals(Some(true), Some(false) || Some(true))
    assertEquals(Some(true), Some(true) && true)
    // None combined with true by || stays None rather than short-circuiting to true.
    assertEquals(None, (None: Option[Boolean]) || true)
    assertEquals(None, Some(true) && None)
    assertEquals(Some(false), !Some(true))
  }

  @Test def javaBridges(): Unit = {
    assertEquals(None, OptionalBoolean.fromJBool(null))
    assertEquals(Some(false), OptionalBoolean.fromJBool(java.lang.Boolean.FALSE))
    // 2 maps to Some(true) and 0 to Some(false); toJInt maps true to 1 and None to null.
    assertEquals(Some(true), OptionalBoolean.fromJInt(2))
    assertEquals(Some(false), OptionalBoolean.fromJInt(0))
    assertEquals(Integer.valueOf(1), OptionalBoolean.toJInt(Some(true)))
    assertNull(OptionalBoolean.toJInt(None: Option[Boolean]))
    // These values lie inside and outside the JDK's cached Integer range of -128 to 127, so equal
    // results in both cases show the conversion does not depend on reference identity.
    assertEquals(Some(-100), OptionalInteger.fromJInt(-100))
    assertEquals(Some(100), OptionalInteger.fromJInt(100))
    assertEquals(Some(1000), OptionalInteger.fromJInt(1000))
    assertEquals(None, OptionalInteger.fromJInt(null))
  }
}
