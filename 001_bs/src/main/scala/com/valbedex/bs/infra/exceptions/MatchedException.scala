/*
 * Holds an exception together with the throwables recorded as its parents and causes.
 */
package com.valbedex.bs.infra.exceptions

case class MatchedException(parents: Iterable[Throwable], ex: Throwable, causes: Iterable[Throwable])
