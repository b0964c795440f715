/*
 * Holds one project's name and id as two plain strings.
 */
package com.valbedex.bs.tableau

case class QueryProjectValue(
                              name: String,
                              id: String)
