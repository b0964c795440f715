package com.valbedex.bs.utils

trait TupleMonoids {
  // The tuple merges are taken from Merge explicitly so that these monoids are not picked up recursively
  implicit def tuple1[T: Monoid]: Monoid[Tuple1[T]] =
    // The zero is the tuple of each component's zero, and the merge is component-wise.
    Merge[Tuple1[T]](Merge.tuple1[T]).withZero(Tuple1(Monoid[T].zero))
  implicit def tuple2[T1: Monoid, T2: Monoid]: Monoid[Tuple2[T1, T2]] =
    Merge[Tuple2[T1, T2]](Merge.tuple2[T1, T2]).withZero((Monoid[T1].zero, Monoid[T2].zero))
  implicit def tuple3[T1: Monoid, T2: Monoid, T3: Monoid]: Monoid[Tuple3[T1, T2, T3]] = {
    Merge[Tuple3[T1, T2, T3]](Merge.tuple3[T1, T2, T3]).withZero((Monoid[T1].zero, Monoid[T2].zero, Monoid[T3].zero))
  }
}
