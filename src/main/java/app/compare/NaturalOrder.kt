/*
 * Natural-order comparator; reversed() returns the ReverseOrder singleton instead of wrapping.
 */
package app.compare

internal object NaturalOrder : Comparator<Comparable<Any>> {
  override fun compare(a: Comparable<Any>, b: Comparable<Any>) = a.compareTo(b)

  override fun reversed(): Comparator<Comparable<Any>> = ReverseOrder
}
