package com.valbedex.bs.utils

/**
 * Util to measure time taken by a piece of code
 */
object Timing {
  /**
   * Util to measure time taken by a piece of code
   * @param report - report function that accepts time measured in nanoseconds
   * @param body - code to be measured
   *
   * usage example: timed(printTime("search completed in: ")) {
   *    doSearch
   * }
   */
  def timed[T](report: Long => Unit)(body: => T): T = {

    val start = System.nanoTime()
    // body is evaluated exactly once, between the two clock reads; if it throws, report is never
    // called.
    val r = body
    val end = System.nanoTime()

    report(end - start)

    r
  }

  private val timeUnits = List("ns", "us", "ms", "s")

  /**
   * Formats time delta in nanoseconds using time units up to seconds
   * @param delta time amount in nanoseconds
   * @return formatted string
   *
   * usagee example:
   * formatTime(100) ==>  "100ns"
   * formatTime(123456000000) ==> "123s 456ms 0us 0ns"
   */
  def formatTime (delta: Long): String = {
    def makeTail(what:Long, units: List[String], tail: List[String]): List[String] = (what.toString + units.head) :: tail
    @annotation.tailrec
    def formatTime(v:Long, units:List[String], tail:List[String]): List[String] = {
      // Seconds are the last unit, so 5000 s stays "5000s"; a negative delta is below 1000 and
      // prints as ns.
      if (units.tail.isEmpty || (v < 1000))
        makeTail(v, units, tail)
      else
        // The remainder is prepended before recursing, so larger units come first: 1500 gives "1us
        // 500ns".
        formatTime( v / 1000, units.tail, makeTail( v % 1000, units, tail))
    }

    formatTime(delta, timeUnits, Nil).mkString(" ")
  }

  /**
   * produces function that prints time
   * @param msg - message to print before time
   *
   * usage example: timed(printTime("search completed in: ")) {
   *    doSearch
   * }
   */
  def printTime(msg: String): Long => Unit = delta => println(msg + formatTime(delta))
}
