/*
 * Supplies arithmetic and ordering instances for Double against Double and for Double against Int,
 * and bundles them as implicits to import from OptionalDouble.Imports. Arithmetic uses the plain
 * Double operators, and ordering delegates to MathUtil.doubleCompare.
 */
package com.valbedex.bs.optional

import com.valbedex.bs.util.MathUtil

object DoubleDoubleArithmatics extends OptionalArithmatics[Double, Double, Double] {
  override def plus(x: Double, y: Double): Double = x + y

  override def minus(x: Double, y: Double): Double = x - y

  override def times(x: Double, y: Double): Double = x * y

  override def div(x: Double, y: Double): Double = x / y

  override def mod(x: Double, y: Double): Double = x % y
}
/**
 * The Int operand is widened to Double, so div(7.0, 2) gives 3.5 and mod(7.0, 2) gives 1.0.
 */
object DoubleIntArithmatics extends OptionalArithmatics[Double, Int, Double] {
  override def plus(x: Double, y: Int): Double = x + y

  override def minus(x: Double, y: Int): Double = x - y

  override def times(x: Double, y: Int): Double = x * y

  override def div(x: Double, y: Int): Double = x / y

  override def mod(x: Double, y: Int): Double = x % y
}
object OptionalDouble {
  object DblOrdering extends StrictOptionalOrdering[Double] {
    override def compare(x: Double, y: Double): Int = MathUtil.doubleCompare(x, y)
  }

  object DblIntOrdering extends StrictOptionalOrdering2[Double, Int] {
    override def compare(x: Double, y: Int): Int = MathUtil.doubleCompare(x, y)
  }

  trait LowPriorityImplicits {
    // Mixed Double/Int instances, ranked below the Double/Double ones in Implicits
    implicit val DblIntOrdering_ = DblIntOrdering
    implicit val DoubleIntArithmatics_ = DoubleIntArithmatics
  }

  /**
   * Members declared here win over same-typed members inherited from LowPriorityImplicits during
   * implicit resolution.
   */
  trait Implicits extends LowPriorityImplicits with StrictOptionalOrdering2.Implicits with StrictOptionalOrdering2.DirectDirectImplicits with StrictOptionalOrdering2.DirectOptImplicits with OptionalArithmatics.Implicits {
    type Double_? = Option[Double]
    implicit val DblOrdering_ = DblOrdering
    implicit val DoubleDoubleArithmatics_ = DoubleDoubleArithmatics
  }

  /**
   * Importing Imports._ brings these instances and the Double_? alias into scope.
   */
  implicit object Imports extends Implicits

}
