/*
 * Orders values against possibly missing values of another type. A missing value sorts below every
 * present one, and two missing values are equal. Implementations supply only compare on two
 * present values; the overloads lift it to Option on either side, while the optCompare family
 * yields None whenever a side is missing. The companion binds a left operand into a BoundCompare
 * whose operators take the ordering implicitly at each call, and its Implicits traits turn plain
 * values and Options into those bound objects so the operators read infix.
 */
package com.valbedex.bs.optional

trait StrictOptionalOrdering2[T, U] {
	/**
	 * Every other method here reduces to this one, so its sign convention carries through all the
	 * overloads.
	 */
	def compare(x: T, y: U): Int
	
	/**
	 * A missing right side counts as smaller, so compare(3, None) is 1 without reaching the
	 * abstract compare.
	 */
	def compare(x: T, y: Option[U]): Int = y.map(compare(x, _)).getOrElse(1)
	
	/**
	 * A missing left side is smaller than any present right value, giving -1.
	 */
	def compare(x: Option[T], y: U): Int = x.map(compare(_, y)).getOrElse(-1)
	
	/**
	 * Some(3) vs None goes through compare(T, Option[U]) and gives 1. None vs Some(3) goes to
	 * compare(None, 3) and gives -1. None vs None gives 0.
	 */
	def compare(x: Option[T], y: Option[U]): Int =
		if (x.isDefined) compare(x.get, y)
		else if (y.isDefined) compare(x, y.get)
		else 0
	
	/**
	 * The optCompare family never ranks a missing value: a None on either side makes the result
	 * None, and only two present values reach compare.
	 */
	def optCompare(x: T, y: U): Option[Int] = Some(compare(x, y))
	
	def optCompare(x: Option[T], y: U): Option[Int] = x.map(compare(_, y))
	
	def optCompare(x: T, y: Option[U]): Option[Int] = y.map(compare(x, _))
	
	/**
	 * A missing x gives None at once; otherwise optCompare(T, Option[U]) maps over y.
	 */
	def optCompare(x: Option[T], y: Option[U]): Option[Int] = x.flatMap(x => optCompare(x, y))
}

object StrictOptionalOrdering2 {

	/**
	 * Only the two-present-values compare needs supplying; the Option overloads come from the
	 * trait.
	 */
	def fromOrdering[T](ord: Ordering[T]): StrictOptionalOrdering2[T, T] =
    new StrictOptionalOrdering2[T, T] {
      def compare(x: T, y: T): Int = ord.compare(x, y)
    }

    //////// Bound Values ///////////////////////////////////////////////////////////////////////////////////////////
	
