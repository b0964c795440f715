package com.valbedex.bs.infra.exceptions

import scala.reflect.ClassTag

object ExceptionMatcher {

  // Walks the cause chain, starting with th itself
  def throwableToIterable(th: Throwable): Iterable[Throwable] = new Iterable[Throwable] {

    override def iterator: Iterator[Throwable] = new Iterator[Throwable] {
      var next_ = th

      // A null th gives an empty chain, so unapply returns None.
      def hasNext: Boolean = next_ != null

      def next(): Throwable = {
        val res = next_
        next_ = next_.getCause
        res
      }
    }
  }

  def typed[T <: Throwable : ClassTag]: ExceptionMatcher = new ExceptionMatcher(x ⇒ implicitly[ClassTag[T]].runtimeClass.isInstance(x))

  /**
   * Matches the last throwable in the chain, whose cause is null.
   */
  val rootCause = new ExceptionMatcher(_.getCause == null)
}

class ExceptionMatcher(predicate: Throwable ⇒ Boolean) {
  def throwableToIterable(th: Throwable): Iterable[Throwable] = ExceptionMatcher.throwableToIterable(th)

  // Yields the causes before the first match, the match itself, and the causes after it
  def unapply(ex: Throwable): Option[(Iterable[Throwable], Throwable, Iterable[Throwable])] = {
    val iterable: Iterable[Throwable] = throwableToIterable(ex)
    // Splits at the first match: h holds the earlier causes, t starts with the match.
    val (h, t) = iterable.span(!predicate(_))
    if (t.isEmpty) None else Some((h, t.head, t.tail))
  }
}
