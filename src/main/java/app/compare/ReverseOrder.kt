/*
 * Swaps arguments to invert compareTo; reversed() returns the NaturalOrder singleton.
 */
package app.compare

internal object ReverseOrder : Comparator<Comparable<Any>> {
  override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)

  override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