	sealed trait BoundCompare[T] {
    /**
     * Compares a captured left operand using the strict rules, where a missing value sorts lowest.
     * The ordering is passed implicitly on each call, so one bound value can face right sides of
     * different types.
     */
    def compareToRhs[U](u: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Int

    def compareToRhs[U](u: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Int

    /**
     * These variants give None when either the captured value or the right side is missing.
     */
    def optCompareToRhs[U](u: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Int]

    def optCompareToRhs[U](u: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Int]
	}

    //////// Static Imports Only ///////////////////////////////////////////////////////////////////////////////////////

  trait DirectRhsOps[T] {
    // All four operators use the strict compare, so a missing left value is less than any right
    // value.
    self: BoundCompare[T] =>

    //These ones don't return Options.

    def <[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) < 0

    def <=[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) <= 0

    def >[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) > 0

    def >=[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) >= 0
  }

  trait OptRhsOps[T] {
    // With None on both sides, compare gives 0, so <= and >= are true and < and > are false.
    self: BoundCompare[T] =>

    //These ones don't return Options.

    def <[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) < 0

    def <=[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) <= 0

    def >[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) > 0

    def >=[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) >= 0
  }

  trait CustomOps[T] {
    // Has three styles of operator. The ?-prefixed ones use the strict compare. The ** ones use
    // optCompare and keep None. The * ones turn None into false.
    self: BoundCompare[T] =>

    //These ones don't return Options.
		
		def ?<[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) < 0
		
		def ?<[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) < 0
		
		def ?<=[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) <= 0
		
		def ?<=[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) <= 0
		
		def ?==[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) == 0
		
		def ?==[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) == 0
		
		def ?!=[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) != 0
		
		def ?!=[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) != 0
		
		def ?>=[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) >= 0
		
		def ?>=[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) >= 0
		
		def ?>[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) > 0
		
		def ?>[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = self.compareToRhs(that) > 0
		
		
		//These return semantic Options, which could be None in some cases.
		
		def ==**[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ == 0)
		
		def !==**[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(0 != _)
		
		/**
		 * Take an implicit StrictOptionalOrdering2[Int, Int] as an example. Some(2) <** 3 gives
		 * Some(true), while Option.empty[Int] <** 3 gives None; by contrast, Option.empty[Int] ?<
		 * 3 is true through compare(None, 3) = -1.
		 */
		def <**[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ < 0)
		
		def >**[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ > 0)
		
		def <=**[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ <= 0)
		
		def >=**[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ >= 0)

    // Any missing side gives false here, whereas ?== between two missing values is true because
    // compare gives 0.
    def ==*[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this ==** that).getOrElse(false)

    // Defined as the negation of ==*, so this is true whenever either side is missing, even though
    // !==** gives None there.
    def !=*[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = !(this ==* that)

    def <*[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this <** that).getOrElse(false)

    def >*[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this >** that).getOrElse(false)

    def <=*[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this <=** that).getOrElse(false)

    def >=*[U](that: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this >=** that).getOrElse(false)

    def ==**[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ == 0)
		
		def !==**[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(0 != _)
		
		def <**[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ < 0)
		
		def >**[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ > 0)
		
		def <=**[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ <= 0)
		
		def >=**[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Boolean] = self.optCompareToRhs(that).map(_ >= 0)
		
		def ==*[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this ==** that).getOrElse(false)
		
		def !=*[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = !(this ==* that)
		
		def <*[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this <** that).getOrElse(false)
		
		def >*[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this >** that).getOrElse(false)
		
		def <=*[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this <=** that).getOrElse(false)
		
		def >=*[U](that: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Boolean = (this >=** that).getOrElse(false)
  }

    //////// Bindings //////////////////////////////////////////////////////////////////////////////////////////////////

  private def bound[T](t: Option[T]) = new BoundCompare[T] with DirectRhsOps[T] with OptRhsOps[T] with CustomOps[T] {
    // Binding an Option selects the Option[T] overloads of compare and optCompare. A None left
    // side sorts lowest in compareToRhs and gives None in optCompareToRhs.
    override def compareToRhs[U](u: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Int = strictOrd2.compare(t, u)

    override def compareToRhs[U](u: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Int = strictOrd2.compare(t, u)

    override def optCompareToRhs[U](u: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Int] = strictOrd2.optCompare(t, u)

    override def optCompareToRhs[U](u: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Int] = strictOrd2.optCompare(t, u)
  }

  private def bound[T](t: T) = new BoundCompare[T] with DirectRhsOps[T] with OptRhsOps[T] with CustomOps[T] {
    // Binds a present left operand. With a bare right side, optCompareToRhs always returns Some.
    override def compareToRhs[U](u: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Int = strictOrd2.compare(t, u)

    override def compareToRhs[U](u: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Int = strictOrd2.compare(t, u)

    override def optCompareToRhs[U](u: U)(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Int] = strictOrd2.optCompare(t, u)

    override def optCompareToRhs[U](u: Option[U])(implicit strictOrd2: StrictOptionalOrdering2[T, U]): Option[Int] = strictOrd2.optCompare(t, u)
  }

  trait LowLevelImplicits {
    /**
     * Placed in a parent trait so Scala gives it lower priority than optOps. For an Option, the
     * Option binding therefore wins over treating the whole Option as T.
     */
    implicit def directOps[T](x: T) = bound(x)
  }

  trait Implicits extends LowLevelImplicits {
    implicit def optOps[T](x: Option[T]) = bound(x)
  }

  trait DirectDirectImplicits {
    self: Implicits =>

    /**
     * A plain method, not an implicit, that exposes only the bare-right-side operators. The
     * self-type requires Implicits to be mixed in alongside it.
     */
    def directDirect[T](x: T): DirectRhsOps[T] = bound(x)
  }

  trait DirectOptImplicits {
    self: Implicits =>

    /**
     * Exposes only the Option-right-side operators. For example, directOpt(3) < Option.empty[Int]
     * is false because compare(3, None) is 1.
     */
    def directOpt[T](x: T): OptRhsOps[T] = bound(x)
  }
}
