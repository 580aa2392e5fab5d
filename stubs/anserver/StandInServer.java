/*
 * Stand-in for the back-end (proofing/rendering) server, written for local runs and tests.
 * It speaks the client's protocol (dradanix.ANclient / client_server.ANprotocol) over TCP and does
 * the work from the data folder it is started on (see DataStore): passwords, topics, items,
 * statuses, history, uploads, and the files the web app shows (thumbnails, PDFs, booklets, viewer
 * images), written into the directory the client names. No colour management.
 *
 *   java -cp target/classes anserver.StandInServer [port [data folder]]   (defaults 5620, stubs/anserver-data)
 */
package anserver;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class StandInServer implements Closeable {
	public static final int DEFAULT_PORT=5620;

	/** A request that fails: answered as A[I code, S message]. */
	static class Fail extends Exception {
		final int code;
		Fail(int code, String msg) {
			super(msg);
			this.code=code;
		}
	}

	/** What a connection has told the server: web session, web host, user, display profile. */
	static class Conn {
		String session, host, user, profile;
	}

	/** The parameters of one request, with typed access; a missing or mistyped one fails the request. */
	static class P {
		final String req;
		final List l;
		P(String req, List l) {
			this.req=req;
			this.l=l;
		}
		Object get(int i, Class c) throws Fail {
			if (i>=l.size() || !c.isInstance(l.get(i))) throw new Fail(1,"parameter "+(i+1)+" of "+req+" missing or of wrong type");
			return l.get(i);
		}
		String s(int i) throws Fail { return (String) get(i,String.class); }
		int i(int i) throws Fail { return ((Integer) get(i,Integer.class)).intValue(); }
		List a(int i) throws Fail { return (List) get(i,List.class); }
		P p(int i) throws Fail { return new P(req,a(i)); }
	}

	private static final String[] REQUESTS={"CLIENTID","SET_HOSTNAME","SET_USERNAME","SUPPORTED_VERSIONS",
		"CHECK_PASSWORD","CHANGE_PASSWORD","GET_USERINFOS","GET_TOPICLIST","GET_SUBTOPICLIST","GET_STATUSDESCRIPTIONS",
		"GET_ITEMACTIONS","GET_TOPICITEMS","GET_PAGEINFOS","COPY_TOPICOVWIMAGES","COPY_TOPICHIGHOVWIMAGES","COPY_ITEM",
		"COPY_DOUBLEITEM","SET_ITEMSTATUS","SET_BOOKLETSTATUS","DO_ITEMACTION","GET_ITEMERROR","INFORM_FILES_UPLOADED",
		"GET_TOPICHISTORY","GET_TOPICBOOKLETS","COPY_BOOKLET","SET_DISPLAYPROFILE","COPY_PROFILEDITEM",
		"COPY_PROFILEDDOUBLEITEM","COPY_PROFILEDITEMVERSION","COPY_ITEMDIFF","SET_ITEMANNOTATIONS",
		"SET_DOUBLEITEMANNOTATIONS","GET_ITEMPIXELCOLOR"};

	private final ServerSocket serverSocket;
	private final DataStore data;
	private final List sockets=Collections.synchronizedList(new ArrayList());
	private final Thread acceptThread;
	private volatile boolean verbose=false;

	private StandInServer(int port, File dataDir) throws IOException {
		data=new DataStore(dataDir);
		serverSocket=new ServerSocket(port);
		acceptThread=new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		},"anserver-accept");
		acceptThread.setDaemon(true);
	}

	/** Starts a server on port (0 = any free port) serving dataDir; close() stops it. */
	public static StandInServer start(int port, File dataDir) throws IOException {
		StandInServer s=new StandInServer(port,dataDir);
		s.acceptThread.start();
		return s;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
		synchronized (sockets) {
			for (Iterator it=sockets.iterator(); it.hasNext();) ((Socket) it.next()).close();
		}
	}

	public static void main(String[] args) throws Exception {
		int port=args.length>0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir=new File(args.length>1 ? args[1] : "stubs/anserver-data");
		StandInServer s=start(port,dir);
		s.verbose=true;
		System.out.println("stand-in back-end server on port "+s.getPort()+", data folder "+dir.getAbsolutePath());
		s.acceptThread.join();
	}

	private void log(String msg) {
		if (verbose) System.out.println(new java.util.Date()+" "+msg);
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s=serverSocket.accept();
				sockets.add(s);
				Thread t=new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				},"anserver-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) log("accept: "+e);
			}
		}
	}

	/** One connection: request, answer, ... until EOF. A malformed request closes the connection. */
	private void serve(Socket s) {
		Conn c=new Conn();
		try {
			DataInputStream in=new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out=s.getOutputStream();
			while (true) {
				Object req;
				try {
					req=Wire.read(in);
				} catch (EOFException e) {
					break;
				}
				if (in.read()!='\n' || !(req instanceof List) || ((List) req).size()<3
					|| !(((List) req).get(0) instanceof String) || !(((List) req).get(2) instanceof Boolean)) {
					log("malformed request, closing connection");
					break;
				}
				List r=(List) req;
				String name=(String) r.get(0);
				int version=r.get(1) instanceof Integer ? ((Integer) r.get(1)).intValue() : 1;
				List ans=answer(c,name,version,new ArrayList(r.subList(3,r.size())));
				// the whole answer and its LF in one write
				if (((Boolean) r.get(2)).booleanValue()) {
					out.write(Wire.frame(ans));
					out.flush();
				}
			}
		} catch (IOException e) {
			log("connection: "+e);
		} finally {
			sockets.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	private List answer(Conn c, String name, int version, List params) {
		List ans=new ArrayList();
		try {
			synchronized (data) {
				handle(c,name,version,new P(name,params),ans);
			}
			ans.add(0,new Integer(0));
		} catch (Fail f) {
			ans=list(new Integer(f.code),f.getMessage());
		} catch (Exception e) {
			ans=list(new Integer(1),name+" failed: "+e);
		}
		log((c.user==null ? "-" : c.user)+": "+name+" "+params+" -> "+(ans.get(0).equals(new Integer(0)) ? "ok" : ans));
		return ans;
	}

	static List list(Object... o) {
		return new ArrayList(Arrays.asList(o));
	}

	private static Integer I(int i) {
		return new Integer(i);
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(Conn c, String n, int v, P p, List out) throws Exception {
		if (n.equals("CLIENTID")) c.session=p.s(0);
		else if (n.equals("SET_HOSTNAME")) c.host=p.s(0);
		else if (n.equals("SUPPORTED_VERSIONS")) {
			String r=p.s(0);
			int ver=Arrays.asList(REQUESTS).contains(r) ? 1 : 0;
			if (r.equals("GET_USERINFOS") || r.equals("GET_STATUSDESCRIPTIONS") || r.equals("GET_TOPICHISTORY")) ver=2;
			out.add(I(ver));
		} else if (n.equals("SET_USERNAME")) {
			if (!data.userExists(p.s(0))) throw new Fail(1,"unknown user "+p.s(0));
			c.user=p.s(0);
		} else if (n.equals("CHECK_PASSWORD")) {
			int perm=data.checkPassword(p.s(0),password(p.s(1)));
			if (perm<0) throw new Fail(1,"wrong user name or password");
			c.user=p.s(0);
			out.add(I(perm));
		} else if (n.equals("CHANGE_PASSWORD")) {
			if (data.checkPassword(p.s(0),password(p.s(1)))<0) throw new Fail(1,"wrong user name or password");
			if (p.s(2).length()==0) throw new Fail(1,"the new password is empty");
			data.setPassword(p.s(0),p.s(2));
		} else if (n.equals("GET_USERINFOS")) userInfos(p.s(0),p.s(1),out);
		else if (n.equals("GET_TOPICLIST")) topicList(p.s(0),p.i(1),out);
		else if (n.equals("GET_SUBTOPICLIST")) {
			List l=new ArrayList();
			subTopics(data.topicDir(2,p.s(0)),p.s(0),"",l);
			out.addAll(l);
		} else if (n.equals("GET_STATUSDESCRIPTIONS")) {
			data.topicDir(p.i(1),p.s(0));
			statusDescriptions(p.i(1),v>=2 ? p.s(2) : null,out);
		} else if (n.equals("GET_ITEMACTIONS")) {
			data.topicDir(p.i(1),p.s(0));
			List l=new ArrayList();
			List ids=p.i(1)==2 ? DataStore.split(data.actions.getProperty("ids")) : new ArrayList();
			for (int i=0; i<ids.size(); i++) {
				String id=(String) ids.get(i);
				l.add(list(id,actionLabel(id,p.s(2)),I(DataStore.toInt(data.actions.getProperty(id+".kind"),4))));
			}
			out.add(l);
		} else if (n.equals("GET_TOPICITEMS")) topicItems(c,data.topicDir(p.i(1),p.s(0)),p.i(1),out);
		else if (n.equals("GET_PAGEINFOS")) {
			File t=data.topicDir(0,p.s(0));
			List ids=p.a(1);
			for (int i=0; i<ids.size(); i++) {
				try {
					DataStore.Item it=data.item(t,(String) ids.get(i));
					out.add(list(I(it.num("form",-1)),I(it.num("page",-1)),I(it.num("oneup",-1))));
				} catch (Fail f) {
					out.add(list(I(-1),I(-1),I(-1)));
				}
			}
		} else if (n.equals("COPY_TOPICOVWIMAGES") || n.equals("COPY_TOPICHIGHOVWIMAGES"))
			overviews(data.topicDir(p.i(1),p.s(0)),p.a(2),dest(p.s(3)),n.equals("COPY_TOPICHIGHOVWIMAGES"),out);
		else if (n.equals("COPY_ITEM")) {
			DataStore.Item it=data.item(data.topicDir(p.i(1),p.s(0)),p.s(2));
			int ver=it.version();
			File doc=it.doc(ver);
			if (doc==null) throw new Fail(108,"no document for "+it.id);
			String name=DataStore.safeName(it.id+"_v"+ver+doc.getName().substring(doc.getName().indexOf('.')));
			Files.copy(doc.toPath(),new File(dest(p.s(3)),name).toPath(),StandardCopyOption.REPLACE_EXISTING);
			out.add(name);
		} else if (n.equals("COPY_DOUBLEITEM")) {
			File t=data.topicDir(p.i(1),p.s(0));
			String l=p.s(2).equals("<blank>") ? "" : p.s(2), r=p.s(3).equals("<blank>") ? "" : p.s(3);
			String name=sideName(l)+"_"+sideName(r)+"_2up.pdf";
			Images.writePdf(list(spread(t,l,r)),DataStore.PX_PER_CM,new File(dest(p.s(4)),name));
			out.add(name);
		} else if (n.equals("SET_ITEMSTATUS")) setStatus(c,data.topicDir(p.i(1),p.s(0)),p.i(1),p.p(2));
		else if (n.equals("SET_BOOKLETSTATUS")) {
			File t=data.topicDir(p.i(1),p.s(0));
			Properties st=data.state(t);
			for (int i=0; i<p.a(2).size(); i++) {
				P e=p.p(2).p(i);
				booklet(t,e.s(0));
				st.setProperty("booklet."+e.s(0)+".status",""+e.i(1));
			}
			data.saveState(t,st);
		} else if (n.equals("DO_ITEMACTION")) doActions(c,data.topicDir(p.i(1),p.s(0)),p.p(2));
		else if (n.equals("GET_ITEMERROR")) itemErrors(data.topicDir(p.i(1),p.s(0)),p.s(2),p.s(3),p.p(4).i(0),p.s(5),out);
		else if (n.equals("INFORM_FILES_UPLOADED")) uploaded(c,data.topicDir(p.i(1),p.s(0)),p.i(1),p.a(2));
		else if (n.equals("GET_TOPICHISTORY")) history(data.topicDir(p.i(1),p.s(0)),p.i(1),v>=2,p.l.size()>2 ? p.s(2) : "en",out);
		else if (n.equals("GET_TOPICBOOKLETS")) booklets(data.topicDir(0,p.s(0)),out);
		else if (n.equals("COPY_BOOKLET")) copyBooklet(data.topicDir(0,p.s(0)),p.s(2),p.s(3),out);
		else if (n.equals("SET_DISPLAYPROFILE")) displayProfile(c,p.s(0));
		else if (n.equals("COPY_PROFILEDITEM")) {
			DataStore.Item it=data.item(data.topicDir(p.i(1),p.s(0)),p.s(2));
			int ver=it.version();
			out.add(viewerImage(c,p.s(3),DataStore.safeName(it.id)+"_img",Images.mask(pageImage(it,ver),p.i(4)),p.i(4),stamp(it,ver)));
			out.add(it.p.getProperty("annotations",""));
		} else if (n.equals("COPY_PROFILEDDOUBLEITEM")) {
			File t=data.topicDir(p.i(1),p.s(0));
			String dir=sideName(p.s(2))+"_"+sideName(p.s(3))+"_img";
			int ts=0;
			if (!p.s(2).equals("")) ts=stamp(data.item(t,p.s(2)),-1);
			if (!p.s(3).equals("")) ts=Math.max(ts,stamp(data.item(t,p.s(3)),-1));
			out.add(viewerImage(c,p.s(4),dir,Images.mask(spread(t,p.s(2),p.s(3)),p.i(5)),p.i(5),ts));
			out.add(data.state(t).getProperty("annotations."+p.s(2)+"|"+p.s(3),""));
		} else if (n.equals("COPY_PROFILEDITEMVERSION")) {
			DataStore.Item it=data.item(data.topicDir(p.i(1),p.s(0)),p.s(2));
			int ver=p.i(3);
			out.add(viewerImage(c,p.s(4),DataStore.safeName(it.id)+"_ver"+ver,Images.mask(pageImage(it,ver),p.i(5)),p.i(5),stamp(it,ver)));
			out.add(it.p.getProperty("annotations",""));
		} else if (n.equals("COPY_ITEMDIFF")) {
			DataStore.Item it=data.item(data.topicDir(p.i(1),p.s(0)),p.s(2));
			BufferedImage d=Images.diff(pageImage(it,p.i(3)),pageImage(it,p.i(4)));
			out.add(viewerImage(c,p.s(5),DataStore.safeName(it.id)+"_diff"+p.i(3)+"-"+p.i(4),Images.mask(d,p.i(6)),p.i(6),stamp(it,-1)));
		} else if (n.equals("SET_ITEMANNOTATIONS")) {
			File t=data.topicDir(p.i(1),p.s(0));
			DataStore.Item it=data.item(t,p.s(2));
			it.p.setProperty("annotations",p.s(3));
			it.save();
			data.log(t,0,c.user,it.name(),"annotations");
		} else if (n.equals("SET_DOUBLEITEMANNOTATIONS")) {
			File t=data.topicDir(p.i(1),p.s(0));
			String names="";
			for (int i=2; i<=3; i++) if (!p.s(i).equals("")) names+=(names.equals("") ? "" : " / ")+data.item(t,p.s(i)).name();
			Properties st=data.state(t);
			st.setProperty("annotations."+p.s(2)+"|"+p.s(3),p.s(4));
			data.saveState(t,st);
			data.log(t,0,c.user,names,"annotations");
		} else if (n.equals("GET_ITEMPIXELCOLOR")) {
			DataStore.Item it=data.item(data.topicDir(p.i(1),p.s(0)),p.s(2));
			int[] rgb=Images.probe(pageImage(it,it.version()),p.i(3),p.i(4),p.i(5));
			double[] k=Images.cmyk(rgb[0],rgb[1],rgb[2]);
			List ch=new ArrayList();
			for (int i=0; i<4; i++) ch.add(I((int) Math.round(k[i]*100)));
			out.add(ch);
			out.add(list(I(rgb[0]),I(rgb[1]),I(rgb[2])));
		} else throw new Fail(1,"unknown request "+n);
	}

	/** The client sends an empty password as the two characters "". */
	private static String password(String pw) {
		return pw.equals("\"\"") ? "" : pw;
	}

	/** The directory the client names for files; created if missing. */
	private static File dest(String destdir) throws Fail {
		if (destdir==null || destdir.equals("")) throw new Fail(1,"no destination directory");
		File d=new File(destdir);
		d.mkdirs();
		if (!d.isDirectory()) throw new Fail(1,"cannot create destination directory "+destdir);
		return d;
	}

	private static String sideName(String id) {
		return id.equals("") ? "blank" : DataStore.safeName(id);
	}

	// ------------------------------------------------------------------ users and topics

	private void userInfos(String u, String destdir, List out) throws Exception {
		if (!data.userExists(u)) throw new Fail(1,"unknown user "+u);
		String logo=data.user(u,"logo","");
		File src=new File(data.dir,"logos/"+logo);
		if (!logo.equals("") && src.isFile()) {
			logo=DataStore.safeName(logo);
			Files.copy(src.toPath(),new File(dest(destdir),logo).toPath(),StandardCopyOption.REPLACE_EXISTING);
		} else logo="";
		out.addAll(list(I(data.userInt(u,"permission",0)),data.user(u,"email",""),data.user(u,"company",""),logo,
			I(data.userInt(u,"topics",7)),Boolean.valueOf(data.user(u,"readannotations","true").equals("true")),
			Boolean.valueOf(data.user(u,"deleteannotations","false").equals("true")),data.user(u,"annotationrights",""),
			I(data.userInt(u,"usertype",0)),I(data.userInt(u,"colormeasure",1))));
	}

	private void topicList(String u, int type, List out) throws Exception {
		if (type<0 || type>2) throw new Fail(1,"unknown topic type "+type);
		if ((data.userInt(u,"topics",7) & (1<<type))==0) return;
		List l=DataStore.topicFolders(data.typeDir(type));
		for (int i=0; i<l.size(); i++) {
			File t=(File) l.get(i);
			Properties tp=data.topicProps(t);
			List allowed=DataStore.split(tp.getProperty("users"));
			if (allowed.isEmpty() || allowed.contains(u)) out.add(topicEntry(t.getName(),desc(t,tp),tp));
		}
	}

	/** The folders below a tree root: name = path from the root, desc = one part per level below it. */
	private void subTopics(File dir, String name, String desc, List out) throws IOException {
		List l=DataStore.topicFolders(dir);
		for (int i=0; i<l.size(); i++) {
			File t=(File) l.get(i);
			Properties tp=data.topicProps(t);
			String n=name+"/"+t.getName(), d=(desc.equals("") ? "" : desc+"/")+desc(t,tp);
			out.add(topicEntry(n,d,tp));
			subTopics(t,n,d,out);
		}
	}

	private static String desc(File t, Properties tp) {
		return tp.getProperty("description",t.getName()).replace('/','-');
	}

	/** The 17 fields of a topic entry in the GET_TOPICLIST answer. */
	private List topicEntry(String name, String desc, Properties tp) {
		List col=ints(tp.getProperty("color"),3,-1);
		return list(name,desc,I("true".equals(tp.getProperty("upload")) ? 1 : 0),tp.getProperty("cc",""),tp.getProperty("bcc",""),
			Boolean.valueOf(!DataStore.split(tp.getProperty("booklets")).isEmpty()),I(DataStore.toInt(tp.getProperty("variant"),0)),
			tp.getProperty("master",""),Boolean.valueOf("true".equals(tp.getProperty("softproof"))),tp.getProperty("company",""),
			I(DataStore.toInt(tp.getProperty("displaymode"),0)),tp.getProperty("number",""),tp.getProperty("multiuser",""),
			I(DataStore.toInt(tp.getProperty("edition"),1)),col,I(DataStore.secs(tp.getProperty("deadline"))),
			I(DataStore.secs(tp.getProperty("firsttrade"))));
	}

	/** n ints from a blank or comma separated text, def for missing ones. */
	private static List ints(String s, int n, int def) {
		List l=new ArrayList(), parts=DataStore.split(s);
		for (int i=0; i<n; i++) l.add(I(i<parts.size() ? DataStore.toInt((String) parts.get(i),def) : def));
		return l;
	}

	// ------------------------------------------------------------------ statuses and items

	private int statusCount(int type) {
		return DataStore.toInt(data.status.getProperty(DataStore.TYPE_KEYS[type]+".count"),0);
	}

	private String statusLabel(int type, int value, String lang) {
		String k=DataStore.TYPE_KEYS[type]+"."+value+".";
		return data.status.getProperty(k+lang,data.status.getProperty(k+"en",""+value));
	}

	private void statusDescriptions(int type, String lang, List out) {
		List l=new ArrayList();
		for (int v=0; v<statusCount(type); v++) {
			String k=DataStore.TYPE_KEYS[type]+"."+v+".";
			if (lang==null) l.add(statusLabel(type,v,"en"));
			else l.add(list(statusLabel(type,v,lang),ints(data.status.getProperty(k+"color"),3,-1),I(DataStore.toInt(data.status.getProperty(k+"menu"),-1))));
		}
		out.add(l);
	}

	private String actionLabel(String id, String lang) {
		return data.actions.getProperty(id+"."+lang,data.actions.getProperty(id+".en",id));
	}

	private List allowedActions(DataStore.Item it, int type) {
		return DataStore.split(it.p.getProperty("actions",type==2 ? data.actions.getProperty("ids","") : ""));
	}

	private static boolean hasAnnotations(String json) {
		return json!=null && !json.replaceAll("\\s","").equals("") && !json.replaceAll("\\s","").equals("[]");
	}

	/** 1 (refused by annotations) if the item or a spread with it carries annotations, else 0. */
	private static int annoStatus(DataStore.Item it, Properties st) {
		if (hasAnnotations(it.p.getProperty("annotations"))) return 1;
		for (Iterator i=st.keySet().iterator(); i.hasNext();) {
			String k=(String) i.next();
			if (k.startsWith("annotations.") && Arrays.asList(k.substring(12).split("\\|")).contains(it.id)
				&& hasAnnotations(st.getProperty(k))) return 1;
		}
		return 0;
	}

	private void topicItems(Conn c, File t, int type, List out) throws Exception {
		Properties tp=data.topicProps(t), st=data.state(t);
		boolean mayEdit=c.user!=null && data.userInt(c.user,"permission",0)>=1;
		List items=data.items(t), l=new ArrayList();
		for (int i=0; i<items.size(); i++) {
			DataStore.Item it=(DataStore.Item) items.get(i);
			int ver=it.version();
			boolean cached=ver>0 && it.page(ver).isFile();
			l.add(list(it.id,it.name(),I(it.num("status",0)),I(cached ? 1 : 0),
				Boolean.valueOf(mayEdit && !"false".equals(it.p.getProperty("editable"))),I(annoStatus(it,st)),I(it.created()),
				I(it.num("allowed",(1<<statusCount(type))-1)),allowedActions(it,type),ints(it.p.getProperty("actionstatus"),5,0),
				list(I(0),I(cached ? 2 : 1),I(it.num("preflight",2)),I(0),I(0),I(0)),I(it.num("page",-1)),I(ver),I(-1),
				I(DataStore.toInt(tp.getProperty("edition"),1)),I(ver),Boolean.valueOf("true".equals(it.p.getProperty("preflight.watched"))),
				Boolean.FALSE));
		}
		out.add(l);
	}

	/** Thumbnails (hi: larger ones) of the current page images, one name per id in order, "" if none. */
	private void overviews(File t, List ids, File d, boolean hi, List out) throws Exception {
		for (int i=0; i<ids.size(); i++) {
			String name="";
			try {
				DataStore.Item it=data.item(t,(String) ids.get(i));
				int ver=it.version();
				if (it.page(ver).isFile()) {
					name=DataStore.safeName(it.id)+(hi ? "_hires" : "_ovw")+ver+".jpg";
					Images.writeJpeg(Images.scale(pageImage(it,ver),hi ? 400 : 120,hi ? 400 : 120),new File(d,name));
				}
			} catch (Fail f) {
				name="";
			}
			out.add(name);
		}
	}

	private void setStatus(Conn c, File t, int type, P entries) throws Exception {
		if (c.user==null) throw new Fail(1,"not logged in");
		if (data.userInt(c.user,"permission",0)<1) throw new Fail(1,"user "+c.user+" may not change statuses");
		List todo=new ArrayList();
		for (int i=0; i<entries.l.size(); i++) {
			P e=entries.p(i);
			DataStore.Item it=data.item(t,e.s(0));
			int val=e.i(1);
			if ("false".equals(it.p.getProperty("editable"))) throw new Fail(1,"the status of "+it.name()+" cannot be changed");
			if (val<0 || val>=statusCount(type) || (it.num("allowed",(1<<statusCount(type))-1) & (1<<val))==0)
				throw new Fail(1,"status "+val+" is not allowed for "+it.name());
			it.p.setProperty("status",""+val);
			todo.add(it);
		}
		for (int i=0; i<todo.size(); i++) {
			DataStore.Item it=(DataStore.Item) todo.get(i);
			it.save();
			data.log(t,1,c.user,it.name(),it.p.getProperty("status"));
		}
	}

	private void doActions(Conn c, File t, P entries) throws Exception {
		if (c.user==null || data.userInt(c.user,"permission",0)<1) throw new Fail(1,"no permission for item actions");
		List todo=new ArrayList();
		for (int i=0; i<entries.l.size(); i++) {
			P e=entries.p(i);
			DataStore.Item it=data.item(t,e.s(0));
			if (!allowedActions(it,2).contains(e.s(1))) throw new Fail(1,"action "+e.s(1)+" is not offered for "+it.name());
			todo.add(new Object[] {it,e.s(1)});
		}
		for (int i=0; i<todo.size(); i++) {
			DataStore.Item it=(DataStore.Item) ((Object[]) todo.get(i))[0];
			String action=(String) ((Object[]) todo.get(i))[1];
			int kind=Math.max(0,Math.min(4,DataStore.toInt(data.actions.getProperty(action+".kind"),4)));
			data.log(t,3,c.user,it.name(),action);
			if (kind==1) {
				DataStore.deleteTree(it.dir);
			} else {
				List st=ints(it.p.getProperty("actionstatus"),5,0);
				st.set(kind,I(2));
				it.p.setProperty("actionstatus",st.toString().replaceAll("[\\[\\]]",""));
				it.save();
			}
		}
	}

	/** Preflight errors (main error 2) or missing page images (main error 1) of one item or all. */
	private void itemErrors(File t, String lang, String id, int main, String destdir, List out) throws Exception {
		List items=id.equals("") ? data.items(t) : list(data.item(t,id)), l=new ArrayList();
		for (int i=0; i<items.size(); i++) {
			DataStore.Item it=(DataStore.Item) items.get(i);
			int pf=it.num("preflight",2);
			if (main==2 && (pf==3 || pf==4)) {
				String logName="";
				File log=new File(it.dir,"preflight.log");
				if (log.isFile()) {
					logName=DataStore.safeName(it.id)+"_preflight.txt";
					Files.copy(log.toPath(),new File(dest(destdir),logName).toPath(),StandardCopyOption.REPLACE_EXISTING);
				}
				l.add(list(it.name(),it.p.getProperty("preflight.message."+lang,it.p.getProperty("preflight.message.en","preflight failed")),logName));
			} else if (main==1 && !it.page(it.version()).isFile()) {
				l.add(list(it.name(),"de".equals(lang) ? "Seitenbild fehlt" : "page image missing",""));
			}
		}
		out.add(l);
	}

	// ------------------------------------------------------------------ uploads and history

	/** Imports uploaded files: a new item, or a new version of the item with the same file name. */
	private void uploaded(Conn c, File t, int type, List paths) throws Exception {
		if (!"true".equals(data.topicProps(t).getProperty("upload"))) throw new Fail(1,"topic "+t.getName()+" takes no uploads");
		for (int i=0; i<paths.size(); i++) {
			if (!(paths.get(i) instanceof String) || paths.get(i).equals("???")) continue;
			File f=new File((String) paths.get(i));
			if (!f.isFile()) throw new Fail(108,"cannot fetch file "+f);
			String stamp=f.getAbsolutePath()+" "+f.length()+" "+f.lastModified();
			List items=data.items(t);
			DataStore.Item it=null;
			int maxPage=0;
			for (int j=0; j<items.size(); j++) {
				DataStore.Item x=(DataStore.Item) items.get(j);
				if (x.name().equals(f.getName())) it=x;
				maxPage=Math.max(maxPage,x.num("page",0));
			}
			// the client repeats the earlier files of one upload: each is imported once
			if (it!=null && stamp.equals(it.p.getProperty("source"))) continue;
			boolean isNew=it==null;
			if (isNew) {
				it=data.newItem(t,f.getName());
				if (type==0) {
					it.p.setProperty("page",""+(maxPage+1));
					it.p.setProperty("form","1");
				}
			}
			int ver=it.version()+1;
			importFile(f,it,ver);
			it.p.setProperty("source",stamp);
			it.p.setProperty("status","0");
			it.save();
			data.log(t,isNew ? 2 : 5,c.user,it.name(),""+ver);
		}
	}

	/** An image becomes the page image and a PDF; another file is kept as document, its page image taken from it if possible. */
	private static void importFile(File f, DataStore.Item it, int ver) throws IOException {
		String ext=f.getName().lastIndexOf('.')>0 ? f.getName().substring(f.getName().lastIndexOf('.')+1).toLowerCase(Locale.US) : "";
		BufferedImage img=null;
		try {
			img=Images.read(f);
		} catch (IOException e) {
			// no image
		}
		if (img!=null) {
			img=Images.scale(img,1000,1000);
			Images.writePdf(list(img),DataStore.PX_PER_CM,new File(it.dir,"doc"+ver+".pdf"));
		} else {
			Files.copy(f.toPath(),new File(it.dir,"doc"+ver+(ext.equals("") ? "" : "."+DataStore.safeName(ext))).toPath());
			if (ext.equals("pdf")) img=Images.imageFromPdf(f);
			if (img==null) img=Images.placeholder(f.getName(),148,210);
		}
		Images.writePng(img,it.page(ver));
	}

	private void history(File t, int type, boolean v2, String lang, List out) throws Exception {
		List h=data.history(t), l=new ArrayList();
		for (int i=0; i<h.size(); i++) {
			String[] e=(String[]) h.get(i);
			String msg=message(type,DataStore.toInt(e[1],0),e[2],e[4],lang);
			l.add(v2 ? list(I(DataStore.toInt(e[1],0)),I(DataStore.toInt(e[0],0)),e[3],msg) : list(I(DataStore.toInt(e[0],0)),e[3],msg));
		}
		if (l.isEmpty()) {
			String msg="de".equals(lang) ? "noch keine \u00c4nderungen" : "no changes yet";
			int secs=(int) (t.lastModified()/1000);
			l.add(v2 ? list(I(0),I(secs),t.getName(),msg) : list(I(secs),t.getName(),msg));
		}
		out.add(l);
	}

	private String message(int type, int kind, String user, String arg, String lang) {
		boolean de="de".equals(lang);
		switch (kind) {
			case 1: {
				String s=statusLabel(type,DataStore.toInt(arg,-1),lang);
				return de ? "Status \""+s+"\" gesetzt von "+user : "status set to \""+s+"\" by "+user;
			}
			case 2: return de ? "hochgeladen von "+user : "uploaded by "+user;
			case 3: return de ? "Aktion \""+actionLabel(arg,lang)+"\" ausgef\u00fchrt von "+user : "action \""+actionLabel(arg,lang)+"\" done by "+user;
			case 5: return de ? "Version "+arg+" hochgeladen von "+user : "version "+arg+" uploaded by "+user;
			default:
				if (arg.equals("annotations")) return de ? "Anmerkungen ge\u00e4ndert von "+user : "annotations changed by "+user;
				return arg;
		}
	}

	// ------------------------------------------------------------------ booklets

	/** The pages of a booklet (booklet.<id>.pages in topic.properties); an unknown id fails. */
	private List booklet(File t, String id) throws Exception {
		Properties tp=data.topicProps(t);
		if (!DataStore.split(tp.getProperty("booklets")).contains(id)) throw new Fail(1,"unknown booklet "+id);
		List ids=DataStore.split(tp.getProperty("booklet."+id+".pages")), l=new ArrayList();
		for (int i=0; i<ids.size(); i++) l.add(data.item(t,(String) ids.get(i)));
		return l;
	}

	private void booklets(File t, List out) throws Exception {
		Properties tp=data.topicProps(t), st=data.state(t);
		List ids=DataStore.split(tp.getProperty("booklets")), l=new ArrayList();
		for (int i=0; i<ids.size(); i++) {
			String id=(String) ids.get(i);
			List pages=booklet(t,id), nums=new ArrayList();
			int date=-1;
			for (int j=0; j<pages.size(); j++) {
				DataStore.Item it=(DataStore.Item) pages.get(j);
				if (it.num("page",-1)>=0) nums.add(I(it.num("page",-1)));
				date=Math.max(date,stamp(it,-1));
			}
			l.add(list(id,bookletFile(tp,id),I(DataStore.toInt(tp.getProperty("booklet."+id+".form"),1)),ranges(nums),I(date),
				I(DataStore.toInt(st.getProperty("booklet."+id+".downloaded"),-1))));
		}
		out.add(l);
	}

	private static String bookletFile(Properties tp, String id) {
		return DataStore.safeName(tp.getProperty("booklet."+id+".file",id+".pdf"));
	}

	/** "1-4, 7" for the page numbers 1 2 3 4 7. */
	private static String ranges(List nums) {
		Collections.sort(nums);
		StringBuilder sb=new StringBuilder();
		for (int i=0; i<nums.size(); i++) {
			int a=((Integer) nums.get(i)).intValue(), b=a;
			while (i+1<nums.size() && ((Integer) nums.get(i+1)).intValue()==b+1) b=((Integer) nums.get(++i)).intValue();
			sb.append(sb.length()>0 ? ", " : "").append(a==b ? ""+a : a+"-"+b);
		}
		return sb.toString();
	}

	/** The booklet as one PDF built from the current page images of its pages. */
	private void copyBooklet(File t, String id, String destdir, List out) throws Exception {
		List pages=booklet(t,id), imgs=new ArrayList();
		for (int i=0; i<pages.size(); i++) {
			DataStore.Item it=(DataStore.Item) pages.get(i);
			imgs.add(pageImage(it,it.version()));
		}
		if (imgs.isEmpty()) throw new Fail(108,"booklet "+id+" has no pages");
		String name=bookletFile(data.topicProps(t),id);
		Images.writePdf(imgs,DataStore.PX_PER_CM,new File(dest(destdir),name));
		Properties st=data.state(t);
		st.setProperty("booklet."+id+".downloaded",""+DataStore.now());
		data.saveState(t,st);
		out.add(name);
	}

	// ------------------------------------------------------------------ images

	private static BufferedImage pageImage(DataStore.Item it, int ver) throws Exception {
		File f=it.page(ver);
		BufferedImage img=f.isFile() ? Images.read(f) : null;
		if (img==null) throw new Fail(108,"no page image for "+it.name()+" version "+ver);
		return img;
	}

	/** Time stamp (secs) of the page image of version ver (-1: current version). */
	private static int stamp(DataStore.Item it, int ver) {
		return (int) (it.page(ver<0 ? it.version() : ver).lastModified()/1000);
	}

	/** Left and right page of a spread side by side; "" is an empty side. */
	private BufferedImage spread(File t, String left, String right) throws Exception {
		if (left.equals("") && right.equals("")) throw new Fail(1,"a spread needs at least one page");
		DataStore.Item l=left.equals("") ? null : data.item(t,left), r=right.equals("") ? null : data.item(t,right);
		return Images.twoUp(l==null ? null : pageImage(l,l.version()),r==null ? null : pageImage(r,r.version()));
	}

	private void displayProfile(Conn c, String path) throws Fail {
		File f=new File(path);
		if (!f.isFile()) throw new Fail(108,"cannot fetch profile "+path);
		ICC_Profile prof;
		try {
			prof=ICC_Profile.getInstance(f.getPath());
		} catch (Exception e) {
			throw new Fail(117,"cannot open profile "+f.getName());
		}
		if (prof.getColorSpaceType()!=ColorSpace.TYPE_RGB) throw new Fail(118,"not an RGB profile: "+f.getName());
		c.profile=f.getName();
	}

	/** Writes destdir/dir/ with highres-<mask>.jpg, lowres-<mask>.jpg (half size) and info.txt; returns dir. */
	private String viewerImage(Conn c, String destdir, String dir, BufferedImage img, int mask, int timestamp) throws Exception {
		File d=new File(dest(destdir),dir);
		d.mkdirs();
		Images.writeJpeg(img,new File(d,"highres-"+mask+".jpg"));
		Images.writeJpeg(Images.scale(img,Math.max(1,img.getWidth()/2),Math.max(1,img.getHeight()/2)),new File(d,"lowres-"+mask+".jpg"));
		StringBuilder sb=new StringBuilder("# written by the stand-in server\n");
		sb.append("PIXEL_X = "+img.getWidth()+"\nPIXEL_Y = "+img.getHeight()+"\n");
		sb.append(String.format(Locale.US,"SIZECM_X = %.2f\nSIZECM_Y = %.2f\n",img.getWidth()/DataStore.PX_PER_CM,img.getHeight()/DataStore.PX_PER_CM));
		sb.append(String.format(Locale.US,"LINESCM_X = %.2f\nLINESCM_Y = %.2f\n",DataStore.PX_PER_CM,DataStore.PX_PER_CM));
		sb.append("CHANNELS = 4\nCOLORNAMES = Cyan,Magenta,Yellow,Black\n");
		for (int i=0; i<4; i++) sb.append("CMYK_APPROX_CHANNEL_"+i+" = "+(i==0 ? 1 : 0)+" "+(i==1 ? 1 : 0)+" "+(i==2 ? 1 : 0)+" "+(i==3 ? 1 : 0)+"\n");
		sb.append("TRIMBOX = 0 0 1 1\nPRINTPROFILENAME = none (RGB page image)\n");
		sb.append("DISPLAYPROFILENAME = "+(c.profile==null ? "none" : c.profile)+"\nRENDERINGINTENT = none\nTIMESTAMP = "+timestamp+"\n");
		Writer w=new OutputStreamWriter(new FileOutputStream(new File(d,"info.txt")),"ISO-8859-1");
		try {
			w.write(sb.toString());
		} finally {
			w.close();
		}
		return dir;
	}
}
