/*
 * Checks MathUtil.doubleCompare: Doubles up to three ulps apart count as equal, so 0.1 + 0.2
 * equals 0.3, four ulps apart already differ, and NaN sorts above positive infinity.
 */
package com.valbedex.bs.util

import org.junit.Assert._
import org.junit.Test

class MathUtilTest {
  @Test def comparesWithinAFewUlps(): Unit = {
    assertEquals(0, MathUtil.doubleCompare(1.0, 1.0 + 3 * Math.ulp(1.0)))
    assertEquals(-1, MathUtil.doubleCompare(1.0, 1.0 + 4 * Math.ulp(1.0)))
    assertEquals(1, MathUtil.doubleCompare(0.3, 0.1))
    assertEquals(0, MathUtil.doubleCompare(0.1 + 0.2, 0.3))
    assertEquals(1, MathUtil.doubleCompare(Double.NaN, Double.PositiveInfinity))
  }
}
