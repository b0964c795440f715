package com.valbedex.bs.optional

/**
  * Strict ordering of a type against itself.
  */
trait StrictOptionalOrdering[T] extends StrictOptionalOrdering2[T, T] {
}
