/*
 * Starts the whole web application once per JVM for the HTTP tests. The StandInServer back end
 * runs on a free port over a fresh copy of its sample data, and the /customer configuration is
 * rewritten to point at that port. Jetty then serves a copied webapp at /dradanix. start() is
 * memoized and every Browser request calls it, so the first request of any test brings everything
 * up and later ones reuse the same base URL. Each Browser has its own cookie store, so one Browser
 * is one session; webroot and data let tests inspect the files the server and back end write.
 */
package web;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import anserver.StandInServer;

/**
 * The program as it is joined, for the web tests: the stand-in back-end server on a free port with a
 * copy of its sample data, /customer holding the shipped configuration pointed at that port, and
 * Jetty 9.4 running src/main/webapp (copied under target/, where the application writes pools/ and
 * temp/) with its web.xml, at context /dradanix. One browser = one Browser object keeping its cookies.
 */
public class RunningApp {
	public static final Path CUSTOMER=Paths.get("/customer");
	private static StandInServer backend;
	private static Server jetty;
	private static String base;
	public static Path webroot, data;

	public static synchronized String start() throws Exception {
		// base is assigned only after Jetty has started, so a start that throws leaves it null and
		// the next call runs the whole setup again.
		if (base!=null) return base;
		data=Paths.get("target/web-test/anserver-data");
		webroot=Paths.get("target/web-test/webapp");
		// Wiping target/web-test first means each run starts from the unmodified sample data and
		// webapp, not from what earlier tests changed.
		delete(Paths.get("target/web-test"));
		copy(Paths.get("stubs/anserver-data"),data);
		copy(Paths.get("src/main/webapp"),webroot);
		// Port 0 lets the back end pick a free port; getPort() reads it back for the configuration
		// below.
		backend=StandInServer.start(0,data.toFile());

		// /customer lies outside target/, so copy only fills in files it lacks and existing
		// customer files are kept.
		copy(Paths.get("src/main/customer"),CUSTOMER);
		Path cfg=CUSTOMER.resolve("dradanix-server.cfg");
		// These are the bytes found before the rewrite; the shutdown hook writes them back when
		// the JVM exits, so /customer ends as it was found.
		byte[] before=Files.readAllBytes(cfg);
		Runtime.getRuntime().addShutdownHook(new Thread(()->{
			try { Files.write(cfg,before); } catch (IOException e) { e.printStackTrace(); }
		}));
		String text=new String(Files.readAllBytes(Paths.get("src/main/customer/dradanix-server.cfg")),StandardCharsets.UTF_8);
		// Starts from the shipped text, not the /customer copy, then swaps its PORT = 5620 line;
		// with the back end on port 40123 the file gets PORT = 40123.
		Files.write(cfg,text.replace("PORT = 5620","PORT = "+backend.getPort()).getBytes(StandardCharsets.UTF_8));
		// Removes the saved preference folders of the demo and viewer accounts left by earlier
		// runs.
		delete(CUSTOMER.resolve("dradanix-userprefs/localhost/demo"));
		delete(CUSTOMER.resolve("dradanix-userprefs/localhost/viewer"));

		jetty=new Server(0);
		// Adds annotation scanning before the jetty-web.xml step, so annotated servlets and
		// container initializers of the webapp are set up.
		Configuration.ClassList.setServerDefault(jetty).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
			"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext ctx=new WebAppContext(webroot.toAbsolutePath().toString(),"/dradanix");
		ctx.setParentLoaderPriority(true);
		// Limits container jar scanning to the apache-jsp jar, so its initializer is found and the
		// JSP pages can compile.
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",".*/apache-jsp-[^/]*\\.jar$");
		jetty.setHandler(ctx);
		jetty.start();
		// The connector's real port is only known after start(), because Server(0) asked for any
		// free port.
		base="http://localhost:"+((ServerConnector)jetty.getConnectors()[0]).getLocalPort()+"/dradanix/";
		return base;
	}

	/** A browser: keeps its cookies, follows redirects, answers the last page's text. */
	public static class Browser {
		/**
		 * One CookieManager per Browser keeps this browser's session cookie apart from the others;
		 * NORMAL follows every redirect except from HTTPS to HTTP.
		 */
		private final HttpClient http=HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();
		public String lastUrl;

		public String get(String path) throws Exception {
			return send(HttpRequest.newBuilder(URI.create(start()+path)).GET());
		}

		/** POST a form: name/value pairs. */
		public String post(String path, String... fields) throws Exception {
			StringBuilder body=new StringBuilder();
			for (int i=0; i<fields.length; i+=2) {
				if (body.length()>0) body.append('&');
				// Pairs are read two at a time, so fields must have even length;
				// ("username","demo","password","a b") gives username=demo&password=a+b.
				body.append(URLEncoder.encode(fields[i],"UTF-8")).append('=').append(URLEncoder.encode(fields[i+1],"UTF-8"));
			}
			return send(HttpRequest.newBuilder(URI.create(start()+path))
				.header("Content-Type","application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
		}

		/** POST a multipart form: name/value fields, then one file input. */
		public String multipart(String path, String fileField, String fileName, String type, byte[] content, String... fields) throws Exception {
			// Uses a fixed boundary: each text field becomes its own part, then comes the file
			// part, then the closing --boundary--.
			String bd="----runningappboundary";
			java.io.ByteArrayOutputStream body=new java.io.ByteArrayOutputStream();
			for (int i=0; i<fields.length; i+=2)
				body.write(("--"+bd+"\r\nContent-Disposition: form-data; name=\""+fields[i]+"\"\r\n\r\n"+fields[i+1]+"\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(("--"+bd+"\r\nContent-Disposition: form-data; name=\""+fileField+"\"; filename=\""+fileName
				+"\"\r\nContent-Type: "+type+"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(content);
			body.write(("\r\n--"+bd+"--\r\n").getBytes(StandardCharsets.UTF_8));
			return send(HttpRequest.newBuilder(URI.create(start()+path)).header("Content-Type","multipart/form-data; boundary="+bd)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
		}

		public String send(HttpRequest.Builder req) throws Exception {
			// Every request asks for German, so pages answer with the German texts the tests
			// compare; lastUrl records the URI reached after redirects.
			HttpResponse<String> r=http.send(req.header("Accept-Language","de").build(),HttpResponse.BodyHandlers.ofString());
			lastUrl=r.uri().toString();
			return r.body();
		}

		/** Logs in on the login page; answers the page reached. */
		public String login(String user, String password) throws Exception {
			get("");
			// The GET before this opens the login page and its session; the form is then posted
			// with the button field login=Login, as a browser would send it.
			return post("login","username",user,"password",password,"login","Login");
		}
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> s=Files.walk(from)) {
			for (Path p : (Iterable<Path>)s::iterator) {
				Path t=to.resolve(from.relativize(p).toString());
				// Each path below from maps to the same relative path below to. Directories are
				// created, and a file is copied when it is missing or its target path starts with
				// target, so existing /customer files stay untouched.
				if (Files.isDirectory(p)) Files.createDirectories(t);
				else if (!Files.exists(t) || t.startsWith("target")) Files.copy(p,t,StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static void delete(Path p) throws IOException {
		if (!Files.exists(p)) return;
		try (Stream<Path> s=Files.walk(p)) {
			// Reverse order puts children before their parent directory, so each directory is
			// already empty when File.delete reaches it.
			s.sorted((a,b)->b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		}
	}
}
