/*
 * Registers, when the object is first touched, a Joda instant converter for Calendar that takes
 * the place of the one already registered for that type. It hands millisecond extraction to that
 * earlier converter but returns an ISO chronology in the calendar's own zone. ForceInitialization
 * makes mixers trigger the registration and offers withOrig to run code with the earlier converter
 * put back.
 */
package com.valbedex.bs.infra.joda

import java.util.Calendar

import com.valbedex.bs.utils.Control
import org.joda.time.chrono.ISOChronology
import org.joda.time.convert.{AbstractConverter, ConverterManager, InstantConverter}
import org.joda.time.{Chronology, DateTimeZone}

import scala.util.Try

/**
 * Keeps use of the Calendar's TimeZone, but uses [[org.joda.time.chrono.ISOChronology]] instead of the default chronology for [[Calendar]]-instances.
 */
object ISOCalendarInstanceConverter extends AbstractConverter with InstantConverter {
  private val origCalCnv =
    ConverterManager.getInstance.getInstantConverter(Calendar.getInstance)
  ConverterManager.getInstance.addInstantConverter(this)

  override def getSupportedType(): Class[_] = origCalCnv.getSupportedType

  override def getChronology(obj: Any, chrono: Chronology): Chronology =
    if (chrono != null) chrono else {
      val cal = obj.asInstanceOf[Calendar]
      val ctz: java.util.TimeZone = cal.getTimeZone
      // A zone Joda cannot map makes forTimeZone throw; the conversion then uses the default Joda
      // zone instead of failing.
      val tz: DateTimeZone = Try { DateTimeZone.forTimeZone(ctz) }.getOrElse(DateTimeZone.getDefault)
      ISOChronology.getInstance(tz)
    }

  /**
   * An explicitly given zone overrides the calendar's own zone.
   */
  override def getChronology(obj: Any, tz: DateTimeZone): Chronology =
    ISOChronology.getInstance(tz)

  override def getInstantMillis(obj: Any, chronology: Chronology): Long =
    origCalCnv.getInstantMillis(obj, chronology)

  trait ForceInitialization {
    // Forces the converter object to register itself
    ISOCalendarInstanceConverter

    def withOrig[T](t: => T): T = Control.using {
      new java.io.Closeable {
        // Captured before the swap, so close restores whichever converter was active, whether or
        // not it was this object.
        val curr = ConverterManager.getInstance.getInstantConverter(Calendar.getInstance)

        // The swap happens when this Closeable is constructed, before t runs, and it changes the
        // process-wide ConverterManager.
        ConverterManager.getInstance.addInstantConverter(origCalCnv)

        def close {
          ConverterManager.getInstance.addInstantConverter(curr)
        }
      }
    } { _ =>
      t
    }
  }

}
