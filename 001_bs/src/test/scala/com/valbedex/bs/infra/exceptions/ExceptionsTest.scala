/*
 * Exercises the exception helpers: Try.decorate, which wraps failures in a BSException, the
 * ExceptionMatcher extractors, which search a cause chain, the exMsg interpolator and the
 * KeyNotFoundException message.
 */
package com.valbedex.bs.infra.exceptions

import java.io.IOException

import com.valbedex.bs.infra.exceptions.ExceptionMessage._
import org.junit.Assert._
import org.junit.Test

import scala.util.{Failure, Success, Try}

class ExceptionsTest extends ExceptionHandling {

  @Test def decorateWrapsOnlyFailures(): Unit = {
    // The argument is passed by name. sys.error would throw if decorate evaluated it on a Success,
    // so this assertion passing shows the Success comes back untouched.
    assertEquals(Success(1), Try(1).decorate(sys.error("not evaluated")))
    // A failure becomes a BSException whose message is the decoration and whose cause is the
    // original IOException.
    val Failure(e: BSException) = Try[Int](throw new IOException("disk")).decorate("reading failed")
    assertEquals("reading failed", e.getMessage)
    assertEquals("disk", e.getCause.getMessage)
  }

  @Test def matchersWalkTheCauseChain(): Unit = {
    val root = new IOException("root")
    val middle = new IllegalStateException("middle", root)
    val top = new BSException("top", middle)
    val IsIllegalState = ExceptionMatcher.typed[IllegalStateException]
    top match {
      // The typed matcher splits the chain top, middle, root into three parts: the exceptions
      // before the first match, the match itself, and the exceptions after it.
      case IsIllegalState(before, found, after) =>
        assertEquals(List(top), before.toList)
        assertSame(middle, found)
        assertEquals(List(root), after.toList)
    }
    // rootCause picks the last exception in the chain, here the IOException that has no cause.
    val ExceptionMatcher.rootCause(_, found, _) = top
    assertSame(root, found)
    assertEquals(None, ExceptionMatcher.typed[ArithmeticException].unapply(top))
  }

  @Test def exMsgReplacesFailingArguments(): Unit = {
    def broken: String = throw new IllegalStateException()
    val n = 3
    // An argument whose evaluation throws is rendered as ERROR instead of making the whole message
    // fail.
    assertEquals("n=3 broken=ERROR", exMsg"n=$n broken=$broken")
  }

  @Test def exceptionMessages(): Unit = {
    assertEquals("Mandatory key 'x' not found for y.", new KeyNotFoundException("x", "y").getMessage)
  }
}
