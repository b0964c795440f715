/*
 * Converts between Java lists or iterators and Scala collections, each in a plain form that keeps
 * null entries as None and a form chosen by passing the Normalized marker, which drops them.
 * JIterator holds the per-element logic as lazy Scala iterators. JList forces those iterators into
 * Scala Lists and builds java.util.ArrayList results. NullableJList wraps JList so that a null
 * Java list maps to None or an empty Iterable, and None maps back to null.
 */
package com.valbedex.bs.utils

import java.util
import scala.collection.JavaConverters._

/**
 * Scala helpers for iterating over a Java Iterator.
 *
 *   plain variants - every entry is kept, null entries become None
 *   Normalized variants - null entries (and null results of the mapping functions) are skipped
 */
object JIterator {
  /**
   * Singleton used only as a type tag to pick the null-skipping overloads; it carries no data.
   */
  object Normalized

  def fromJIter0[T](jiter: util.Iterator[T]): Iterator[Option[T]] =
    // Lazy: nothing is read from the Java iterator until the result is consumed.
    jiter.asScala.map(Option(_))

  def fromJIter0[T](n: Normalized.type)(jiter: util.Iterator[T]): Iterator[T] =
    jiter.asScala.filter(_ != null)

  def fromJIterFlat[T, U](jiter: util.Iterator[T])(fn: T => Option[U]): Iterator[Option[U]] =
    // fn is never called on null, and a None from fn stays as None, so output length equals input
    // length.
    jiter.asScala.map { j => if (j == null) None else fn(j) }

  def fromJIter[T, U](jiter: util.Iterator[T])(fn: T => U): Iterator[Option[U]] =
    // Option(fn(j)) also turns a null result of fn into None.
    jiter.asScala.map { j => if (j == null) None else Option(fn(j)) }

  def fromJIter[T, U](n: Normalized.type)(jiter: util.Iterator[T])(fn: T => U): Iterator[U] =
    // Null entries become a null U and are then filtered out, so [a, null, b] with fn(b) == null
    // yields just [fn(a)].
    jiter.asScala.map { x => if (x == null) null.asInstanceOf[U] else fn(x) }.filter(_ != null)

  // fn2 is only applied when fn1 gave a non-null result
  def fromJIter2[T, U, V](jiter: util.Iterator[T])(fn1: T => U)(fn2: U => V): Iterator[Option[V]] =
    fromJIterFlat(jiter) { j =>
      val s1 = fn1(j)
      // Example: fn1 returning null gives None, and fn2 returning null also gives None through
      // Option.
      if (s1 == null) Option.empty else Option(fn2(s1))
    }

  def fromJIter2[T, U, V](n: Normalized.type)(jiter: util.Iterator[T])(fn1: T => U)(fn2: U => V): Iterator[V] =
    jiter.asScala.map { x =>
      // A null entry, or a null from fn1 or fn2, is dropped by the filter below.
      if (x == null) null.asInstanceOf[V]
      else {
        val s1 = fn1(x)
        if (s1 == null) null.asInstanceOf[V] else fn2(s1)
      }
    }.filter(_ != null)
}

/**
 * Scala helpers for converting
 * to-from Java List (ArrayList)
 * In 2 flavors:
 *
 *   JList - Options and nulls are preserved
 *   NullableJList - "None" means a null list, not containing nulls
 *   JList.Normalized - null and None entries are skipped.
 *   NullableJList.Normalized - only plain items are supported.
 *
 *   For implementation details, see JIterator
 */
object JList {
  val  Normalized = JIterator.Normalized

  def fromJList0[T](jlist: util.List[T]) =
    // toList forces the lazy iterator, so the whole Java list is read here.
    JIterator.fromJIter0(jlist.iterator).toList

  def fromJList[T,U](jlist: util.List[T])(fn:T=>U) =
    JIterator.fromJIter(jlist.iterator)(fn).toList

  def fromJList2[T,U,V](jlist: util.List[T])(fn1:T=>U)(fn2:U=>V) =
    JIterator.fromJIter2(jlist.iterator)(fn1)(fn2).toList

  def fromJList0[T](n: Normalized.type)(jlist: util.List[T]): Iterable[T] =
    JIterator.fromJIter0(n)(jlist.iterator()).toList

