/*
 * Derives a full set of comparison operators from one abstract optCompare against an optional
 * value of the same type. Operators ending in ** keep the Option, so a comparison with no result
 * stays None. Operators ending in * turn that case into a Boolean. Overloads that take a bare A
 * wrap it in Some first.
 */
package com.valbedex.bs.optional

trait DataOrderedOptional[A] {
	/**
	 * A None result means the comparison has no answer. A Some result follows the usual negative,
	 * zero or positive sign convention, which every operator below maps to a Boolean.
	 */
	def optCompare(that: Option[A]): Option[Int]
	
	def ==**(that: Option[A]): Option[Boolean] = optCompare(that).map(_ == 0)
	
	def !=**(that: Option[A]): Option[Boolean] = ==**(that).map(!_)
	
	def <**(that: Option[A]): Option[Boolean] = optCompare(that).map(_ < 0)
	
	def >**(that: Option[A]): Option[Boolean] = optCompare(that).map(_ > 0)
	
	def <=**(that: Option[A]): Option[Boolean] = optCompare(that).map(_ <= 0)
	
	def >=**(that: Option[A]): Option[Boolean] = optCompare(that).map(_ >= 0)
	
	def compareTo_**(that: Option[A]): Option[Int] = optCompare(that)
	
	
	def ==**(that: A): Option[Boolean] = optCompare(Some(that)).map(_ == 0)

	def !=**(that: A): Option[Boolean] = ==**(that).map(!_)

	def <**(that: A): Option[Boolean] = optCompare(Some(that)).map(_ < 0)

	def >**(that: A): Option[Boolean] = optCompare(Some(that)).map(_ > 0)

	def <=**(that: A): Option[Boolean] = optCompare(Some(that)).map(_ <= 0)

	def >=**(that: A): Option[Boolean] = optCompare(Some(that)).map(_ >= 0)

	def compareTo_**(that: A): Option[Int] = optCompare(Some(that))
	

	/**
	 * A comparison with no answer becomes false here, and <*, >*, <=* and >=* below do the same.
	 */
	def ==*(that: Option[A]): Boolean = optCompare(that).map(_ == 0).getOrElse(false)
	
	/**
	 * Negates ==* rather than testing != 0, so when optCompare gives None this returns true,
	 * unlike every other * operator.
	 */
	def !=*(that: Option[A]): Boolean = !(this ==* that)
	
	def <*(that: Option[A]): Boolean = optCompare(that).map(_ < 0).getOrElse(false)
	
	def >*(that: Option[A]): Boolean = optCompare(that).map(_ > 0).getOrElse(false)
	
	def <=*(that: Option[A]): Boolean = optCompare(that).map(_ <= 0).getOrElse(false)
	
	def >=*(that: Option[A]): Boolean = optCompare(that).map(_ >= 0).getOrElse(false)
	

	def ==*(that: A): Boolean = optCompare(Some(that)).map(_ == 0).getOrElse(false)

	def !=*(that: A): Boolean = !(this ==* that)

	def <*(that: A): Boolean = optCompare(Some(that)).map(_ < 0).getOrElse(false)

	def >*(that: A): Boolean = optCompare(Some(that)).map(_ > 0).getOrElse(false)

	def <=*(that: A): Boolean = optCompare(Some(that)).map(_ <= 0).getOrElse(false)

	def >=*(that: A): Boolean = optCompare(Some(that)).map(_ >= 0).getOrElse(false)
}
