/*
 * Lifts arithmetic onto Option values, so that a result is Some only when every operand is
 * defined. The trait is a type class for a left type, a right type and a result type.
 * AritmathicOps finds the matching instance implicitly and routes it through Ops, with one
 * overload for a plain right operand and one for an Option. Implicits wraps Options, and at lower
 * priority plain values, and gives Option[T] a Numeric and unary operators whenever T has one.
 */
package com.valbedex.bs.optional

import scala.math.Numeric
import scala.language.implicitConversions

/**
 * Instance for one combination of left type T, right type U and result R; its methods get
 * unwrapped values only.
 */
trait OptionalArithmatics[T,U,R] {
  def plus(x:T, y:U):R
  def minus(x:T, y:U):R
  def times(x:T, y:U):R
  def div(x:T, y:U):R
  def mod(x:T, y:U):R
}

object OptionalArithmatics {

  object Ops {
    /**
     * Applies f only when both sides are defined: times on Some(6) and Some(2) gives Some(12),
     * while Some(6) and None gives None.
     */
    def binOp[T,U,R](f: (T,U) => R)(x:Option[T], y: Option[U]) = if (!x.isEmpty && !y.isEmpty) Some(f(x.get,y.get)) else None

    /**
     * The right operand is plain, so only the left side can make the result None.
     */
    def binOp1[T,U,R](f: (T,U) => R)(x:Option[T], y: U) = if (x.isEmpty ) None else Some(f(x.get,y))
  }

  def optBinOp[T](f: (T,T) => T)(x: Option[T], y: Option[T]) =
    if (!x.isEmpty && !y.isEmpty) Some(f(x.get,y.get)) else None

  class AritmathicOps[T](x: Option[T]) {

    def +[U,R](y: U)(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp1(optArit.plus)(x, y)

    def +[U,R](oy: Option[U])(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp(optArit.plus)(x, oy)

    def -[U,R](y: U)(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp1(optArit.minus)(x, y)

    def -[U,R](oy: Option[U])(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp(optArit.minus)(x, oy)

    def *[U,R](y: U)(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp1(optArit.times)(x, y)

    def *[U,R](oy: Option[U])(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp(optArit.times)(x, oy)

    def /[U,R](y: U)(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp1(optArit.div)(x, y)

    def /[U,R](oy: Option[U])(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp(optArit.div)(x, oy)

    def %[U,R](y: U)(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp1(optArit.mod)(x, y)

    def %[U,R](oy: Option[U])(implicit optArit: OptionalArithmatics[T,U,R]) =
      Ops.binOp(optArit.mod)(x, oy)
  }

  trait LowPriorityImplicits {
    /**
     * Kept in a parent trait so that, for an Option operand, OptOps takes priority over wrapping
     * the Option itself in Some.
     */
    implicit class DirectLhsAritmathicOps[T](x: T) extends AritmathicOps[T](Some(x))
  }

  trait Implicits extends LowPriorityImplicits{
    implicit class OptOps[T](x: Option[T]) extends AritmathicOps[T](x)

    /** Unary operators */
    implicit class OptUnaryOps[T](opt: Option[T]) {
      def unary_-(implicit numericT: Numeric[T]): Option[T] = opt map (numericT.negate(_))
      def unary_+(implicit numericT: Numeric[T]): Option[T] = opt
    }

    implicit def optNumeric[T](implicit numeric: Numeric[T]) = new OptNumeric[T]()

    class OptNumeric[T](implicit numeric: Numeric[T]) extends Numeric[Option[T]] {
      def applyOp[R](x: Option[T], y: Option[T])(op: (T,T) => R): Option[R] =
        x flatMap { xx => y map { yy => op(xx, yy)}}

      override def plus(x: Option[T], y: Option[T]): Option[T] = applyOp(x, y) { numeric.plus }
      /**
       * Conversions to primitives have nothing to return for None, so they raise an error.
       */
      override def toDouble(x: Option[T]): Double = x map { numeric.toDouble } getOrElse sys.error("None cannot be converted to double.")
      override def toFloat(x: Option[T]): Float = x map { numeric.toFloat } getOrElse sys.error("None cannot be converted to float.")
      override def toInt(x: Option[T]): Int = x map { numeric.toInt } getOrElse  sys.error("None cannot be converted to int.")
      override def negate(x: Option[T]): Option[T] = x map numeric.negate
      override def toLong(x: Option[T]): Long = x map { numeric.toLong }  getOrElse sys.error("None cannot be converted to long.")
      override def fromInt(x: Int): Option[T] = Some(numeric.fromInt(x))
      override def times(x: Option[T], y: Option[T]): Option[T] = applyOp(x, y) { numeric.times }
      override def minus(x: Option[T], y: Option[T]): Option[T] = applyOp(x, y) { numeric.minus }
      /**
       * If either side is None, definedness is compared instead: None against Some(5) gives false
       * compareTo true, which is negative, so None orders below every Some and two Nones compare
       * equal.
       */
      override def compare(x: Option[T], y: Option[T]): Int = (applyOp(x, y) { numeric.compare }).getOrElse(x.isDefined compareTo y.isDefined)
    }
  }
}
