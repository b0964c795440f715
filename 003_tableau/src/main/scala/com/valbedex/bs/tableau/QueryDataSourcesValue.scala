/*
 * Bundles a list of QueryDataSourceValue with a morePages flag for paged results.
 */
package com.valbedex.bs.tableau

case class QueryDataSourcesValue(dataSources: List[QueryDataSourceValue], morePages: Boolean)
