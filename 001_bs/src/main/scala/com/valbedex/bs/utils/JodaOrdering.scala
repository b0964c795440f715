package com.valbedex.bs.utils

import org.joda.time.{ReadableInstant, ReadablePartial}

/**
 * Orders any T that is a B, where B is the Joda Comparable type (ReadableInstant, ReadablePartial).
 */
class JodaOrd[B <: Comparable[B], T <: B] extends Ordering[T] {
  def compare(x: T, y: T): Int = x compareTo y
}

class JodaOrdering[A <: ReadableInstant] extends JodaOrd[ReadableInstant, A]

object JodaOrdering extends Serializable {

  trait Implicits {
    /**
     * Each implicit lookup builds a new JodaOrd; no instance is cached or shared.
     */
    implicit def jodaOrdering[T <: ReadableInstant]: JodaOrd[ReadableInstant, T] = new JodaOrd[ReadableInstant, T]
    implicit def jodaPartialOrdering[T <: ReadablePartial]: JodaOrd[ReadablePartial, T] = new JodaOrd[ReadablePartial, T]
  }

}
