/*
 * Provides an exMsg string interpolator whose arguments are evaluated lazily; if evaluating one,
 * or calling toString on it, throws a non-fatal exception, the implicit ExceptionRepl text (by
 * default "ERROR") is inserted instead.
 */
package com.valbedex.bs.infra.exceptions

import scala.util.Try

object ExceptionMessage {
  implicit class SafeExtractor[T](v: => T)(implicit exceptionRepl: ExceptionRepl) {
    def safeGet: String = Try {
      v.toString
    } recover {
      case ex => exceptionRepl.str
    } get
  }

  implicit class ExceptionMessageHelper(val sc: StringContext) extends AnyVal {
    def exMsg(args: SafeExtractor[_] *): String = {
      sc.s( args map(_ safeGet) :_* )
    }
  }
  case class ExceptionRepl(str: String)
  implicit val exceptionRepl = ExceptionRepl("ERROR")
}
