/*
 * Tests the Merge type class, a binary combine that can be marked symmetric, and Monoid, which
 * adds a zero so empty folds have a result. Instances are derived for Option, tuples, sets,
 * strings and Maps. For Maps, values under a shared key are merged with the value type's instance
 * and all other keys are kept.
 */
package com.valbedex.bs.utils

import org.junit.Assert._
import org.junit.Test

class MergeTest {

  @Test def mapsMergeValuesOfCommonKeys(): Unit = {
    implicit val sumInts: Merge[Int] = Merge.sum[Int]
    // Only b is in both maps, so 2 and 3 are summed to 5, while a and c pass through.
    assertEquals(Map("a" -> 1, "b" -> 5, "c" -> 4), Maps.merge(Map("a" -> 1, "b" -> 2), Map("b" -> 3, "c" -> 4)))
    val concat = Merge[String]
    // Strings concatenate left then right, giving xy for k whichever map holds the extra key l.
    assertEquals(Map("k" -> "xy", "l" -> "z"), Maps.merge(Map("k" -> "x", "l" -> "z"), Map("k" -> "y"))(concat))
    assertEquals(Map("k" -> "xy", "l" -> "z"), Maps.merge(Map("k" -> "x"), Map("k" -> "y", "l" -> "z"))(concat))
  }

  @Test def mergeInstances(): Unit = {
    assertEquals("a", Merge.lhs[String].merge("a")("b"))
    assertEquals("b", Merge.rhs[String].merge("a")("b"))
    // flipped swaps the arguments, so merge2 of a and b becomes b merged with a, giving ba.
    assertEquals("ba", Merge.string.flipped.merge2("a", "b"))
    assertEquals(1, Merge.min[Int].merge(3)(1))
    assertEquals(3, Merge.max[Int].merge(3)(1))
    assertEquals(Set(1, 2, 3), Merge.set[Int].merge(Set(1, 2))(Set(3)))
    implicit val sumInts: Merge[Int] = Merge.sum[Int]
    assertEquals(Some(5), Merge[Option[Int]].merge(Some(2))(Some(3)))
    // For Option, a None side yields the other side, and only two Somes are merged with the Int
    // instance.
    assertEquals(Some(2), Merge[Option[Int]].merge(None)(Some(2)))
    assertEquals(None, Merge[Option[Int]].merge(None)(None))
    // Tuples merge element by element: 1 + 2 gives 3, and a and b concatenate to ab.
    assertEquals((3, "ab"), Merge[(Int, String)].merge((1, "a"))((2, "b")))
    assertEquals(6, Merge.reduce(List(1, 2, 3)))
    import Merge.Syntax._
    assertEquals(Map("a" -> 3), Map("a" -> 1) merge Map("a" -> 2))
  }

  @Test def symmetryDecidesFlipped(): Unit = {
    val sum = Merge.sum[Int]
    // A symmetric merge such as sum returns itself from flipped, while lhs builds a new instance.
    // asSymetric marks a merge as symmetric, so flipped then returns it unchanged.
    assertSame(sum, sum.flipped)
    val lhs = Merge.lhs[String]
    assertNotSame(lhs, lhs.flipped)
    val symmetric = lhs.asSymetric
    assertSame(symmetric, symmetric.flipped)
    val lhsZero = lhs.withZero("z")
    // Flipping keeps the zero and swaps only the arguments, so the flipped lhs picks b and still
    // has z.
    assertEquals(("b", "z"), (lhsZero.flipped.merge("a")("b"), lhsZero.flipped.zero))
  }

  @Test def monoidsFoldFromZero(): Unit = {
    // An empty list folds to the zero, 0 for sum.
    assertEquals(0, Monoid.foldLeft(List.empty[Int])(Monoid.sum[Int]))
    assertEquals("abc", Monoid.foldLeft(List("a", "b", "c")))
    assertEquals(Set(1, 2), Monoid.foldLeft(List(Set(1), Set(2))))
    implicit val sumInts: Monoid[Int] = Monoid.sum[Int]
    assertEquals(Map("a" -> 3, "b" -> 1), Monoid.foldLeft(List(Map("a" -> 1), Map("a" -> 2, "b" -> 1))))
    assertEquals(None, Monoid[Option[Int]].zero)
    // None is the Option zero and contributes nothing, so Some(1), None, Some(2) folds to Some(3).
    assertEquals(Some(3), Monoid.foldLeft(List(Some(1), None, Some(2))))
    assertEquals((3, "ab"), Monoid.foldLeft(List((1, "a"), (2, "b"))))
    assertEquals(Tuple1(0), Monoid[Tuple1[Int]].zero)
    // Monoid.apply builds an instance from a zero and a two-argument function.
    assertEquals(7, Monoid[Int](0, (x: Int, y: Int) => x + y).merge(3)(4))
  }
}
