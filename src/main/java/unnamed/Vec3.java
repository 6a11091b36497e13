/*
 * Holds three public ints, each starting at FixedMath.fixedZero.
 */
package unnamed;

// Integer 3-component vector.
public final class Vec3
{
    public int valueX = FixedMath.fixedZero;
    public int valueY = FixedMath.fixedZero;
    public int valueZ = FixedMath.fixedZero;
}
