package com.valbedex.bs.utils

import collection.immutable.SortedMap

/**
 * Tree Index with range query functionality
 * @tparam I type of range boundary values
 * @tparam D type of data object which holds range boundary values
 * @param keyExtractor    - function that extracts range boundary value from data object
 * @param idx_            - initial data
 */
class TreeIndex[I: Ordering, D] private (keyExtractor: D => I, private var idx_ : SortedMap[I, List[D]]) extends Equals {

  def this(keyExtractor: D => I, d: List[D]) =
    this(keyExtractor, SortedMap.empty[I, List[D]] ++ d.groupBy(keyExtractor))

  def this(keyExtractor: D => I) =
    this(keyExtractor, List.empty[D])

  /**
   * Returns the current immutable map; later add or remove replaces idx_ without changing a map
   * already returned.
   */
  def idx: SortedMap[I, List[D]] = idx_

  def add(item: D) = {
    val key = keyExtractor(item)
    val itemList = idx.getOrElse(key, Nil)
    // Appending keeps items with equal keys in insertion order.
    idx_ = idx_ + (key -> (itemList :+ item))
  }

  def remove(item: D) = {
    val key = keyExtractor(item)
    // Only the first element equal to item is removed; an absent item or key leaves the index
    // unchanged.
    val (i1, i2) = idx.getOrElse(key, Nil).span(_ != item)
    val newItems: List[D] = i2 match {
      case Nil => i1
      case h :: tail => i1 ::: tail
    }
    // Keys with no items left are dropped, so size counts only keys that still hold data.
    if (newItems.isEmpty) {
      idx_ = idx_ - key
    } else {
      idx_ = idx_.updated(key, newItems)
    }
  }

  /**
   * range query
   * @param lb  - lower boundary of the range
   * @param ub  - upper boundary of the range
   * @return    - all objects with key
   */
  def getRangeInc(lb: I, ub: I): List[D] = getRangeIncIter(lb, ub).toList

  def getRangeIncIter(lb: I, ub: I): Iterable[D] = {
    // SortedMap.range excludes its upper bound, so ub's items are appended separately to make the
    // query inclusive. With keys 1, 2, 3, getRangeInc(1, 3) returns the items of 1 and 2, then
    // those of 3.
    val ubVal = idx.getOrElse(ub, Nil) // extract value for UpperBound
    idx.range(lb, ub)
      .values // extract values only
      .flatten ++ ubVal // merge data values
  }

  /**
   * key query
   * @param k   - boundary value key
   * @return    - all objects with key
   */
  def get(k: I): List[D] = idx.getOrElse(k, Nil)

  /**
   * from boundary query
   * @param lb  - lower boundary
   * @return    - list of values for all keys that are greater or equal to lower boundary
   */
  def from(lb: I):List[D] = idx.from(lb).values.flatten.toList

  /**
   * to boundary query
   * @param ub  - upper boundary
   * @return    - list of values for all keys that are less or equal to upper boundary
   */
  def to(ub: I):List[D] = idx.to(ub).values.flatten.toList

  /**
   * canEqual, equals and hashCode are overridden for testing purposes.
   * Items inside idx are sorted by time but items with the same timestamp can be in any order.
   * Default equals generates false negatives in this case.
   * So here idx is modified: items with same key are grouped and represented as a map of (data item, occurrences count)
   * so [a->[x, y, x], a->[y, x, x]] is equivalent to [a->[x, x, y]] but not to [a->[x, y]]
   */
  override def hashCode() = transformForCmp.hashCode()

  override def equals(obj: Any) =
    obj match {
      case that: TreeIndex[I,D] => transformForCmp == that.transformForCmp
      case _ => false
    }

  override def canEqual(obj: Any) = obj.isInstanceOf[TreeIndex[I,D]]

  /**
   * used in equals and hashCode only
   * @return map of (data item, occurrences count) for all items in the class
   */
  private def transformForCmp = idx_.map {case (k, l) => (k, l.groupBy(identity).mapValues(_.size))} // local map of (data item, occurrences count)

  /**
   * @return number of key (interval boundary) values in the index
   */
  def size = idx.size // TODO - should be total number of items in the index? Should it just a number of items in constructor and not tracked on updated?

  /**
   * Creates range query that can be applied to objects of type D
   * @param rangeExtractor  - extracts range boundaries from the object
   * @return                - range query for objects.
   */
  def createQuery(rangeExtractor:D => (I, I)):TreeIndexQuery[D] = TreeIndexQuery(this, rangeExtractor)

}

/**
 * Range Query Functionality
 * @tparam D  - type of query parameter
 */
trait TreeIndexQuery[D] { def get(d: D): List[D] }

object TreeIndexQuery {

  /**
   * factory for TreeIndexQuery
   */
  def apply[I, D](idx: TreeIndex[I, D], rangeExtractor: D => (I, I)):TreeIndexQuery[D] = new TreeIndexQueryImpl(idx, rangeExtractor)

  /**
   * implementation class
   */
  private class TreeIndexQueryImpl[I, D](val idx: TreeIndex[I, D], val rangeExtractor: D => (I, I)) extends TreeIndexQuery[D] {

    override def get(d: D): List[D] = {
      val range = rangeExtractor(d)
      // Both ends of the extracted range are inclusive, so an item whose own key lies in its range
      // is returned too.
      idx.getRangeInc(range._1, range._2)
    }
  }
}
