package com.valbedex.bs.utils

import scala.collection.TraversableOnce

/**
  * Type class which defines the way to merge 2 instances of the same class.
  * Instances of this class (which should be immutable) can be merged to produce a new instance.
  * The merge must be an associative operation.
  */
trait Monoid[V] extends Merge[V] {
  /** Identity for this monoid */
  def zero: V

  /**
    * Merge function with its parameter flipped.
    * This still has to have the same property as the original function to be colherent.
    */
  def flipped: Monoid[V]

  /**
    * Create a new Monoid from this one so that `merge` is a commutative operation.
    * i.e merge(a, b) == merge(b, a)
    */
  def asSymetric: Monoid[V]
}

/** Factory to create or fetch monoids */
object Monoid extends TupleMonoids {
  def apply[T: Monoid]: Monoid[T] = implicitly[Monoid[T]]

  def apply[V](z: => V)(mergeFn: V => (V => V)): Monoid[V] = Merge(mergeFn).withZero(z)

  /**
   * Curries the two-argument function into the form Merge expects.
   */
  def apply[V](z: => V, mergeFn: (V, V) => V): Monoid[V] = apply(z)(mergeFn.curried)

  def sum[T: Numeric]: Monoid[T] = Merge.sum[T]

  implicit val string: Monoid[String] = Merge.string.withZero("")
  implicit def map[K, V: Merge]: Monoid[Map[K, V]] = Merge.mergeMap[K, V]
  implicit def set[K]: Monoid[Set[K]] = Merge.mergeSet[K]

  /**
   * None is the zero here; how two values combine is left to Merge.option.
   */
  implicit def option[T: Merge]: Monoid[Option[T]] = Merge.option[T].withZero(None)

  def foldLeft[T: Monoid](xs: TraversableOnce[T]): T = {
    val monoidInst = Monoid[T]
    // Folding starts at zero, so an empty collection yields zero; the collection is consumed once.
    xs.foldLeft[T](monoidInst.zero)((x, y) => monoidInst(x)(y))
  }
}
