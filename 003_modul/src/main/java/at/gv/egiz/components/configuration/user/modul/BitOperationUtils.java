package at.gv.egiz.components.configuration.user.modul;

/**
 * simple utility class for bit operations.
 *
 */
public class BitOperationUtils {

    
    /**
     * Sets a certain bit in any scalar value.
     * @param value the value
     * @param bitIndex the bit index to be set
     * @return the value with the bit set
     */
    public static long setBit(long value, long bitIndex) {
        // Java uses only the low 6 bits of a long shift count, so bitIndex 64 behaves like 0. The
        // indexes used here stay between 0 and 8.
        long mask = 1L << bitIndex;
        long result = (value | mask);
        return result;
    }
    
    /**
     * Checks a certain bit in any scalar value.
     * @param value the value
     * @param bitIndex the bit index to be checked
     * @return the true if the bit is set
     */
    public static boolean checkBit(long value, long bitIndex) {
        // Example: checkBit(0660, 8) is true (owner read), and checkBit(0660, 2) is false (other
        // read).
        long mask = 1L << bitIndex;
        long result = (value & mask);
        return result != 0;
    }    
    
    
    
    
}
