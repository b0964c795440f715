/*
 * Defines curried two-argument merge functions and ready-made instances for numbers, strings,
 * maps, sets and options. Each instance stores a reversed function for flipping, and it counts as
 * symmetric when the forward and reversed functions are the same object. Attaching a zero yields a
 * Monoid, and derived map and option instances inherit symmetry from their element instance.
 */
package com.valbedex.bs.utils

trait Merge[V] extends (V => V => V) {
  final def merge(v1:V)(v2:V) = apply(v1)(v2)
  final def merge2(v1:V, v2:V) = apply(v1)(v2)
  def flipped:Merge[V]
  def asSymetric:Merge[V]
  def withZero(z: => V):Monoid[V]
}

object Merge extends TupleMerges {
  def apply[T: Merge]: Merge[T] = implicitly[Merge[T]]

  final case class StdMergeInstance[V](app: V => V => V, reveresed: V => V => V) extends Merge[V] {
    // the reversed function takes its arguments in the opposite order
    def this(app: V => V => V) = this(app, x => y => app(y)(x))
    def apply(lhs: V) = app(lhs)
    def flipped: Merge[V] = if (isSymetric) this else Merge.StdMergeInstance(reveresed, app)
    def asSymetric: Merge[V] = if (isSymetric) this else Merge.StdMergeInstance(app, app)
    /**
     * This is reference identity, so the auxiliary constructor never yields a symmetric instance;
     * only asSymetric, or passing one function twice, does.
     */
    def isSymetric = app eq reveresed
    override def withZero(z: => V): Monoid[V] = new WithZero(z)

    final class WithZero(z: => V) extends Monoid[V] {
      def self= StdMergeInstance.this
      override def zero = z
      /**
       * Rebuilds through the base instance and re-attaches the same zero, so the zero survives
       * flipping and symmetrising.
       */
      override def asSymetric = if(self.isSymetric) this else self.asSymetric.withZero(z)
      override def withZero(z1: => V) = self.withZero(z1)
      override def flipped = if(self.isSymetric) this else self.flipped.withZero(z)
      override def apply(v1: V) = self(v1)
    }
  }
  object SymetricMergeInst {
    def unapply(m: Merge[_]): Option[Merge[_]] =
      Option(m).filter {
        case inst: StdMergeInstance[_]            => inst.isSymetric
        case inst: StdMergeInstance[_]#WithZero => inst.self.isSymetric
        // Any other instance counts as symmetric only when flipped returns the very same object.
        case other                                => other eq other.flipped
      }
  }

  def apply[V](mergeFn: V => V => V): Merge[V] =
    new StdMergeInstance(mergeFn)
  def apply[V](mergeFn: (V, V) => V): Merge[V] =
    apply(mergeFn.curried)

  /**
   * lhs keeps the first value and rhs the second; flipping either one gives the other's behaviour.
   */
  def lhs[V]: Merge[V] = apply(x => y => x)
  def rhs[V]: Merge[V] = apply(x => y => y)

  def sum[T: Numeric]: Monoid[T] =
    apply[T]((x: T) => (y: T) => implicitly[Numeric[T]].plus(x, y)).asSymetric.withZero(implicitly[Numeric[T]].zero)
  def min[T: Ordering]: Merge[T] = apply(implicitly[Ordering[T]].min _).asSymetric
  def max[T: Ordering]: Merge[T] = apply(implicitly[Ordering[T]].max _).asSymetric

  /**
   * Not symmetric: merge("a")("b") gives "ab", while the flipped instance gives "ba".
   */
  implicit val string = apply[String]((_: String) + (_: String))

  def mergeMap[K, V: Merge]: Monoid[Map[K, V]] =
    delegatingInstance[V, Map[K, V]](Merge[V])(vInst => m1 => m2 => Maps.merge(m1, m2)(vInst)).withZero(Map.empty)
  val mergeSet_ : Monoid[Set[Any]] = apply((s1: Set[Any]) => (s2: Set[Any]) => s1 ++ s2).asSymetric.withZero(Set.empty)
  def mergeSet[K]: Monoid[Set[K]] = mergeSet_.asInstanceOf[Monoid[Set[K]]]

  implicit def map[K, V: Merge]: Merge[Map[K, V]] = mergeMap
  implicit def set[K]: Merge[Set[K]] = mergeSet

  // the derived instance is symmetric whenever the element instance is
  private def delegatingInstance[T, V](tInst: Merge[T])(mergeFn: Merge[T] => V => V => V): Merge[V] = {
    val initial = apply(mergeFn(tInst))
    tInst match {
      case SymetricMergeInst(inst) => initial.asSymetric
      case _                       => initial
    }
  }
  implicit def option[T: Merge]: Merge[Option[T]] = delegatingInstance[T, Option[T]](Merge[T]) {
    tInst => o1 => o2 =>
      ((for {
        x <- o1
        y <- o2
      }
        yield tInst.merge(x)(y)) orElse o1) orElse o2
  }

  def reduce[T: Merge](tr: TraversableOnce[T]): T = {
    val mergeInst = Merge[T]
    // Folds left, as merge2(merge2(a, b), c), and throws on an empty collection because there is
    // no zero.
    tr.reduce[T](mergeInst.merge2(_, _))
  }
  object Syntax {
    implicit class MergeOps[T: Merge](x: T) {
      def merge(rhs: T) = Merge[T].apply(x)(rhs)
    }
  }
}
