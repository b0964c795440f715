/*
 * Bundles a list of QueryUserValue with a morePages flag for paged results.
 */
package com.valbedex.bs.tableau

case class QueryUsersValue(users: List[QueryUserValue], morePages: Boolean)
