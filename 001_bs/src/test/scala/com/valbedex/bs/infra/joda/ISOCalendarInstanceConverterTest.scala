/*
 * Checks that while ISOCalendarInstanceConverter is installed through its ForceInitialization
 * trait, a Joda DateTime built from a java.util.Calendar gets an ISO chronology in the calendar's
 * time zone and keeps the same instant. withOrig instead gives the construction inside it a GJ
 * chronology.
 */
package com.valbedex.bs.infra.joda

import java.util.{Calendar, GregorianCalendar, TimeZone}

import org.joda.time.chrono.{GJChronology, ISOChronology}
import org.joda.time.{DateTime, DateTimeZone}
import org.junit.Assert._
import org.junit.Test

class ISOCalendarInstanceConverterTest extends ISOCalendarInstanceConverter.ForceInitialization {

  @Test def calendarBecomesIsoDateTimeInItsZone(): Unit = {
    val cal: Calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"))
    cal.setTimeInMillis(1000000L)
    val dt = new DateTime(cal)
    assertEquals(ISOChronology.getInstance(DateTimeZone.forID("Asia/Tokyo")), dt.getChronology)
    assertEquals(1000000L, dt.getMillis)
    assertTrue(withOrig(new DateTime(cal)).getChronology.isInstanceOf[GJChronology])
    // Outside withOrig the ISO conversion applies again.
    assertTrue(new DateTime(cal).getChronology.isInstanceOf[ISOChronology])
  }
}
