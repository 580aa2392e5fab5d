/*
 * Runs PageFlip.preparePageFlip on four pages added out of page order, then reads back the page
 * list and pageflip.jsp it writes into the pool directory. The page order and the image chosen for
 * each page are checked in both outputs, and the HTML snippet is checked last.
 */
package pageflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dradanix.ANpageStatus;
import lists.ANpageList;
import objects.ANpageObject;

/** PageFlip writes pageflip.jsp and the page list into the pool dir: overview images in page
 *  order (hi-res, else low-res; pages without image left out, pages without number last). */
public class PageFlipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A null name leaves that image unset. The page gets status 0, cache status 1 and the given
	 * count.
	 */
	private static ANpageObject page(String id, String file, int num, String hires, String lowres, int count) {
		ANpageObject p = new ANpageObject("pool1", "A1", id, file, new ANpageStatus(0), 1, count);
		p.setPageNum(num);
		if (hires != null) p.setHiResOvwName("pool1", "/x/" + hires, hires);
		if (lowres != null) p.setOvwName("pool1", "/x/" + lowres, lowres);
		return p;
	}

	@Test
	public void writesPageInPageOrder() throws Exception {
		File root = tmp.getRoot();
		File pool = new File(root, "pools/pool1");
		pool.mkdirs();

		// The pages are added out of order: page 2, the unnumbered page (-1), page 1, then page 3.
		ANpageList list = new ANpageList(1);
		list.add(page("p2", "b.pdf", 2, "dir/high 2.jpg", "dir/low2.jpg", 0));
		list.add(page("px", "extra.pdf", -1, null, "dir/low3.jpg", 1));
		list.add(page("p1", "a.pdf", 1, "dir/high1.jpg", null, 2));
		list.add(page("p3", "c.pdf", 3, null, null, 3));         // no image: left out

		PageFlip pf = new PageFlip();
		pf.preparePageFlip(new File(root, "files").getPath(), list, pool.getPath(), "English");

		String pages = new String(Files.readAllBytes(new File(pool, PageFlip.PAGELIST).toPath()), "UTF-8");
		// Three lines mean p3, which has no image, was left out. Each line holds page number,
		// image and file name, separated by tabs.
		String[] lines = pages.split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].startsWith("1\tdir/high1.jpg\t"));
		assertTrue(lines[1], lines[1].startsWith("2\tdir/high 2.jpg\t"));
		// px has no hi-res image, so its low-res one is used. Its number -1 puts it after the
		// numbered pages.
		assertEquals("-1\tdir/low3.jpg\textra.pdf", lines[2]);

		String jsp = new String(Files.readAllBytes(new File(pool, "pageflip.jsp").toPath()), "UTF-8");
		assertTrue(jsp.startsWith("<%@ page contentType=\"text/html; charset=UTF-8\""));
		int i1 = jsp.indexOf("src: \"dir/high1.jpg\"");
		// The space in the image name is percent-encoded in the JSP but written as is in the page
		// list.
		int i2 = jsp.indexOf("src: \"dir/high%202.jpg\"");
		int i3 = jsp.indexOf("src: \"dir/low3.jpg\"");
		// Requiring i1 > 0 also proves the first image is present in the JSP.
		assertTrue(jsp, i1 > 0 && i1 < i2 && i2 < i3);
		assertTrue(jsp.contains("label: \"extra.pdf\""));
		assertTrue(jsp.contains("onclick=\"flip(-1)\"") && jsp.contains("onclick=\"flip(1)\""));
		assertTrue(jsp.contains("action=\"../../dradanix_home\"") && jsp.contains("name=\"close-pageflip\""));

		String snippet = pf.getHtmlSnippet(new File(root, "files").getPath());
		// The iframe points at pageflip.jsp by a path relative to the temporary root.
		assertTrue(snippet, snippet.startsWith("<iframe src=\"pools/pool1/pageflip.jsp\""));
	}
}
