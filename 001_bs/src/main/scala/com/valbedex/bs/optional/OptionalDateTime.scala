/*
 * Supplies the DateTime_? alias and an ordering of Joda DateTime values by compareTo, offered as
 * an implicit together with the StrictOptionalOrdering2 implicit sets once Imports._ is imported.
 */
package com.valbedex.bs.optional

import org.joda.time.DateTime

object OptionalDateTime {

  object DateTimeOrdering extends StrictOptionalOrdering[DateTime] {
    def compare(x: DateTime, y: DateTime): Int = x compareTo y
  }

  trait Implicits extends StrictOptionalOrdering2.Implicits with StrictOptionalOrdering2.DirectDirectImplicits with StrictOptionalOrdering2.DirectOptImplicits {
    type DateTime_? = Option[DateTime]
    implicit val DateTimeOrdering_ : DateTimeOrdering.type = DateTimeOrdering
  }

  object Imports extends Implicits
}
