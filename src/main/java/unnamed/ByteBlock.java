/*
 * Wraps a byte array; the size argument is not stored.
 */
package unnamed;

public final class ByteBlock {
	public byte[] data;

	public ByteBlock(){
	}

	public ByteBlock(byte[] data,int size){
		this.data=data;
	}
}
