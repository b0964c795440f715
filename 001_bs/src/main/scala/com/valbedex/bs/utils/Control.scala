/*
 * Runs a function on any value with a close() method, then closes it, even if the function throws.
 */
package com.valbedex.bs.utils
import language.reflectiveCalls

object Control {
  /**
   * Structural type, so close() is called via reflection.
   */
  def using[Closeable <: {
    def close()
  }, B](closeable: Closeable)(getB: Closeable => B): B =
    try {
      getB(closeable)
    }
    finally {
      closeable.close()
    }
}
