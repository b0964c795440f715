/*
 * Defines an optional-string alias and an implicit ordering built by fromOrdering from
 * Ordering.String, importable through Imports.
 */
package com.valbedex.bs.optional

import com.valbedex.bs.optional.StrictOptionalOrdering2.fromOrdering


object OptionalString {

  trait Implicits extends StrictOptionalOrdering2.Implicits {
    type String_? = Option[String]

    implicit val strStringOrdering = fromOrdering(Ordering.String)
  }

  object Imports extends Implicits { }
}
