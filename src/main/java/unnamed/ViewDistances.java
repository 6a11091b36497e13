package unnamed;

/**
 * The distances at which the terrain's sampling step doubles, in ascending order; the last is
 * the far plane.
 */
public final class ViewDistances {

	/**
	 * Entries must stay in ascending order; new distances go in sorted position.
	 */
	public final static int[] sizes = {768, 1024, 1536};
}
