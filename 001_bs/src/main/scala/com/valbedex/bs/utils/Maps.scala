package com.valbedex.bs.utils

import scala.annotation.tailrec

object Maps {
  /**
    * Merge 2 maps.
    * If a key is present in only one map then take the value, otherwise merge the values.
    */
  @tailrec
  def merge[K, V](m1: Map[K, V], m2: Map[K, V])(implicit mergeFn: Merge[V]): Map[K, V] = {
    if (m1.isEmpty) m2
    else if (m2.isEmpty) m1
    else if (m1.size <= m2.size) {
      val interm1 = m1.iterator.map{case (k, v) => ((k, v), m2.get(k).map(x => k -> mergeFn(v)(x))) }
        .map{case (p, p2) => p2.getOrElse(p)}
      m2 ++ interm1
    }
    else merge(m2, m1)(mergeFn.flipped)
  }
}
