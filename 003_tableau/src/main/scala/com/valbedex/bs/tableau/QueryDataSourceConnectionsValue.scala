/*
 * Holds one data source connection as five plain string fields.
 */
package com.valbedex.bs.tableau

/**
 * serverPort is a String, so any numeric check or conversion is left to callers.
 */
case class QueryDataSourceConnectionsValue(
                                            id: String,
                                            connectionType: String,
                                            serverAddress: String,
                                            serverPort: String,
                                            userName: String
                                          )
