package com.valbedex.bs.utils

import org.joda.time.{ReadableInstant, ReadablePartial}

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
