/*
 * Holds one typed protocol value (void, bool, int, string, bitset, or an array of nested values)
 * and moves it over data streams. send writes one encoded type character, then the payload, and
 * finally a LF terminator. receive parses the same layout recursively. For array answers it also
 * removes a leading status element into exitCode/exitMsg, then skips input up to the LF. Getters
 * check the type and index, record an error text readable through gibErklaerung, and return false,
 * -1 or null instead of throwing.
 */
package client_server;

import base.ANlogger;
import base.BITSET;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class SReqObj{
	public static final boolean NEW_PROTOCOL=true;
	public static final String sectionN="SReqObj"; 
	/**
	 * Each code maps to one wire character (V, B, I, S, A, X). The value -1 marks an unset or
	 * failed object.
	 */
	public static final int 
		voidType=0,
		boolType=1,
		intType=2,
		stringType=3,
		arrayType=4,
		bitsetType=5;
	public static final char LF='\n';
	public static final char OC='\0';
	private String fehlerErklaerung=null;
	private String encoding=null;
	private int type=-1;
	private boolean boolValue=false;
	private int intValue=-1;
	private String stringValue=null;
	/**
	 * Non-null only after setArray or a successful array read. Array accessors assume it is set
	 * whenever type is arrayType.
	 */
	private Vector elements=null;
	private BITSET bitSet=null;
	private int exitCode=0;
	private String exitMsg=null;
	/**
	 * Captured once at construction, so it does not follow later changes to
	 * ANlogger.protocolDebug.
	 */
	private boolean debug=ANlogger.protocolDebug;


	public SReqObj(final String encoding) {
		fehlerErklaerung="";
		this.encoding=encoding;
	}
	public SReqObj() {
		fehlerErklaerung="";
		encoding=null;
	}
	private void debug(String msg) {
		if (ANlogger.protocolDebug)
		ANlogger.debug(sectionN+": "+msg);
	}
	private void debugAlways(String msg) {
		ANlogger.debug(sectionN+": "+msg);
	}
	private void error(String msg) {
		fehlerErklaerung=msg;
		ANlogger.error(sectionN+": "+msg);
	}
	/**
	 * An unknown character yields -1, so receiveIt falls through its switch with done false.
	 */
	private int charToType(final char c) {
		int t=-1;
	
		switch (c) {
			case 'V': t=voidType; break;
			case 'B': t=boolType; break;
			case 'I': t=intType; break;
			case 'S': t=stringType; break;
			case 'A': t=arrayType; break;
			case 'X': t=bitsetType; break;
			default: break;
		}
		return t;
	}
	/**
	 * An unset type writes '?' and sendIt then reports failure.
	 */
	private char typeToChar(final int type) {
		char c='?';
	
		switch (type) {
			case voidType: c='V'; break;
			case boolType: c='B'; break;
			case intType: c='I'; break;
			case stringType: c='S'; break;
			case arrayType: c='A'; break;
			case bitsetType: c='X'; break;
			default: break;
		}
		return c;
	}
	public void setVoid() {
		type=voidType;
	}
	public void setBool(boolean b) {
		type=boolType;
		boolValue=b;
	}
	public void setInt(int i) {
		type=intType;
		intValue=i;
	}
	public void setBitSet(BITSET bs) {
		type=bitsetType;
		bitSet=bs.copy();
	}
	public void setString(String s) {
		type=stringType;
		stringValue=s;
	}
	/**
	 * The Vector argument is only a capacity; the array starts with zero elements.
	 */
	public void setArray(int len) {
		type=arrayType;
		elements=new Vector(len);
	}
	/**
	 * A negative index appends. A non-negative one inserts and shifts later elements, and Vector
	 * throws if it exceeds the current size. Calls on a non-array or with a null object are
	 * ignored.
	 */
	public void setElement(final int inx, final SReqObj obj) {
		if (type!=arrayType || obj==null) return;
		if (inx >= 0) {
			elements.add(inx, obj);
		} else {
			elements.add(obj);
		}
	}
	public void setElement(final SReqObj obj) {
		setElement(-1,obj);
	}
	public void setBoolElement(int inx, boolean b) {
		if (type!=arrayType) return;
		SReqObj obj=new SReqObj(encoding);
		obj.setBool(b);
		setElement(inx,obj);
	}

	public void setBoolElement(boolean b) {
		setBoolElement(-1,b);
	}
	public void setIntElement(int inx, int i) {
		if (type!=arrayType) return;
		SReqObj obj=new SReqObj(encoding);
		obj.setInt(i);
		setElement(inx,obj);
	}
	public void setIntElement(int i) {
		setIntElement(-1,i);
	}
	public void setBitSetElement(int inx, BITSET bs) {
		if (type!=arrayType) return;
		SReqObj obj=new SReqObj(encoding);
		obj.setBitSet(bs);
		setElement(inx,obj);
	}
	public void setBitSetElement(BITSET bs) {
		setBitSetElement(-1,bs);
	}
	public void setStringElement(int inx, String s) {
		if (type!=arrayType) return;
		SReqObj obj=new SReqObj(encoding);
		obj.setString(s);
		setElement(inx,obj);
	}
	public void setStringElement(String s) {
		setStringElement(-1,s);
	}
	/**
	 * A null or unsupported encoding falls back to the platform default charset. The length prefix
	 * counts bytes, not characters: "ab" in UTF-8 is written as int 2 followed by 2 bytes.
	 */
	protected void writeEncString(final String value, final DataOutputStream out, final String encoding, final boolean writeLen) throws IOException {
		byte buf[]=null;
		if(out==null) return;
		if (encoding!=null) {
			try {
				buf=value.getBytes(encoding);
			} catch (Exception e) {
				error("writeEncString: unknown encoding: "+encoding+" ("+e+")");
			}
		}
		if (buf==null) buf=value.getBytes();
		if (writeLen) out.writeInt(buf.length); 
		out.write(buf,0,buf.length);
	}
	/**
	 * The character is written with no length prefix. The reader takes exactly one byte back, so
	 * type characters must encode to a single byte.
	 */
	protected void writeEncChar(final char value, final DataOutputStream out, final String encoding) throws IOException {
		if(out==null) return;
		writeEncString(String.valueOf(value),out,encoding,false);
	}

	private void sendLF(final DataOutputStream out) throws IOException {
		if(out==null) return;
		out.writeByte(LF); 
		out.flush();
	
	}
	
	/**
	 * Payload after the type character: bool is 1 byte; int is 4 big-endian bytes; string is an
	 * int byte count plus bytes; array is an int count and then each element recursively; bitset
	 * is its int value, or -1 when null. An array holding int 5 is 'A', 1, 'I', 5.
	 */
	protected boolean sendIt(final DataOutputStream out) throws IOException {
		boolean done=false;
		char c=typeToChar(type);
		writeEncChar(c,out,encoding);
		switch (type) {
			case voidType: debug("    VOID"); done=true; break;
			case boolType: {
				debug("    BOOL="+boolValue);
				out.writeBoolean(boolValue);
				done=true;
			} break;
			case intType: {
				debug("    INT="+intValue);
				out.writeInt(intValue);
				done=true;
			} break;
			case stringType: {
				debug("    STRING="+stringValue);
				writeEncString(stringValue,out,encoding,true);
				done=true;
			} break;
			case arrayType: {
				
				debug("    ARRAY{"+elements.size()+"}=");
				out.writeInt(elements.size());
				// Starts true and is ANDed with each element, so a single failing element makes
				// the whole array report false.
				done=true;
				
				for(int i=0; i<elements.size(); i++) {
					SReqObj sub=(SReqObj)(elements.elementAt(i));
					 done&=sub.sendIt(out);
				}
			} break;
			case bitsetType:
				if (bitSet==null) {
					debug("    BITSET=null");
					out.writeInt(-1);
				} else {
					debug("    BITSET="+bitSet+" ["+bitSet.intValue()+"]");
					out.writeInt(bitSet.intValue());
				}
				done=true;
			break;
			default:
		}
				
		return done;
	}
	/**
	 * The LF is written only after the full tree, and it closes the message. An IOException is
	 * logged and reported as false, not thrown.
	 */
	public boolean send(final DataOutputStream out){
		boolean done=false;
		debug("send...");
		try {
		done=sendIt(out);
		sendLF(out);
		out.flush();


		} catch (IOException e) {
			error("send, got IOException "+e.getMessage()+" while processing request "+this.toString()+"\n");
		}
		return done; 
		
	}
	public int getType() {
		return type;
	}
	
	public boolean isValid(){
		return getType()>-1;
	}
	
	/**
	 * After receive this count no longer includes the status element that was removed.
	 */
	public int getArrayLen() {
		if (type!=arrayType) {
			error("getArrayLen: Type-Error: arrayType expected");
			return -1;
		}
		if (elements.size()<=0)
			return 0;
		return elements.size();
	}
	private boolean outOfRange(int inx) {
		return inx<0 || inx>=elements.size();
	}
	public SReqObj getElement(int inx) {
		if (type!=arrayType) {
			error("getElement: Type-Error: arrayType expected");
			return null;
		}
		if (outOfRange(inx)) {
			error("getElement: Array index ["+inx+"] out of range "+getArrayLen());
			return null;
		}
		return (SReqObj)(elements.elementAt(inx));
	}
	public boolean getBoolElement(int inx) {
		if (type!=arrayType) {
			error("getBoolElement: Type-Error: arrayType with boolean component expected!");
			return false;
		}
		if (outOfRange(inx)) {
			error("getBoolElement: Array, boolean: index ["+inx+"] out ouf range "+getArrayLen());
			return false;
		}
		// The element's own type is not checked; a non-bool element returns its default boolValue
		// false.
		return getElement(inx).boolValue;
	}
	public int getIntElement(int inx) {
		if (type!=arrayType) {
			error("getIntElement: Type-Error: arrayType with int component expected!");
			return -1;
		}
		if (outOfRange(inx)) {
			error("getIntElement: Array, integer: index ["+inx+"] out ouf range "+getArrayLen());
			return -1;
		}
		return getElement(inx).intValue;
	}
	public BITSET getBitSetElement(int inx) {
		if (type != arrayType) {
			error("getBitSetElement: Type-Error: arrayType with int component expected!");
			return null;
		}
		if (outOfRange(inx)) {
			error("getBitSetElement: Array, bitset: index ["+inx+"] out ouf range "+getArrayLen());
			return null;
		}
		return getElement(inx).bitSet;
	}

	public String getStringElement(int inx) {
		if (type!=arrayType) {
			error("getStringElement: Type-Error: arrayType with string component expected!");
			return null;
		}
		if (outOfRange(inx)) {
			error("getStringElement: Array, String: index ["+inx+"] out ouf range "+getArrayLen());
			return null;
		}
		return getElement(inx).stringValue;
	}
	/**
	 * Stays 0 unless receive took a status from an array answer.
	 */
	public int getExitCode() {
		if (type!=arrayType) {
			error("getExitCode: Type-Error: arrayType expected");
			return -1;
		}
		return exitCode;
	}
	public String getExitMsg() {
		if (type != arrayType) {
			error("getExitMsg: Type-Error: arrayType expected");
			return (fehlerErklaerung);
		}
		return exitMsg;
	}

	/**
	 * Without readLen, exactly one byte is read. It returns null on an unsupported encoding, which
	 * readEncChar turns into an IOException.
	 */
	protected String readEncString(final DataInputStream in, final String encoding, boolean readLen) throws IOException {
		int len=1;
		if (in==null) throw new IOException();
		if(readLen) len=in.readInt();
		byte[] buf=readBytes(in,len);
		if (encoding!=null) {
			try {
				return new String(buf,encoding);
			} catch (Exception e) {
				error("readEncString: unknown encoding: "+encoding+" ("+e+")");
				return null;
			}
		}
		return new String(buf);
	}
	/**
	 * A negative length fails at once. Memory grows with the bytes actually read, in chunks of at
	 * most 8192, not with the announced length. A length of 20000 needs at least three reads.
	 * Stream end before len bytes throws EOFException.
	 */
	private static byte[] readBytes(final DataInputStream in, final int len) throws IOException {
		if (len<0) throw new IOException("invalid length: "+len);
		int chunkSize=Math.min(len, 8192);
		ByteArrayOutputStream bos=new ByteArrayOutputStream(chunkSize);
		byte[] chunk=new byte[chunkSize];
		int remaining=len;
		while (remaining>0) {
			int n=in.read(chunk,0,Math.min(remaining,chunk.length));
			if (n<0) throw new EOFException();
			bos.write(chunk,0,n);
			remaining-=n;
		}
		return bos.toByteArray();
	}
	protected char readEncChar(final DataInputStream in, final String encoding) throws IOException {
		String s=readEncString(in,encoding,false);
		debug("readEncChar, s=["+s+"]");
		if (s!=null) return s.charAt(0);
		else throw new IOException();
	}

	/**
	 * Reads single characters only while bytes are already available, up to and including LF. It
	 * never blocks waiting for a terminator that has not yet arrived.
	 */
	protected void skipLF(final DataInputStream in) {
		if (in==null) return;
		try {
			char c=OC;
			if (debug) {
				debug("Skipping (avail="+in.available()+") [");
			}
			while(in.available()>0 && (c=readEncChar(in,encoding))!=LF) {
				if (debug) System.out.write(c);
			}
			if (debug) {
				debug("]");
			}
			if (c!=LF && in.available()>0) {
				if (debug) debug("Skipping LF...");
				readEncChar(in,encoding);
			}
		} catch (IOException e) {
			error("skipLF, got IOException "+e.getMessage()+" while skipping LF for request "+this.toString()+"\n");	
		}
	}
	/**
	 * Sets type from the first character and then fills the matching field. indent is only passed
	 * on to nested calls.
	 */
	protected boolean receiveIt(final DataInputStream in, int indent) {
		boolean done=false;
		char c;
		try {
			debug("receiveIt (avail="+in.available()+")...");
			c=readEncChar(in,encoding);
			if (debug) System.out.print(c);
			type=charToType(c);
			switch (type) {
				case voidType: debug("    VOID"); done=true; break;
				case boolType: {
					boolValue=in.readBoolean();
					done=true;
					debug("    BOOL="+boolValue);
				} break;
				case intType: {
					intValue=in.readInt();
					done=true;
					debug("    INT="+intValue);
				} break;
				case stringType: {
					stringValue=readEncString(in,encoding,true);
					done=true;
					debug("    STRING="+stringValue);
				} break;
				case arrayType: {
					int size=in.readInt();
					// Rejecting a negative count keeps a corrupt size from being used as a loop
					// bound.
					if (size<0) throw new IOException("invalid array size: "+size);
					done=true;
					
					debug("    ARRAY (Arraysize="+size+")=");
					elements=new Vector();
					for(int i=0; i<size; i++) {
						SReqObj ano=new SReqObj(encoding);
						// A failed element is not added and makes done false, but the loop still
						// tries to read the remaining announced elements.
						done&=ano.receiveIt(in,indent+4);
						if (done && ano.isValid())
							elements.add(ano);
						else done=false;
					}
				} break;
				case bitsetType: {
					bitSet=new BITSET();
					int i=in.readInt();
					debug("    bitsetType, i="+i);
					bitSet.setValue(i);
					done=true;
					debug("    BITSET="+bitSet+" ["+bitSet.intValue()+"]");
				} break;
				default:
			}
		} catch (IOException e) {
			done=false;
			fehlerErklaerung=e.getMessage()+"\n";
			error("receiveIt, got IOException "+e.getMessage()+" while reading answer for request "+this.toString()+"\n");	
		}
		// A failure leaves type -1, so isValid is false and a parent array will not keep this
		// element.
		if (!done) type=-1;
		return done;
	}
	
	/**
	 * For a non-empty array answer whose first element is an int, that int becomes exitCode. A
	 * non-zero code takes the next element's string as exitMsg, so [I=3, S="bad", S="x"] leaves
	 * exitCode 3, exitMsg "bad" and elements [S="x"]. Otherwise the first element is read as a
	 * bool: true gives exitCode 0, anything else gives 1. In both cases the consumed status
	 * elements are removed.
	 */
	public boolean receive(final DataInputStream in) {
		debug("receive...");
		boolean done=receiveIt(in,2);
		if (done && type==arrayType && elements.size()>0) {
			if(((SReqObj)elements.elementAt(0)).type==intType) {
				debug("receive: neues Protokoll");
				exitCode=((SReqObj)elements.elementAt(0)).intValue;
				elements.removeElementAt(0);
				debug("receive: new protocol, exitCode= "+exitCode);
				if (exitCode != 0 && elements.size()>0) {
					debug("receive a=" + elements);
					exitMsg=((SReqObj)elements.elementAt(0)).stringValue;
					debug("receive: new protocol, exitMsg= "+exitMsg);
					elements.removeElementAt(0);
				}
			} else {
				debug("receive: altes Protokoll");
				if (((SReqObj)elements.elementAt(0)).boolValue) {
					exitCode=0;
				} else {
					if(((SReqObj)elements.elementAt(0)).type==boolType) {
						exitMsg="Server doesn't understand new protocol";
						debug("receive: new protocol, exitMsg= " + exitMsg);
					}
					exitCode=1;
				}
				elements.removeElementAt(0);
			}
		}
		// Runs even after a failed parse, so leftover bytes up to the LF are dropped when they are
		// already available.
		skipLF(in);
		if (!done) type=-1;
		return done;  
	}
	public String gibErklaerung() {
		return fehlerErklaerung;
	}
	/**
	 * Format is TYPE=value, and arrays nest each element in brackets, e.g. ARRAY=[
	 * [INT=5][STRING=a] ]. An unset type gives "?=".
	 */
	public String toString() {
		String t="?";
		String v="";
		switch (type) {
			case voidType: t="VOID"; break;
			case boolType: t="BOOL"; v=((boolValue)?"true":"false"); break;
			case intType: t="INT"; v=Integer.toString(intValue); break;
			case stringType: t="STRING"; v=stringValue; break;
			case bitsetType: t="BITSET"; v=bitSet.toString(); break;
			case arrayType: {
				t="ARRAY";
				if (elements==null) v+="<null>";
				else {
					v+="[ ";
					for(int i=0; i<elements.size(); i++) {
						if (elements.elementAt(i)!=null) v+="["+((SReqObj)elements.elementAt(i)).toString()+"]";
						else v+="<null>";
					}
					v+=" ]";
				}
			} break;
			default:
		}
		return t+"="+v;
	}
}
