/*
 * Stores ten integer slots with a bitmask recording which ones were set; the typed getters return
 * a slot only when its bit is set, else a fixed default.
 */
package app.flags

class IndexedFlags {
    private var flags: Int = 0
    private val values = IntArray(10)

    /**
     * Ignores the bitmask, so an unset slot reads 0.
     */
    fun getValue(index: Int): Int = values[index]

    fun getFifthValue(): Int =
        if ((flags and (1 shl 4)) != 0) values[4] else Int.MAX_VALUE

    fun getEighthValue(): Int =
        if ((flags and (1 shl 7)) != 0) values[7] else 65535

    fun getSecondValue(): Int =
        if ((flags and (1 shl 1)) != 0) values[1] else -1

    fun getSixthOrDefault(default: Int): Int =
        if ((flags and (1 shl 5)) != 0) values[5] else default

    fun hasValue(index: Int): Boolean = flags and (1 shl index) != 0

    fun copyFrom(other: IndexedFlags) {
        for (i in 0..9) {
            if (other.hasValue(i)) {
                setValue(i, other.getValue(i))
            }
        }
    }

    fun setValue(index: Int, value: Int): IndexedFlags {
        // An out-of-range index is ignored, and this is still returned for chaining.
        if (index >= 0 && index < values.size) {
            flags = flags or (1 shl index)
            values[index] = value
        }
        return this
    }

    fun countValues(): Int = Integer.bitCount(flags)
}
