package app.compare

/**
 * Compares two nullable [Comparable] values, considering `null` to be less than any other value.
 */
public fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
  // The same reference, including both null, is equal.
  if (a === b) return 0
  if (a == null) return -1
  if (b == null) return 1
  // Values of unrelated types fail at runtime here.
  @Suppress("UNCHECKED_CAST")
  return (a as Comparable<Any>).compareTo(b)
}

/**
 * Provides a sort order equal to the natural sort order of [Comparable]s.
 */
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
  @Suppress("UNCHECKED_CAST")
  return NaturalOrder as Comparator<T>
}
