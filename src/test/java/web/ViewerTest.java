/*
 * Tests the page viewer end to end through HTTP. Each test logs in as demo in its own Browser,
 * opens order ORD-1002 and reads the parameters its script would send. It then calls the viewer's
 * servlets and checks both their answers and the images written into the pool folder under
 * RunningApp.webroot. Pixel checks are compared against the back end's page images in
 * RunningApp.data, with a tolerance of 12 per channel. The static pool is set by open, so rgb is
 * valid only after an open.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The image viewer (solbevio.jsp) of order ORD-1002 and the servlets its script calls. */
public class ViewerTest {
	/**
	 * Holds the pool path as written in the page script, relative to the webroot; every open
	 * overwrites it.
	 */
	static String pool;

	/** logs in, opens the order and its first page; answers the parameters the page's script sends */
	static String open(RunningApp.Browser b) throws Exception {
		b.login("demo","demo");
		// The field names carry the action: selectorder:<order>:<host> picks the order, and
		// copypage0 opens its first page, which lands on solbevio.jsp.
		b.post("dradanix_home","selectorder:ORD-1002:localhost","x");
		String page=b.post("dradanix_home","copypage0","poster.pdf");
		assertTrue(b.lastUrl.contains("solbevio.jsp"));
		pool=find(page,"pool:\\s*'([^']*)'");
		// The topic id comes from the page already percent-encoded, so each % becomes %25 to
		// survive one more decoding of the query string; item=0 asks for the first item.
		return "topicid="+find(page,"topicid:\\s*'([^']*)'").replace("%","%25")+"&topictype=0&left=poster&right=&item=0";
	}

	static String find(String text, String regex) {
		Matcher m=Pattern.compile(regex,Pattern.DOTALL).matcher(text);
		// Failing with the regex as message shows which value the page lacked; DOTALL lets a
		// pattern span lines.
		assertTrue(regex,m.find());
		return m.group(1);
	}

	/** R, G, B of a pixel of an image the server wrote into the pool (name relative to the pool) */
	static int[] rgb(String name, int x, int y) throws Exception {
		BufferedImage img=ImageIO.read(RunningApp.webroot.resolve(pool).resolve(name).toFile());
		int p=img.getRGB(x,y);
		// Splits the ARGB int into its channels; 0xFF008CC8 gives {0, 140, 200}.
		return new int[] {(p>>16)&255,(p>>8)&255,p&255};
	}

	static long stamp(String page) throws Exception {
		return RunningApp.data.resolve("orders/ORD-1002/poster/"+page).toFile().lastModified()/1000;
	}

