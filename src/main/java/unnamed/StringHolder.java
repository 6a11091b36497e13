/*
 * Holds one String in a public, mutable field.
 */
package unnamed;

public final class StringHolder {
	public String value;

}
