package welredex.util;

/**
 * The add, subtract and multiply methods are plain long operations; two's-complement wraparound
 * already matches unsigned 64-bit results.
 */
public class Unsigned64 {
    public static final long add(long value1, long value2) {
        return value1+value2;
    }

    public static final long divide(long value1, long value2) {
        // Dividing by zero returns 0 instead of throwing.
        if (value2 == 0L) return 0L;

        if (value2 > 0L) {
            if (value1 >= 0L) return value1/value2; // case 1: both positive

            // the result is 1 if <value2> is greater than half of <value1>
            if (value1 >>> 1 < value2) return 1L;

            // Now the question is how do we divide a 64-bit unsigned value by a
            // 63-bit one. The key: halve value1, divide, then fold the doubled
            // remainder plus value1's lowest bit back in; that adds 0 or 1.

            long d = value1 >>> 1;  // is in fact unsigned
            long q = d/value2;
            long r = d - q*value2;

            // Worked example with value1 = -1 (2^64-1) and value2 = 3: d = 2^63-1, q =
            // 3074457345618258602, r = 1; (2+1)/3 = 1, so the result is 2^64/3 rounded down. Since
            // r < value2, r*2+1 < 2^64 unsigned, but it can exceed Long.MAX_VALUE when value2 is
            // above 2^62.
            d = 2*q + (r*2+(value1 & 1L))/value2;
            return d;

        } else { // value2 < 0 ==> value2 has its most significant bit set
            if (value1 >= 0L)
                return 0L; // value2 is so large the result is 0
            else if (value1 >= value2)
                return 1L;  // result is either 1 or 0; 1 whenever value2 <= value1
            else
                return 0L;  // value2 > value1, so result is 0
        }
    }

    public static final long remainder(long value1, long value2) {
        // Two's-complement multiply and subtract wrap, so the result is the correct unsigned
        // remainder.
        return value1-(Unsigned64.divide(value1, value2))*value2;
    }

    /**
     * Takes a quotient computed earlier, which avoids a second call to divide.
     */
    public static final long remainder(long value1, long value2, long quotient) {
        return value1-quotient*value2;
    }

    public static final byte compare(long value1, long value2) {
        long msd1;
        long msd2;
        long lsd1;
        long lsd2;
        byte result;

        // Each half is compared as a non-negative 32-bit value, giving unsigned ordering without
        // sign trouble.
        msd1=value1 >>> 32;
        msd2=value2 >>> 32;
        
        if (msd1 == msd2) {
            lsd1 = (value1 & 0xffffffffL);
            lsd2 = (value2 & 0xffffffffL);
            if (lsd1 > lsd2) result=1;
            else if (lsd1 < lsd2) result=-1;
            else result=0;
        } else {
            if (msd1 > msd2) result=1;
            else result=-1;
        }

        return result;
    }

    public static final byte compare(int value1, int value2) {
        long v1;
        long v2;
        byte res;

        v1 = value1 & 0xffffffffL;
        v2 = value2 & 0xffffffffL;

        if(v1>v2) res=1;
        else if(v1<v2) res=-1;
        else res=0;

        return res;
    }

    public static final long multiply(long value1, long value2) {
        return value1*value2;
    }

    public static final long subtract(long value1, long value2) {
        return value1-value2;
    }
}