  def fromJList[T, U](n: Normalized.type)(jlist: util.List[T])(fn: T => U): Iterable[U] =
    JIterator.fromJIter(n)(jlist.iterator())(fn).toList

  def fromJList2[T, U, V](n: Normalized.type)(jlist: util.List[T])(fn1: T => U)(fn2: U => V): Iterable[V] =
    JIterator.fromJIter2(n)(jlist.iterator())(fn1)(fn2).toList

  def toJList0[T](lst: Iterable[T]): util.List[T] = {
    val res = new util.ArrayList[T]
    // Entries, nulls included, are added as they are.
    lst.iterator.foreach(res.add)
    res
  }

  def toJList0[T](lst: Iterable[Option[T]])(implicit ev: Null <:< T): util.List[T] = {
    val res = new util.ArrayList[T]
    // The Null <:< T evidence is what lets orNull compile, so T must accept null; [Some(a), None]
    // gives [a, null].
    lst.iterator.foreach{opt => res.add(opt.orNull)}
    res
  }

  def toJList[T,U](lst: Iterable[T])(fn: T=>U): util.List[U] = {
    val res = new util.ArrayList[U]
    lst.iterator.map(fn).foreach(res.add)
    res
  }

  def toJList2[T,U,V](lst: Iterable[T])(fn1: T=>U)(fn2: U=>V): util.List[V] =
    // For each element fn1 runs first, then fn2.
    toJList(lst)(fn2 compose fn1)

  def toJList[T,U](lst: Iterable[Option[T]])(fn: T=>U)(implicit ev: Null <:< U): util.List[U] =
    // fn is applied only to Some values; None, or a null from fn, is stored as a null entry.
    toJList[Option[T], U](lst){ o:Option[T] => o.map(fn).orNull }

  def toJList2[T,U,V](lst: Iterable[Option[T]])(fn1: T=>U)(fn2: U=>V)(implicit ev: Null <:< V): util.List[V] =
    toJList(lst)(fn2 compose fn1)
}

object NullableJList {
  val  Normalized = JList.Normalized

  def fromJList0[T](jlist: util.List[T]): Option[List[Option[T]]] =
    // A null Java list gives None; a non-null empty list gives Some(Nil).
    Option(jlist).map(JList.fromJList0(_))

  def fromJList[T,U](jlist: util.List[T])(fn: T=>U): Option[List[Option[U]]] =
    Option(jlist).map(JList.fromJList(_)(fn))

  def fromJList2[T,U,V](jlist:util.List[T])(fn1:T=>U)(fn2:U=>V): Option[List[Option[V]]] =
    Option(jlist).map(JList.fromJList2(_)(fn1)(fn2))

  def fromJList0[T](n: Normalized.type)(jlist:util.List[T]): Iterable[T] =
    // With Normalized a null list yields an empty Iterable, so null and empty lists cannot be told
    // apart.
    Option(jlist).map(JList.fromJList0(Normalized)(_)) getOrElse Iterable.empty

  def fromJList[T,U](n: Normalized.type)(jlist:util.List[T])(fn: T=>U) =
    Option(jlist).map(JList.fromJList(Normalized)(_)(fn)) getOrElse Iterable.empty

  def fromJList2[T,U,V](n: Normalized.type)(jlist:util.List[T])(fn1:T=>U)(fn2:U=>V) =
    Option(jlist).map(JList.fromJList2(Normalized)(_)(fn1)(fn2)) getOrElse Iterable.empty

  def toJList0[T](lst: Option[Iterable[Option[T]]])(implicit ev: Null <:< T) =
    // None becomes a null Java list, the inverse of fromJList0.
    lst.map(JList.toJList0(_)).orNull

  def toJList[T,U](lst: Option[Iterable[Option[T]]])(fn: T=>U)(implicit ev: Null <:< U) = {
    lst.map(JList.toJList(_)(fn)).orNull
  }

  def toJList2[T,U,V](lst: Option[Iterable[Option[T]]])(fn1: T=>U)(fn2: U=>V)(implicit ev: Null <:< V) = {
    lst.map(JList.toJList2(_)(fn1)(fn2)).orNull
  }
}
