package com.valbedex.bs.optional

trait JIntToOptInt {
  // cache preallocated Somes for -100..100 to avoid as much boxing as possible
  val cachedOptIntegeres = ((-100) to 100).map(i => Some(i)).toArray

  /**
   * @param ji nullable java integer
   */
  def fromJInt(ji: java.lang.Integer): Option[Int] = {
    // Null gives None; indices are offset by 100, so -100 is slot 0 and 100 slot 200.
    if (ji == null) None
    else if (ji < -100 || ji > 100) Some(ji.intValue)
    else cachedOptIntegeres(ji - -100)
  }
}
