package base;

import java.io.Serializable;

/**
 * set of up to 32 flags held in one int (bit 0..31), as sent to and from the server.
 */
public class BITSET implements Serializable {
	private int value= 0;

	public BITSET() {
	}

	/** all bits 0. */
	public void clear() {
		value= 0;
	}

	/** inverts all bits. */
	public void flip() {
		// Flipping an empty set gives -1, which is all 32 bits set.
		value= ~value;
	}

	public void setValue(int value) {
		this.value= value;
	}

	public int intValue() {
		return value;
	}

	/** true if the bit is set; false for bits outside 0..31. */
	public boolean hasBitSet(int bit) {
		if (bit<0 || bit>31) return false;
		// Bit 31 is the sign bit. 1<<31 is negative, so the test uses != 0 rather than > 0.
		return (value & (1<<bit)) != 0;
	}

	public boolean isEmpty() {
		return value==0;
	}

	/** keeps only the bits also set in bs; a null set allows nothing. */
	public void and(BITSET bs) {
		if (bs==null) value= 0;
		else value&= bs.value;
	}

	public void or(BITSET bs) {
		if (bs!=null) value|= bs.value;
	}

	public void set(int bit) {
		// A bit outside 0..31 is ignored without notice.
		if (bit>=0 && bit<=31) value|= (1<<bit);
	}

	public BITSET copy() {
		BITSET bs= new BITSET();
		bs.value= value;
		return bs;
	}

	public String toString() {
		// There are no leading zeros: 5 gives "101", and a negative value gives 32 digits.
		return Integer.toBinaryString(value);
	}
}
