/*
 * Converts underscore-separated names to camel case, so "USER_ID" becomes "userId": each character
 * after an underscore is uppercased and all others are lowercased.
 */
package com.valbedex.bs.utils

object ToCamelCase {

  def toCamelCase(name: String): String = {
    def processChar(acc: (Boolean, String), next: Char): (Boolean, String) = next match {
      case '_' => (true, acc._2)
      case _ if acc._1 => (false, acc._2 + next.toUpper)
      case _ => (false, acc._2 + next.toLower)
    }
    name.foldLeft((false, ""))(processChar)._2
  }
}
