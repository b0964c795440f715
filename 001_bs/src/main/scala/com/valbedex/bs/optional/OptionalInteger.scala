/*
 * Defines Int arithmetic and orderings and bundles them with the generic implicit traits into
 * Imports, whose members bring the Int_? alias and instances into scope.
 */
package com.valbedex.bs.optional

object IntIntArithmatics extends OptionalArithmatics[Int, Int, Int] {
  def plus(x: Int, y: Int): Int = x + y
  def minus(x: Int, y: Int): Int = x - y
  def times(x: Int, y: Int): Int = x * y
  /**
   * Integer division truncates toward zero, so div(-7, 2) is -3; a zero divisor throws
   * ArithmeticException.
   */
  def div(x: Int, y: Int): Int = x / y
  def mod(x: Int, y: Int): Int = x % y
}

object OptionalInteger extends JIntToOptInt {

  object IntOrdering extends StrictOptionalOrdering[Int] { def compare(x: Int, y: Int): Int = x compare y }
  object IntDblOrdering extends StrictOptionalOrdering2[Int, Double] { def compare(x: Int, y: Double): Int = x.toDouble compare y }

  /**
   * The Int-Double instances live in a parent trait, so implicit search prefers the Int-Int ones
   * when both fit.
   */
  trait LowPriorityImplicits {
    implicit val IntDblOrdering_ = IntDblOrdering
    implicit val IntDoubleArithmatics_ = IntDoubleArithmatics
  }

  trait Implicits extends LowPriorityImplicits with StrictOptionalOrdering2.Implicits
      with StrictOptionalOrdering2.DirectDirectImplicits with StrictOptionalOrdering2.DirectOptImplicits
      with OptionalArithmatics.Implicits
      {
    type Int_? = Option[Int]

    implicit val IntOrdering_ = IntOrdering
    implicit val IntIntArithmatics_ = IntIntArithmatics
  }
  implicit object Imports extends Implicits
}
