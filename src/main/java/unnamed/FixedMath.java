/*
 * Fixed-point constants with 8 fractional bits: one is 256 and a hundred is 25600.
 */
package unnamed;

public final class FixedMath {

    public static int fixedShift = 8;
    public static int fixedZero = 0 << fixedShift;
    public static int fixedOne = 1 << fixedShift;
    public static int fixedHundred = 100 << fixedShift;

}
