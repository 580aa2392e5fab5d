/*
 * Stand-in for the back-end (proofing/rendering) server, written for local runs and tests.
 * The data folder the server is started on (see README.txt in stubs/anserver-data):
 *   users.properties, status.properties, actions.properties, logos/
 *   orders/<topic>/, workflows/<topic>/, trees/<root>/<folder>/... : topic.properties, state.properties,
 *   history.txt and one folder per item with item.properties, page<N>.png (page image of version N)
 *   and doc<N>.<ext> (the document of version N, normally a PDF).
 */
package anserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DataStore {
	static final String[] TYPE_DIRS={"orders","workflows","trees"};
	static final String[] TYPE_KEYS={"order","workflow","tree"};
	/** Resolution of the page images (pixels per cm); gives page sizes in info.txt and the PDFs. */
	static final double PX_PER_CM=10;
	private static final Pattern VERSION_FILE=Pattern.compile("(page|doc)(\\d+)\\..*");

	final File dir;
	final Properties users, status, actions;

	DataStore(File dir) throws IOException {
		this.dir=dir;
		if (!new File(dir,"users.properties").isFile()) throw new IOException("no users.properties in "+dir);
		users=load(new File(dir,"users.properties"));
		status=load(new File(dir,"status.properties"));
		actions=load(new File(dir,"actions.properties"));
	}

	static Properties load(File f) throws IOException {
		Properties p=new Properties();
		if (f.isFile()) {
			InputStream in=new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	static void store(Properties p, File f) throws IOException {
		OutputStream out=new FileOutputStream(f);
		try {
			p.store(out,"written by the stand-in server");
		} finally {
			out.close();
		}
	}

	static int toInt(String s, int def) {
		try {
			return s==null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Seconds since the epoch of "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or a plain number; -1 if empty. */
	static int secs(String s) {
		if (s==null || s.trim().equals("")) return -1;
		s=s.trim();
		if (s.matches("-?\\d+")) return toInt(s,-1);
		String[] fmts={"yyyy-MM-dd HH:mm","yyyy-MM-dd"};
		for (int i=0; i<fmts.length; i++) {
			try {
				return (int) (new SimpleDateFormat(fmts[i]).parse(s).getTime()/1000);
			} catch (java.text.ParseException e) {
				// next format
			}
		}
		return -1;
	}

	static int now() {
		return (int) (System.currentTimeMillis()/1000);
	}

	static List split(String s) {
		List l=new ArrayList();
		if (s==null) return l;
		String[] a=s.trim().split("[,\\s]+");
		for (int i=0; i<a.length; i++) if (a[i].length()>0) l.add(a[i]);
		return l;
	}

	/** One plain path segment made of [A-Za-z0-9._-]. */
	static String safeName(String s) {
		s=s.replaceAll("[^A-Za-z0-9._-]","_");
		while (s.startsWith(".")) s=s.substring(1);
		return s.equals("") ? "x" : s;
	}

	static void deleteTree(File f) {
		File[] l=f.listFiles();
		if (l!=null) for (int i=0; i<l.length; i++) deleteTree(l[i]);
		f.delete();
	}

	// ------------------------------------------------------------------ users

	boolean userExists(String u) {
		return u!=null && users.getProperty(u+".password")!=null;
	}

	String user(String u, String key, String def) {
		return users.getProperty(u+"."+key,def).trim();
	}

	int userInt(String u, String key, int def) {
		return toInt(users.getProperty(u+"."+key),def);
	}

	/** The user's permission (1 may edit statuses, 0 view only), -1 if name or password are wrong. */
	int checkPassword(String u, String pw) {
		if (!userExists(u) || !users.getProperty(u+".password").equals(pw)) return -1;
		return userInt(u,"permission",0);
	}

	void setPassword(String u, String pw) throws IOException {
		users.setProperty(u+".password",pw);
		store(users,new File(dir,"users.properties"));
	}

	// ------------------------------------------------------------------ topics

	/** The folder of a topic; unknown type or name fails. Tree names are paths below trees/. */
	File topicDir(int type, String name) throws StandInServer.Fail {
		if (type<0 || type>2 || name==null || name.equals("")) throw new StandInServer.Fail(1,"unknown topic "+name+" (type "+type+")");
		String[] parts=name.split("/",-1);
		if (type!=2 && parts.length>1) throw new StandInServer.Fail(1,"unknown topic "+name);
		File f=new File(dir,TYPE_DIRS[type]);
		for (int i=0; i<parts.length; i++) {
			if (parts[i].equals("") || parts[i].startsWith(".") || parts[i].indexOf('\\')>=0)
				throw new StandInServer.Fail(1,"unknown topic "+name);
			f=new File(f,parts[i]);
		}
		if (!new File(f,"topic.properties").isFile()) throw new StandInServer.Fail(1,"unknown topic "+name+" (type "+type+")");
		return f;
	}

	/** Topic folders (with topic.properties) directly in parent, by name. */
	static List topicFolders(File parent) {
		List l=new ArrayList();
		File[] fs=parent.listFiles();
		if (fs!=null) {
			Arrays.sort(fs);
			for (int i=0; i<fs.length; i++) if (new File(fs[i],"topic.properties").isFile()) l.add(fs[i]);
		}
		return l;
	}

	File typeDir(int type) {
		return new File(dir,TYPE_DIRS[type]);
	}

	Properties topicProps(File t) throws IOException {
		return load(new File(t,"topic.properties"));
	}

	Properties state(File t) throws IOException {
		return load(new File(t,"state.properties"));
	}

	void saveState(File t, Properties p) throws IOException {
		store(p,new File(t,"state.properties"));
	}

	// ------------------------------------------------------------------ items

	static class Item {
		final String id;
		final File dir;
		final Properties p;

		Item(File dir) throws IOException {
			this.dir=dir;
			id=dir.getName();
			p=load(new File(dir,"item.properties"));
		}

		String name() { return p.getProperty("name",id); }
		int num(String key, int def) { return toInt(p.getProperty(key),def); }
		File page(int v) { return new File(dir,"page"+v+".png"); }

		/** Highest version number with a page image or document, 0 if none. */
		int version() {
			int max=0;
			String[] l=dir.list();
			for (int i=0; l!=null && i<l.length; i++) {
				Matcher m=VERSION_FILE.matcher(l[i]);
				if (m.matches()) max=Math.max(max,toInt(m.group(2),0));
			}
			return max;
		}

		/** The document of version v (doc<v>.*), null if missing. */
		File doc(int v) {
			String[] l=dir.list();
			for (int i=0; l!=null && i<l.length; i++) if (l[i].startsWith("doc"+v+".")) return new File(dir,l[i]);
			return null;
		}

		int created() {
			int c=secs(p.getProperty("created"));
			return c>=0 ? c : (int) (dir.lastModified()/1000);
		}

		void save() throws IOException {
			store(p,new File(dir,"item.properties"));
		}
	}

	/** The items of a topic, in list order (seq, then id); subfolders that are topics are no items. */
	List items(File t) throws IOException {
		List l=new ArrayList();
		File[] fs=t.listFiles();
		for (int i=0; fs!=null && i<fs.length; i++) if (new File(fs[i],"item.properties").isFile()) l.add(new Item(fs[i]));
		Collections.sort(l,new Comparator() {
			public int compare(Object a, Object b) {
				Item x=(Item) a, y=(Item) b;
				int d=x.num("seq",0)-y.num("seq",0);
				return d!=0 ? d : x.id.compareTo(y.id);
			}
		});
		return l;
	}

	Item item(File t, String id) throws IOException, StandInServer.Fail {
		if (id!=null && !id.equals("") && !id.startsWith(".") && id.indexOf('/')<0 && id.indexOf('\\')<0) {
			File f=new File(t,id);
			if (new File(f,"item.properties").isFile()) return new Item(f);
		}
		throw new StandInServer.Fail(1,"unknown item "+id+" in "+t.getName());
	}

	/** Creates an empty item after the last one of the topic. */
	Item newItem(File t, String fileName) throws IOException {
		List l=items(t);
		String base=safeName(fileName.replaceAll("\\.[^.]*$","")), id=base;
		for (int n=2; new File(t,id).exists(); n++) id=base+"-"+n;
		File d=new File(t,id);
		if (!d.mkdirs()) throw new IOException("cannot create "+d);
		Item it=new Item(d);
		int seq=l.isEmpty() ? 1 : ((Item) l.get(l.size()-1)).num("seq",0)+1;
		it.p.setProperty("seq",""+seq);
		it.p.setProperty("name",fileName);
		it.p.setProperty("status","0");
		it.p.setProperty("created",""+now());
		return it;
	}

	// ------------------------------------------------------------------ history

	/** Appends one entry to the topic's history.txt: secs, kind, user, item name, argument. */
	void log(File t, int kind, String user, String item, String arg) throws IOException {
		String line=now()+"\t"+kind+"\t"+clean(user)+"\t"+clean(item)+"\t"+clean(arg)+"\n";
		Writer w=new OutputStreamWriter(new FileOutputStream(new File(t,"history.txt"),true),"UTF-8");
		try {
			w.write(line);
		} finally {
			w.close();
		}
	}

	private static String clean(String s) {
		return s==null ? "" : s.replaceAll("[\\t\\r\\n]"," ");
	}

	/** The history entries as String[5] {secs, kind, user, item, arg}, oldest first. */
	List history(File t) throws IOException {
		List l=new ArrayList();
		File f=new File(t,"history.txt");
		if (!f.isFile()) return l;
		BufferedReader r=new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"));
		try {
			String line;
			while ((line=r.readLine())!=null) {
				if (line.trim().equals("") || line.startsWith("#")) continue;
				String[] a=Arrays.copyOf(line.split("\t",-1),5);
				for (int i=0; i<5; i++) if (a[i]==null) a[i]="";
				a[0]=""+secs(a[0]);
				l.add(a);
			}
		} finally {
			r.close();
		}
		return l;
	}
}
