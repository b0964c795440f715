/*
 * Builds merges for tuples of one to three elements by merging each position with its element
 * type's implicit Merge, left operand first.
 */
package com.valbedex.bs.utils

trait TupleMerges {
  implicit def tuple1[T: Merge]: Merge[Tuple1[T]] = Merge { t1 => t2 =>
    Tuple1(Merge[T].merge(t1._1)(t2._1))
  }

  /**
   * For example, (a1, b1) merged with (a2, b2) gives (a1 merged with a2, b1 merged with b2).
   */
  implicit def tuple2[T1: Merge, T2: Merge]: Merge[Tuple2[T1, T2]] = Merge { t1 => t2 =>
    (Merge[T1].merge(t1._1)(t2._1), Merge[T2].merge(t1._2)(t2._2))
  }

  implicit def tuple3[T1: Merge, T2: Merge, T3: Merge]: Merge[Tuple3[T1, T2, T3]] = Merge { t1 => t2 =>
    (Merge[T1].merge(t1._1)(t2._1), Merge[T2].merge(t1._2)(t2._2), Merge[T3].merge(t1._3)(t2._3))
  }
}
