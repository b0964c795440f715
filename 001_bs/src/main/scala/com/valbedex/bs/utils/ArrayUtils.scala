/*
 * Turns a possibly-null array into a List with null elements dropped; a null array gives an empty
 * list.
 */
package com.valbedex.bs.utils

object ArrayUtils {
  def normalizeArray[T <: Any](arr: Array[T]) =
    Option(arr).map(_.flatMap(Option(_))).toList.flatMap(_.toList)

  def normalizeAndMapArray[A <: Any, B](arr: Array[A])(f: (A => B)) =
    normalizeArray[A](arr).map(f)
}
