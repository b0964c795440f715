/*
 * Bridges Joda DateTime and boxed java.lang values to Scala. One implicit view lets a DateTime be
 * compared with < and >. The others let a nullable Boolean, Integer or Double become an Option
 * through toOpt. The optionXToJavaX functions go back the other way, turning None into null.
 */
package com.valbedex.bs.utils

import org.joda.time.DateTime

class OrderedJodaTime(val underlying: DateTime) extends Ordered[DateTime] {

  def compare(that: DateTime): Int = {
    this.underlying.compareTo(that)
  }
}

// Wraps a possibly-null value so it can be turned into an Option
class ScalarToOpt[T, U](scalar: T)(convert: T => U) {
  /**
   * The null check has to come before convert, since unboxing null would throw.
   */
  def toOpt: Option[U] = scalar match {
    case null => None
    case x => Option(convert(x))
  }
}

object Conversions {

  implicit def jodaTimeToOrdered(dateTime: DateTime): OrderedJodaTime = {
    new OrderedJodaTime(dateTime)
  }

  import java.{lang => jl}

  implicit def booleanToBooleanOpt(b: jl.Boolean) = new ScalarToOpt[jl.Boolean, Boolean](b)(_.booleanValue)

  implicit def intToIntOpt(i: jl.Integer) = new ScalarToOpt[jl.Integer, Int](i)(_.intValue)

  implicit def doubleToDoubleOpt(d: jl.Double) = new ScalarToOpt[jl.Double, Double](d)(_.doubleValue)

  /**
   * Scala's implicit boxing turns Some(d) into a java.lang.Double.
   */
  def optionDoubleToJavaDouble(od: Option[Double]): jl.Double = od match {
    case None => null
    case Some(d) => d
  }

  def optionIntToJavaInt(oi: Option[Int]): jl.Integer = oi match {
    case None => null
    case Some(i) => i
  }

  def optionBooleanToJavaBoolean(ob: Option[Boolean]): jl.Boolean = ob match {
    case None => null
    case Some(b) => b
  }

}
