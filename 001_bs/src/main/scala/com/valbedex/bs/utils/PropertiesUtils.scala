package com.valbedex.bs.utils

import java.util.Properties

/**
 * Utils for dealing with properties files
 */
object PropertiesUtils {

  /**
    * returns property value or throws an exception if absent
    *
   * @param props collection of properties to extract the value from.
   * @param propName property name to lookup in the collection.
   * @return property value or throws an exception if absent
   */
  def mandatoryProperty(props: Properties)(propName: String): String =
    // getOrElse takes its argument by name, so sys.error runs only when getProperty returns null.
    Option(props.getProperty(propName)).getOrElse(sys.error(s"The mandatory property $propName is missing."))
}
