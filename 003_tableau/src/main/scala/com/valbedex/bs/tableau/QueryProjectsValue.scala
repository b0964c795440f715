/*
 * Bundles a list of QueryProjectValue with a morePages flag for paged results.
 */
package com.valbedex.bs.tableau

case class QueryProjectsValue(projects: List[QueryProjectValue], morePages: Boolean)
