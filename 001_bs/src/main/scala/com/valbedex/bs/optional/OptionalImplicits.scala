/*
 * Gathers the optional Boolean, date-time, double, integer and string implicits behind a single
 * import.
 */
package com.valbedex.bs.optional

object OptionalImplicits
  extends OptionalBoolean.Implicits
    with OptionalDateTime.Implicits
    with OptionalDouble.Implicits
    with OptionalInteger.Implicits
    with OptionalString.Implicits
  { }
