package client_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import base.BITSET;

/** Messages as SReqObj writes them to the socket and reads them back. */
public class SReqObjTest {

	private static SReqObj answer(int value) {
		// Writer and reader use the same charset name.
		SReqObj a=new SReqObj("ISO8859_1");
		// Two elements: an int, then the bitset.
		a.setArray(2);
		a.setIntElement(0);
		BITSET bs=new BITSET();
		bs.setValue(value);
		a.setBitSetElement(bs);
		return a;
	}

	/** Two answers waiting back to back are read one after the other, each with its bitset. */
	@Test
	public void bitsetsAndBufferedMessagesComeBack() throws Exception {
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(bytes);
		answer(5).send(out);
		answer(6).send(out);
		DataInputStream in=new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (int v=5; v<=6; v++) {
			SReqObj r=new SReqObj("ISO8859_1");
			// receive must stop at the end of the first message and leave the second in the
			// stream.
			assertTrue(r.receive(in));
			assertEquals(v,r.getBitSetElement(0).intValue());
		}
	}
}
