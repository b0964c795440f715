/*
 * Adds three-valued logic to Option[Boolean], where an empty operand makes the result empty, and
 * converts between Option[Boolean] and nullable Java Boolean and Integer. Importing Imports._
 * brings in the implicit conversion to these operators, the Boolean ordering and the Boolean_?
 * alias.
 */
package com.valbedex.bs
package optional

import java.lang.{ Boolean ⇒ JBool, Integer ⇒ JInt }

class OptionalBooleanLogicalOps(val ob: Option[Boolean]) {
  // Empty on either side gives an empty result
  def &&(that: ⇒ Option[Boolean]): Option[Boolean] = for (b ← ob; b1 ← that) yield b1 && b
  def ||(that: ⇒ Option[Boolean]): Option[Boolean] = for (b ← ob; b1 ← that) yield b1 || b

  def &&(that: Boolean): Option[Boolean] = for (b ← ob) yield b && that
  def ||(that: Boolean): Option[Boolean] = for (b ← ob) yield b || that

  def unary_!() = for (b ← ob) yield !b
}

trait JBoolToOptBool {
  val optFalse = Some(false)
  val optTrue = Some(true)
  def fromJBool(jb: JBool): Option[Boolean] = if (jb eq null) None else if (jb.booleanValue) optTrue else optFalse
  /**
   * Any non-zero value counts as true, so 5 gives Some(true), and toJInt then returns 1 for it,
   * not 5.
   */
  def fromJInt(ji: JInt): Option[Boolean] = if (ji eq null) None else if (0 == ji.intValue) optFalse else optTrue
  def toJInt(b: Boolean): JInt = if (b) 1 else 0
  def toJInt(ob: Option[Boolean]): JInt = if (ob.isEmpty) null else toJInt(ob.get)
}

object OptionalBoolean extends JBoolToOptBool {

  object BoolBoolOrdering extends StrictOptionalOrdering[Boolean] {
    def compare(x: Boolean, y: Boolean): Int = x compare y
  }

  trait Implicits extends StrictOptionalOrdering2.Implicits {
    implicit val BoolBoolOrdering_ : BoolBoolOrdering.type = BoolBoolOrdering

    implicit def optionalBooleanLogicalOps(ob: Option[Boolean]): OptionalBooleanLogicalOps = new OptionalBooleanLogicalOps(ob)

    type Boolean_? = Option[Boolean]
  }
  object Imports extends Implicits
}
