/*
 * Puts the Joda instant and partial orderings into one object for import.
 */
package com.valbedex.bs.utils

/**
 * Importing its members lets Joda time values be sorted or compared.
 */
object JodaOrderingImplicits extends JodaOrdering.Implicits
