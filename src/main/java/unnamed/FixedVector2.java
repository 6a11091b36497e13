/*
 * Two-component vector of fixed-point ints scaled by FixedMath.fixedShift, changed in place by
 * every method except scaledCopy, which writes into a given destination. Products are shifted
 * right and dividends shifted left first, so results keep the same fixed-point scale.
 */
package unnamed;

/**
 * Vector implementation to exploit fixed point math.
 * Includes basic vector functions like vector addition, linear scaling, magnitude and normalization.
 */
public final class FixedVector2 {

	public int x;
	public int y;

	/**
	 * Default constructor, makes a zero vector.
	 */
	public FixedVector2() {

		this.x = FixedMath.fixedZero;
		this.y = FixedMath.fixedZero;

	}

	/**
	 * Basic constructor, makes a vector with the values passed in. 
	 */
	public FixedVector2(int x, int y) {

		this.x = x;
		this.y = y;

	}

	/**
	 * Copies the values from another vector into this one 
	 */
	public final void copyFrom(FixedVector2 copyThis) {

		x = copyThis.x;
		y = copyThis.y;

	}

	public final void set(int x, int y) {

		this.x = x;
		this.y = y;

	}

	/**
	 * Each square is shifted back to fixed scale before summing, so the value passed to
	 * MathUtil.sqrt is in single fixed units.
	 */
	private int magnitude() {

		return MathUtil.sqrt((((x * x) >> FixedMath.fixedShift) + ((y * y) >> FixedMath.fixedShift)));


	}
	
	/**
	 * Square-root-free estimate of about 0.961 of the larger absolute component plus 0.398 of the
	 * smaller, built only from shifts. For 300 and 400: temp is 450, and 400-12-3+112+7 gives 504
	 * against the exact 500.
	 */
	private int approxMagnitude() {
		int absX = x < 0 ? -x : x;
		int absY = y < 0 ? -y : y;

		if (absX < absY) {
			int temp = absX + (absX >> 1);
			return (absY - (absY >> 5) - (absY >> 7) + (temp >> 2) + (temp >> 6));
		} else {
			int temp = absY + (absY >> 1);
			return (absX - (absX >> 5) - (absX >> 7) + (temp >> 2) + (temp >> 6));	
		}

	}

	/**
	 * A zero length yields the zero vector instead of dividing by zero.
	 */
	public final void normalize() {

		int length = magnitude();

		if (length != 0) {
			x = (x << FixedMath.fixedShift) / length;
			y = (y << FixedMath.fixedShift) / length;
		} else {
			x = 0;
			y = 0;
		}

	}
	
	public final void normalizeFast() {
		int length = approxMagnitude();

		if (length != 0) {
			x = (x << FixedMath.fixedShift) / length;
			y = (y << FixedMath.fixedShift) / length;
		} else {
			x = 0;
			y = 0;
		}
	}

	public final void add(FixedVector2 scaleFactor) {

		x += scaleFactor.x;
		y += scaleFactor.y;

	}

	public final void scale(int scaleFactor) {

		// The product carries twice the fractional bits, so the shift brings it back to one fixed
		// scale.
		x = (x * scaleFactor) >> FixedMath.fixedShift;
		y = (y * scaleFactor) >> FixedMath.fixedShift;

	}

	public final void divide(int denom) {

		x = (x << FixedMath.fixedShift) / denom;
		y = (y << FixedMath.fixedShift) / denom;

	}

	public final void offset(int x, int y) {

		this.x += x;
		this.y += y;

	}

	/**
	 * Each destination component depends only on the matching source component, so source and
	 * destination may be the same vector.
	 */
	public static final void scaledCopy(FixedVector2 source, int scaleFactor, FixedVector2 destination) {

		destination.x = (scaleFactor * source.x) >> FixedMath.fixedShift;
		destination.y = (scaleFactor * source.y) >> FixedMath.fixedShift;

	}

	public final void negate() {

		x = -x;
		y = -y;

	}

}
