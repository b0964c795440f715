/*
 * Adds decorate to Try, turning a failure into a BSException built from msg and the original
 * exception.
 */
package com.valbedex.bs.infra.exceptions

import scala.util.{Failure, Try}

trait ExceptionHandling {
  implicit class TryDecorator[T](tr: Try[T]) {
    def decorate(msg: => String): Try[T] = tr.recoverWith { case e => Failure(new BSException(msg, e)) }
  }
}
