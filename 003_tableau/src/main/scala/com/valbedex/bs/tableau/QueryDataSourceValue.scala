/*
 * Holds one data source as its name, id and project, all plain strings.
 */
package com.valbedex.bs.tableau

case class QueryDataSourceValue(
                                 name: String,
                                 id: String,
                                 project: String
                               )
