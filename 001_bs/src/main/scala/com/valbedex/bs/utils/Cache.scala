/*
 * Memoizes values in an unbounded mutable map, evaluating the by-name block only when its key is
 * not yet stored.
 */
package com.valbedex.bs.utils

import collection.mutable

class Cache[T] {
  val myCache = mutable.Map[Any, T]()

  def cache(k: Any*)(b: => T): T = cache(b, k: _*)

  def cache(b: => T, k: Any*): T = {
    // A single key is stored as itself, and several become a Seq, so cache(1, 2) looks up Seq(1,
    // 2).
    val rk = k match {
      case Seq(k) => k
      case x => x.toSeq
    }

    myCache.get(rk).getOrElse {
      val tmp = b
      myCache += rk -> tmp
      tmp
    }
  }
}
