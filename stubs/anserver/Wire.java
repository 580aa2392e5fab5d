/*
 * Stand-in for the back-end (proofing/rendering) server, written for local runs and tests.
 * Wire values as the client's client_server.SReqObj writes and reads them: one type letter, then
 * the payload (B one byte, I big-endian int, S int length + ISO-8859-1 bytes, A int count + values).
 * A top-level message is one value followed by one LF byte.
 */
package anserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Wire {
	static final String ENC="ISO-8859-1";
	private static final int MAX_LEN=64*1024*1024;

	/** Reads one value: Boolean, Integer, String or List. EOF before the type letter throws EOFException. */
	static Object read(DataInputStream in) throws IOException {
		int c=in.read();
		if (c<0) throw new EOFException();
		switch (c) {
			case 'B': return Boolean.valueOf(in.readByte()!=0);
			case 'I':
			case 'X': return new Integer(in.readInt());
			case 'S': {
				int len=in.readInt();
				if (len<0 || len>MAX_LEN) throw new IOException("bad string length "+len);
				byte[] b=new byte[len];
				in.readFully(b);
				return new String(b,ENC);
			}
			case 'A': {
				int n=in.readInt();
				if (n<0 || n>MAX_LEN) throw new IOException("bad array size "+n);
				List l=new ArrayList();
				for (int i=0; i<n; i++) l.add(read(in));
				return l;
			}
			default: throw new IOException("unknown type letter "+c);
		}
	}

	static void write(Object o, DataOutputStream out) throws IOException {
		if (o instanceof Boolean) {
			out.writeByte('B');
			out.writeBoolean(((Boolean) o).booleanValue());
		} else if (o instanceof Number) {
			out.writeByte('I');
			out.writeInt(((Number) o).intValue());
		} else if (o instanceof List) {
			List l=(List) o;
			out.writeByte('A');
			out.writeInt(l.size());
			for (int i=0; i<l.size(); i++) write(l.get(i),out);
		} else {
			// null goes out as "": the wire has no null string
			byte[] b=(o==null ? "" : o.toString()).getBytes(ENC);
			out.writeByte('S');
			out.writeInt(b.length);
			out.write(b);
		}
	}

	/** The whole message and its LF as one byte array, so it can go out in one write. */
	static byte[] frame(List msg) throws IOException {
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(bos);
		write(msg,out);
		out.writeByte('\n');
		out.flush();
		return bos.toByteArray();
	}
}
