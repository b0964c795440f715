/*
 * Runs JDBCQueryWrapper against an in-memory H2 database. queryEach maps each row, in the query's
 * order, into a list and returns Nil when there are no rows. query hands the ResultSet to the
 * function, which calls next itself before reading.
 */
package com.valbedex.bs.utils

import java.sql.DriverManager

import org.junit.Assert._
import org.junit.Test

class JDBCQueryWrapperTest {

  @Test def queryAndQueryEach(): Unit = {
    // A named in-memory H2 database lasts only while a connection to it is open, so closing it in
    // finally discards the table.
    val connection = DriverManager.getConnection("jdbc:h2:mem:wrapper")
    try {
      val statement = connection.createStatement()
      statement.execute("create table person(id int, name varchar(20))")
      statement.execute("insert into person values (1, 'ann'), (2, 'bob')")
      val names = JDBCQueryWrapper.queryEach(connection, "select name from person order by id")(_.getString(1))
      assertEquals(List("ann", "bob"), names)
      val count = JDBCQueryWrapper.query(connection, "select count(*) from person") { rs => rs.next(); rs.getInt(1) }
      assertEquals(2, count)
      assertEquals(Nil, JDBCQueryWrapper.queryEach(connection, "select id from person where id > 5")(_.getInt(1)))
    } finally connection.close()
  }
}
