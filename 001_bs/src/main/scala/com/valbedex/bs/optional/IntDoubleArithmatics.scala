/*
 * Supplies Int-by-Double arithmetic for OptionalArithmatics; each operation widens the Int to
 * Double, so div(7, 2.0) gives 3.5.
 */
package com.valbedex.bs.optional

object IntDoubleArithmatics extends OptionalArithmatics[Int, Double, Double] {
  def plus(x: Int, y: Double): Double = x + y
  def minus(x: Int, y: Double): Double = x - y
  def times(x: Int, y: Double): Double = x * y
  def div(x: Int, y: Double): Double = x / y
  def mod(x: Int, y: Double): Double = x % y
}
