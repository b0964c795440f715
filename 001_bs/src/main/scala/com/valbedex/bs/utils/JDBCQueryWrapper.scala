/*
 * Runs a SQL string on a JDBC Connection, with the Statement and ResultSet each wrapped in
 * Control's using around the caller's process function. queryEach calls process once per row, in
 * cursor order, and returns the results as a List.
 */
package com.valbedex.bs.utils

import java.sql.Connection
import collection.mutable.ListBuffer
import Control._

/**
 * Convenience wrapper around JDBC Queries
 */

object JDBCQueryWrapper {

  def query[B](connection: Connection,
               sql: String)
              (process: java.sql.ResultSet => B): B = {

    using(connection.createStatement) {
      statement =>
        using(statement.executeQuery(sql))(process)
    }
  }

  def queryEach[T](connection: Connection,
                   sql: String)
                  (process: java.sql.ResultSet => T): List[T] =
    query(connection,
      sql) {
      results => {
        // bmap advances the cursor itself, so process should only read the current row; the list
        // is complete before the result set leaves using.
        bmap(results.next())(process(results))
      }
    }

  def bmap[T](test: => Boolean)(block: => T): List[T] = {
    val ret = new ListBuffer[T]()
    while (test) {
      ret += block
    }
    ret.toList
  }

}
