package com.valbedex.bs.optional

/**
 * Only the sign of underlyingCompare matters: negative means this precedes that, zero means equal,
 * positive means that precedes this. Any magnitude works.
 */
trait OrderedOptional[A] {
  def underlyingCompare(that: Option[A]): Int

  /** Returns `true` iff`this `precedes`that`.
   *  $order
   *  @param that  an option value.
   *  @return      `true`, iff this precedes that.
   */
  def <(that: Option[A]): Boolean = underlyingCompare(that) < 0

  /** Returns `true` iff`this <:< that` or `this` is equal to `that`.
   *  $order
   *  @param that  an option value.
   *  @return      `true`, iff this precedes that.
   */
  def <=(that: Option[A]): Boolean = underlyingCompare(that) <= 0

  /** Returns `true` iff`that`precedes`this`.
   *  $order
   *  @param that  an option value.
   *  @return      `true`, iff that precedes this.
   */
  def >(that: Option[A]): Boolean = underlyingCompare(that) > 0

  /** Returns `true` iff`that <:< this` or `this` is equal to `that`.
   *  $order
   *  @param that  an option value.
   *  @return      `true`, iff that precedes this.
   */
  def >=(that: Option[A]): Boolean = underlyingCompare(that) >= 0
}
