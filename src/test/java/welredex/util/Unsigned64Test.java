/*
 * Checks Unsigned64's division, remainder and comparison against the JDK's unsigned Long methods,
 * using operands at or above 2^63, where signed arithmetic gives other answers.
 */
package welredex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Unsigned64Test {
    static final long TWO_63 = Long.MIN_VALUE;  // 2^63 as an unsigned value

    @Test
    public void dividesAndComparesAtAndAbove2To63() {
        assertEquals(Long.divideUnsigned(-1L, 3L), Unsigned64.divide(-1L, 3L));
        assertEquals(Long.divideUnsigned(TWO_63 + 5, 7L), Unsigned64.divide(TWO_63 + 5, 7L));
        // -1L read unsigned is 2^64-1, so dividing by 2^63 gives 1, leaving remainder 2^63-1.
        assertEquals(1L, Unsigned64.divide(-1L, TWO_63));
        assertEquals(0L, Unsigned64.divide(5L, TWO_63));
        // (2^64-1) / (2^63-1) is 2, remainder 1.
        assertEquals(2L, Unsigned64.divide(-1L, Long.MAX_VALUE));
        // A zero divisor yields 0 here rather than throwing.
        assertEquals(0L, Unsigned64.divide(9L, 0L));

        assertEquals(Long.remainderUnsigned(-1L, 3L), Unsigned64.remainder(-1L, 3L));
        assertEquals(Long.MAX_VALUE, Unsigned64.remainder(-1L, TWO_63));
        // This overload is passed the quotient already computed by divide.
        assertEquals(Long.remainderUnsigned(TWO_63 + 5, 7L),
                     Unsigned64.remainder(TWO_63 + 5, 7L, Unsigned64.divide(TWO_63 + 5, 7L)));

        assertEquals(1, Unsigned64.compare(TWO_63, Long.MAX_VALUE));
        assertEquals(-1, Unsigned64.compare(1L, -1L));
        assertEquals(0, Unsigned64.compare(TWO_63, TWO_63));
        // The int -1 widens to long -1, the unsigned maximum, so it ranks above 1.
        assertEquals(1, Unsigned64.compare(-1, 1));
    }
}
