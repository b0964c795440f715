/*
 * Compares two options through a supplied element comparator; the two methods differ only in how
 * empty options are treated.
 */
package com.valbedex.bs.optional

object Optional {

  def strictOptCompare[T](x: Option[T], y: Option[T], cmp: (T, T) => Int): Int = {
    if (x.isEmpty) {
      // Empty sorts first, so (None, Some(3)) gives -1.
      if (y.isEmpty) 0 else -1
    }
    else if (y.isEmpty) 1
    // TODO: Treat isNAn like empty/None?
    else {
      cmp(x.get, y.get)
    }
  }

  def dataOptCompare[T](x: Option[T], y: Option[T], cmp: (T, T) => Int): Option[Int] = {
    if (x.isEmpty || y.isEmpty) None else Some(cmp(x.get, y.get))
  }

}
