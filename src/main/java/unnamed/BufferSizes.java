package unnamed;

/**
 * Buffer sizes in ascending order.
 */
public final class BufferSizes {

	/**
	 * Entries must stay in ascending order; new sizes go in sorted position.
	 */
	public final static int[] sizes = {768, 1024, 1536};
}