	@Test
	public void openingAPageWritesItsImagesAndAnswersTheirData() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		String p=open(b);
		// expected=0 with image=next loads item 0; the 65535 in the file name below is the
		// all-separations mask.
		String r=b.get("getanotherimage?"+p+"&expected=0&image=next");
		assertTrue(r,r.contains("'imgDesc' : 'poster_img'") && r.contains("'imgOrigSize' : { 'w': 148, 'h': 210 }")
			&& r.contains("'imgOrigSizeMM' : { 'w': 148.0, 'h': 210.0 }") && r.contains("[\"Cyan\",\"Magenta\",\"Yellow\",\"Black\"]")
			&& r.contains("'relBoxes' : [ { \"x\":0.0,\"y\":0.0,\"w\":1.0,\"h\":1.0 } ]") && r.contains("'nextItemId' : '1'"));
		assertEquals(""+stamp("page2.png"),find(r,"'imageTimestamp' : '(\\d+)'"));
		assertTrue(Files.isRegularFile(RunningApp.webroot.resolve(pool+"/poster_img/info.txt")));
		// The third argument is a tolerance, so any red value within 12 of 0 passes.
		assertEquals(0x00,rgb("poster_img/highres"+stamp("page2.png")+"--65535.jpg",74,105)[0],12);
	}

	@Test
	public void stepsSeparationsVersionsDifferenceAndPixelAreComputedFromThePageImages() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		String p=open(b);
		// expected=1 moves to the item with id back, whose previous item is 0.
		assertTrue(b.get("getanotherimage?"+p+"&expected=1&image=next").contains("'leftId' : 'back',\n'rightId' : '',\n'prevItemId' : '0'"));
		assertTrue(b.get("getanotherimage?"+p+"&expected=0&image=previous").contains("'leftId' : 'poster'"));
		// cyan only: the blue field (0,140,200) becomes (0,255,255)
		assertEquals("['none (RGB page image)','none','none','"+stamp("page2.png")+"']",b.get("requestcolors?"+p+"&mask=1"));
		assertEquals(255,rgb("poster_img/highres"+stamp("page2.png")+"--1.jpg",74,105)[1],12);
		// a viewer still open on another order gets no image of this one
		assertEquals("Error in sendColorsRequest().",b.get("requestcolors?"+p.replace("ORD-1002","ORD-1001")+"&mask=1"));
		// version 1 has a red field there, the difference is white only where both versions agree
		String v=b.get("getpreversion?"+p+"&mask=65535&version=1");
		// imgName starts with two path segments that the pool already covers; the capture keeps
		// the rest as a name below the pool.
		assertEquals(230,rgb(find(v,"'imgName' : '[^/]*/[^/]*/([^']*)'"),74,105)[0],12);
		String d=b.get("getdifference?"+p+"&mask=65535&version1=1&version2=2");
		String diff=find(d,"'imgName' : '[^/]*/[^/]*/([^']*)'");
		// (74,105) is where the two versions differ, (74,180) where they agree.
		assertEquals(25,rgb(diff,74,105)[0],12);
		assertEquals(255,rgb(diff,74,180)[2],12);
		String c=b.get("getpixelcolor?"+p+"&dbl=false&posx=74&posy=105&radius=0&width=148&chans=4");
		int px=ImageIO.read(RunningApp.data.resolve("orders/ORD-1002/poster/page2.png").toFile()).getRGB(74,105);
		// The RGB part must match the page image pixel exactly, while the color array carries four
		// channel values, as chans=4 asks.
		assertEquals("{ \"color\":[100,30,0,22], \"R\":"+((px>>16)&255)+", \"G\":"+((px>>8)&255)+", \"B\":"+(px&255)+" }",c);
	}

	@Test
	public void statusFromTheViewerShowsInThePageListAndAnnotationsComeBack() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		String p=open(b);
		int now=Integer.parseInt(find(b.get("getanotherimage?"+p+"&expected=0&image=next"),"'imageStatus' : (\\d+)"));
		// Picks a status other than the current one, so the change is visible whatever the item
		// held before.
		int to=(now==1) ? 2 : 1;
		assertTrue(b.get("changestate?"+p+"&newState="+to).startsWith("{ \"imageState\": "+to+","));
		// The non-greedy match with DOTALL keeps only the SELECT of item 0.
		String select=find(b.get("dradanix_pages.jsp"),"(name=\"item0\".*?</SELECT>)");
		assertEquals(""+to,find(select,"selected\\s+value=\"(\\d+)\""));

		String json="[{\"text\":\"Gr\u00fcn pr\u00fcfen\",\"x\":0.5,\"y\":0.5}]";
		// An empty answer means stored; the umlauts in the JSON check that UTF-8 survives the
		// round trip.
		assertEquals("",b.send(HttpRequest.newBuilder(URI.create(RunningApp.start()+"uploadan?"+p+"&dbl=false"))
			.POST(HttpRequest.BodyPublishers.ofString(json,StandardCharsets.UTF_8))));
		// A new Browser is a new session, so the annotations can only come back from the server's
		// storage, not from session state.
		RunningApp.Browser again=new RunningApp.Browser();
		assertTrue(again.get("getanotherimage?"+open(again)+"&expected=0&image=next").contains("'annotations' : "+json+","));
	}

	@Test
	public void monitorProfileRendersTheImagesAnewAndAWrongFileShowsItsError() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		String p=open(b);
		// The JDK's sRGB profile gives valid ICC bytes without needing a file.
		byte[] icc=ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
		assertEquals("",b.multipart("uploadicc","iccprofile","monitor.icc","application/octet-stream",icc,"lastProfile","monitor.icc"));
		String poll=b.get("poll?icctimestamp=");
		// The poll answer holds the upload timestamp, the file name, an empty error text and the
		// last profile; the timestamp reappears in the image name checked below.
		String ts=find(poll,"^\\['(\\d+)','monitor.icc','','monitor.icc'\\]$");
		assertTrue(b.get("getanotherimage?"+p+"&expected=0&image=next").contains("'imageDisplayProfileName' : 'monitor.icc'"));
		assertTrue(Files.isRegularFile(RunningApp.webroot.resolve(pool+"/poster_img/highres"+stamp("page2.png")+"-"+ts+"-65535.jpg")));

		assertEquals("",b.multipart("uploadicc","iccprofile","notes.icc","application/octet-stream","no profile".getBytes(),"lastProfile","notes.icc"));
		// Polling since ts returns the newer upload, with its error message in third place.
		assertTrue(b.get("poll?icctimestamp="+ts).endsWith("','notes.icc','Das ICC-Profil konnte nicht ge\u00f6ffnet werden.','notes.icc']"));
		// An empty file name is rejected directly in the upload answer, not through poll.
		assertEquals("Keine Datei ausgew\u00e4hlt.",b.multipart("uploadicc","iccprofile","","application/octet-stream",new byte[0],"lastProfile",""));
	}
}
