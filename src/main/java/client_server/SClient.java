/*
 * Keeps one TCP connection to a server and exchanges SReqObj requests and answers over its data
 * streams. sendRequest runs sendRequestSync under the object lock: send connects lazily, resends
 * once after a reconnect if writing fails, and receive reads one answer. A read failure closes the
 * socket, so the next send reconnects. Whenever a send or reconnect established a new connection,
 * a flag is raised; sendRequest clears it and calls the reconnect callback after the locked
 * exchange has returned.
 */
package client_server;

import base.ANcallback;
import base.ANlogger;
import base.ANnetBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SClient{ 
	/**
	 * Milliseconds waited between connection attempts and before a resend.
	 */
	public static final int SLEEP_TIME=2000; 
	private String serverHost = "";
	private int serverPort=-1;
	private Socket socket=null;
	private boolean connected=false;
	public String encoding=null;
	public DataInputStream in=null;
	public DataOutputStream out=null;
	private String errorMessage=null;
	private String sending=null;

	/**
	 * Default callback returns false and does nothing; setReconnectCB replaces it, and sendRequest
	 * skips a null callback.
	 */
	private ANcallback reconnectCB = new ANcallback(){public boolean cb(Object cbinfo){return false;}};
	private Object reconnectCBinfo = null;
	/**
	 * Raised by send and reconnect when they produced a live connection; read and cleared only
	 * through takeReconnectCBneeded.
	 */
	private boolean reconnectCBneeded = false;

	/**
	 * Tries one connection right away; a failure is only logged and stored in errorMessage, and
	 * sending later retries it.
	 */
	public SClient(String host, int serverPort, String encoding){
		this.serverHost = host;
		this.serverPort=serverPort;
		this.encoding = encoding;
		connected=false;
		openSocketConnection(host, serverPort);
	}
	public void setReconnectCB(ANcallback cb, Object info){
		this.reconnectCB = cb;
		this.reconnectCBinfo = info;
	}
	private void debug(String msg){
		if (ANlogger.protocolDebug)
			ANlogger.debug("SClient: "+msg);
	}
	private void debug_for_test(String msg){
			ANlogger.debug("SClient: "+msg);
	}
	private void error(String error) {
		errorMessage=error;
		ANlogger.error("SClient: "+error);
	}
	private void error(String funcname, String error) {
		errorMessage=error;
		ANlogger.error("SClient."+funcname+": "+error);
	}
	private void clearError(){
		errorMessage = "";
	}
	/**
	 * The array gets capacity for three header elements (type, version, answer flag) plus
	 * paramCount parameters that the caller appends afterwards in order.
	 */
	public SReqObj createRequest(String requestType, int requestVersion, int paramCount, boolean answer){
		SReqObj obj=new SReqObj(encoding);
		obj.setArray(paramCount+3);
		obj.setStringElement(requestType);
		obj.setIntElement(requestVersion);
		obj.setBoolElement(answer);
		return obj;
	}
	public String getHost(){ return serverHost; }
	public String getError(){ return errorMessage; }

	private void openSocketConnection(String host, int serverPort){
		// Built before connecting and appended to whichever exception message is logged below.
		String errmes =" (maybe the server on "+host+"(IP="+ANnetBase.getIP(host)+")"+":"+serverPort+" is not running? or the server-IP Number changed?)\n";
		try{
			socket=new Socket(host, serverPort);
			if(socket!=null){
				in=new DataInputStream(socket.getInputStream());
				out=new DataOutputStream(socket.getOutputStream());
				connected=true;
				// A value of 0 means reads block forever. Setting 20000 ms makes a silent server
				// end a read with an IOException, which receive treats as a failed answer.
				int soTimeout = socket.getSoTimeout();
				if (soTimeout <= 0){
					debug_for_test("***openSocketConnection, Read-timeout=no timeout! ***");
					socket.setSoTimeout(20000);
					debug_for_test("***openSocketConnection, setting timeout to 20 sec! ***");
				}else{
					debug_for_test("***openSocketConnection, Read-timeout=" + soTimeout+" ***");
				}
			}
		} catch(SecurityException e){
			errmes = "**SecurityException** "+e.getMessage()+errmes;
			error("openSocketConnection", errmes+"\n");
			connected=false; in=null; out=null;
		} catch(UnknownHostException e) {
			errmes = "**UnknownHostException** "+e.getMessage()+errmes;
			error("openSocketConnection",errmes+"\n");
			connected=false; in=null; out=null;
		} catch(IOException e) {
			errmes = "**IOException** "+e.getMessage()+errmes;
			error("openSocketConnection", errmes+"\n");
			connected=false; in=null; out=null;
		}
	}

	/**
	 * Streams and socket that were never opened are skipped. A close failure only records the
	 * message, and connected is cleared either way.
	 */
	private void closeSocketConnection(){
		try{
			if(in!=null) in.close(); in=null;
			if(out!=null) out.close(); out=null;
			if(socket!=null) socket.close(); socket=null;
		} catch (IOException e){
			errorMessage="closeSocketConnection got IOException: "+e.getMessage()+"\n";
		}
		connected=false;
	}

	private void sleep(){
		try{
				Thread.sleep(SLEEP_TIME);
		} catch(InterruptedException e) {}
	}

	/**
	 * At most five attempts: one immediately, then up to four more, each after a 2 s sleep, so
	 * about 8 s of waiting before giving up with connected false. The old socket is not closed
	 * first.
	 */
	public void connect() {
		clearError();
		openSocketConnection(serverHost, serverPort);
		if(!connected) {
			for (int count=0; count<4; count++){
				sleep();
				openSocketConnection(serverHost, serverPort);
				if (connected==true){
					return;
				}
			}
		}
	}
	/**
	 * All three must hold: the socket object exists, it was connected, and no failure or close has
	 * cleared the flag.
	 */
	public boolean isConnected(){
	   return ( socket!=null && socket.isConnected() && connected==true );
	}
	public void closeConnection(){
		clearError();
		closeSocketConnection();
	}
	/**
	 * Closes, waits 2 s, then runs the full connect retry loop. done stays true, so the result
	 * equals connected. Success raises the callback flag.
	 */
	private boolean reconnect() {
		boolean done=true;
		clearError();
		debug_for_test("reconnect: reconnecting...");
		closeConnection();
		sleep();
		connect();
		if(connected==true)reconnectCBneeded=true;
		return connected&&done;
	}


	/**
	 * Connects first if needed, then writes the request. If writing fails, it reconnects, waits
	 * once more and resends exactly once. Returns false for a null request, a missing stream or a
	 * failed resend.
	 */
	private boolean send(SReqObj req) {
		if(req==null) return false;
		boolean done=false;
		clearError();
		debug("send: connecting/sending request...");
		if(!isConnected()){
			debug_for_test("send: no connection, Connecting...");
			connect();
			if(connected==true)reconnectCBneeded=true;
			sending=null;
		}
		if(out!=null) {
			debug("send: Sending Request: "+req.toString());
			done=req.send(out);
			if(!done) {
				debug_for_test("send: Send failed, trying to reConnect...");
				if (reconnect()) {
					debug_for_test("send: waiting...");
					sleep();
				}
				if (connected==true && out!=null) {
					debug_for_test("send: ReSending Request: "+req.toString());
					done=req.send(out);
					if (!done) {
						debug_for_test("send: reSend failed!!");
					}
				} else {
					error("send","establish reconnection failed");
				}
			}
		} else {
			error("send","no output connection to server");
		}
		return done;
	}
	/**
	 * Returns null when there is no connection or the answer cannot be parsed. A failed parse
	 * closes the connection, because the stream position is then unknown.
	 */
	private SReqObj receive(){
		boolean done=false;
		SReqObj res=null;
		if (isConnected()) {
			res=new SReqObj(encoding);
			done=res.receive(in);
			if (!done) {
				debug("receive:  done=false "+res.gibErklaerung());
				debug_for_test("receive: done=false; closing connection...");
				closeConnection();
				res = null;
			}
			else debug("Received= "+res.toString());
		}
		return res;
	}



	/**
	 * The object lock keeps each request paired with its own answer on the shared streams. Result
	 * is null when noResultRequest is true, when sending failed, or when no valid answer arrived.
	 */
	public synchronized SReqObj sendRequestSync(SReqObj request, boolean noResultRequest){
		SReqObj result=null;
		boolean done = true;
		clearError();
		if (sending!=null) {
			error("send","*** REQUEST UEBERSCHNEIDUNG *** currently running="+sending+" *** new request="+request+"***");
		}
		debug_for_test("sendRequest, to host=["+serverHost+"], request= "+request);
		sending=request.toString();
		boolean sendsuccessful=send(request);
		if(sendsuccessful&&!noResultRequest) {
			result=receive();
		}
		sending=null;
		return result;
	}
	/**
	 * Not synchronized. The callback runs after sendRequestSync has released the lock, and at most
	 * once per raised flag.
	 */
	public SReqObj sendRequest(SReqObj request, boolean noResultRequest){
			SReqObj result=null;
			boolean done = true;
			clearError();
			result=sendRequestSync(request, noResultRequest);
			if (takeReconnectCBneeded()){
				if (reconnectCB != null){
					done = reconnectCB.cb(reconnectCBinfo);
				}
			}
		return result;
	}

	/**
	 * Read-and-clear happens under the lock, so two callers cannot both see the same raised flag.
	 */
	private synchronized boolean takeReconnectCBneeded(){
		boolean needed=reconnectCBneeded;
		reconnectCBneeded=false;
		return needed;
	}

	public String toString(){
		return "["+serverHost+":"+serverPort+"]";
	}
}
