/*
 * Builds a page-flip view of an order's pages. preparePageFlip makes one entry for each item that
 * has an overview image, preferring the high-resolution one, and sorts the entries by page number.
 * It then writes a tab-separated page list and a self-contained JSP into the topic's pool
 * directory. The JSP shows two pages side by side with JavaScript previous and next buttons, plus
 * a noscript list of all images. getHtmlSnippet relies on the destDir and lang stored by
 * preparePageFlip and returns an iframe pointing at that JSP. Text is escaped per context: html
 * for markup, js for script literals, url for image paths.
 */
package pageflip;

import base.ANbase;
import base.ANlogger;
import base.LanguageBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lists.ANitemList;
import objects.ANitemObject;

/** Blaetter-Ansicht (Page Flip) eines Auftrags: schreibt in das Pool-Verzeichnis des Topics
 *  die Seite pageflip.jsp (die Uebersichtsbilder der Seiten in Seitenreihenfolge als
 *  Doppelseiten, Vor/Zurueck-Knoepfe, Schliessen) und die Seitenliste PAGELIST.
 *  Die Bilder sind die hochaufgeloesten Uebersichtsbilder (sonst die normalen), die schon im
 *  Pool-Verzeichnis liegen; ihre Namen sind relativ dazu.
 */
@SuppressWarnings("serial")
public class PageFlip implements Serializable
{
   private static final String sectionN = "PageFlip";

   /**
    * Used both as the written file name and in the iframe src built by getHtmlSnippet, so the two
    * always agree.
    */
   public static final String JSPNAME  = "pageflip.jsp";
   public static final String PAGELIST = "pageflip-pages.txt";

   /** eine Seite des Blaetterbuchs */
   private static class Page implements Serializable
   {
      int num;        // Seitenzahl, -1 = keine
      String image;   // Bildname relativ zum Pool-Verzeichnis
      String label;   // Anzeige, z.B. "Seite 3"

      Page (int num, String image, String label)
      {
         this.num = num;
         this.image = image;
         this.label = label;
      }
   }

   private String destDir = "";
   private String lang = "";
   /**
    * Filled and sorted by the last preparePageFlip call; pageList and jspPage both read it, so the
    * list file and the page describe the same pages in the same order.
    */
   private ArrayList pages = new ArrayList();

   public PageFlip() {}

   private static void debug (String msg) { ANlogger.debug (sectionN + ": " + msg); }
   private static void error (String msg) { ANlogger.error (sectionN + ": " + msg); }


   /** Seiten mit Seitenzahl aufsteigend, die ohne danach in Listenreihenfolge */
   private static final Comparator PAGE_ORDER = new Comparator()
   {
      // Pages without a number compare equal to each other, and Collections.sort is stable, so
      // they keep their list order behind all numbered pages; for example, numbers 5, -1, 2, -1
      // sort to 2, 5, then the two unnumbered pages as they came.
      public int compare (Object o1, Object o2)
      {
         int n1 = ((Page) o1).num, n2 = ((Page) o2).num;
         if (n1 < 0 && n2 < 0) return 0;
         if (n1 < 0) return 1;
         if (n2 < 0) return -1;
         return (n1 < n2) ? -1 : ((n1 == n2) ? 0 : 1);
      }
   };

   /** Blaetterbuch vorbereiten: pageflip.jsp und die Seitenliste nach destDir schreiben.
    *
    * @param srcDir  Verzeichnis der Vorlagen (<root>/files); die Seite braucht keine
    * @param list    Seiten des Auftrags, die Uebersichtsbilder liegen in destDir
    * @param destDir Pool-Verzeichnis des Topics
    * @param lang    Sprache der Beschriftung
    */
   public void preparePageFlip (String srcDir, ANitemList list, String destDir, String lang)
   {
      this.destDir = (destDir == null) ? "" : destDir;
      this.lang = lang;
      // Clearing first makes a repeated call rebuild the book instead of appending to the previous
      // pages.
      pages.clear();

      String pageText = LanguageBundle.getMsg(lang, sectionN, "page");
      if (list != null)
      {
         for (int i = 0; i < list.size(); i++)
         {
            ANitemObject obj = (ANitemObject) list.get(i);
            if (obj == null) continue;
            // The high-resolution overview image is preferred over the normal one; items with
            // neither are left out of the book entirely.
            String img = obj.getHiResOvwName();
            if (img == null || img.equals("")) img = obj.getOvwName();
            if (img == null || img.equals("")) continue; // kein Bild
            int num = obj.getPageNum();
            // Numbered pages are labelled with the localized page word plus the number, for
            // example 3 becomes "Seite 3"; unnumbered pages show their file name.
            pages.add(new Page(num, img, (num >= 0) ? pageText + " " + num : obj.getFilename()));
         }
      }
      Collections.sort(pages, PAGE_ORDER);
      debug ("preparePageFlip: " + pages.size() + " pages into " + this.destDir);

      // write only logs a failure, so the JSP is still attempted if the list cannot be written,
      // and the caller is not told of either failure.
      write (new File(this.destDir, PAGELIST), pageList());
      write (new File(this.destDir, JSPNAME), jspPage());
   }

   /** HTML, das das Blaetterbuch (pools/<pool>/pageflip.jsp) in eine Seite im Wurzelverzeichnis
    *  einbettet.
    *
    * @param filesDir <root>/files, daraus ergibt sich das Wurzelverzeichnis
    */
   public String getHtmlSnippet (String filesDir)
   {
      // Example: filesDir "/srv/app/files" gives root "/srv/app"; with destDir
      // "/srv/app/pools/abc", rel becomes "pools/abc" and the iframe loads
      // "pools/abc/pageflip.jsp".
      String root = new File(filesDir).getParent();
      String dest = destDir.replace('\\', '/');
      String rel;
      // Backslashes are turned into slashes on both sides so Windows paths compare. The trailing
      // "/" keeps a sibling such as "/srv/application" from matching root "/srv/app". The
      // substring may use root.length() because replacing one character with another does not
      // change the length.
      if (root != null && dest.startsWith(root.replace('\\', '/') + "/"))
         rel = dest.substring(root.length() + 1);
      else
         rel = "pools/" + new File(dest).getName();

      String title = LanguageBundle.getMsg(lang, sectionN, "title");
      // The height is fixed because an iframe does not size itself to its content; the title is
      // escaped because it goes into a double-quoted attribute.
      return "<iframe src=\"" + url(rel + "/" + JSPNAME) + "\" title=\"" + html(title) + "\"" +
             " style=\"width:100%; height:600px; border:0;\"></iframe>\n";
   }

   //-----------------------------------------------------------------------
   private String pageList()
   {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < pages.size(); i++)
      {
         Page p = (Page) pages.get(i);
         // One line per page in sorted order: number, image name and label, separated by tabs, for
         // example "3\tp3.jpg\tSeite 3".
         buf.append(p.num).append('\t').append(p.image).append('\t').append(p.label).append('\n');
      }
      return buf.toString();
   }

   private String jspPage()
   {
      String title = LanguageBundle.getMsg(lang, sectionN, "title");
      String close = LanguageBundle.getMsg(lang, sectionN, "close");

      StringBuffer buf = new StringBuffer();
      // The page directive declares UTF-8, matching the encoding that write uses for this file.
      buf.append("<%@ page contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\" %>\n");
      buf.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n");
      buf.append("<title>").append(html(title)).append("</title>\n");
      buf.append("<style type=\"text/css\">\n");
      buf.append("body { margin:0; background:#7f7f7f; text-align:center; font-family:sans-serif; }\n");
      buf.append("#pageflip-bar { padding:6px; }\n");
      buf.append("#pageflip-bar form { display:inline; }\n");
      buf.append("#pageflip-pages img { max-width:49%; max-height:calc(100vh - 60px); margin:0 1px; }\n");
      buf.append("</style>\n</head>\n<body>\n");

      buf.append("<div id=\"pageflip-bar\">\n");
      // Previous and next buttons are emitted only for a non-empty book, together with the script
      // below that drives them.
      if (pages.isEmpty() == false)
      {
         buf.append("<button type=\"button\" id=\"pageflip-prev\" onclick=\"flip(-1)\">&lt; ")
            .append(html(LanguageBundle.getMsg(lang, sectionN, "prev"))).append("</button>\n");
         buf.append("<span id=\"pageflip-label\"></span>\n");
         buf.append("<button type=\"button\" id=\"pageflip-next\" onclick=\"flip(1)\">")
            .append(html(LanguageBundle.getMsg(lang, sectionN, "next"))).append(" &gt;</button>\n");
      }
      // im eigenen Fenster geoeffnet: Fenster schliessen, sonst zurueck zur Seitenliste
      buf.append("<form method=\"post\" action=\"../../dradanix_home\">" +
                 "<input type=\"submit\" name=\"close-pageflip\" value=\"").append(html(close))
         .append("\" onclick=\"if (window.opener) { window.close(); return false; }\"></form>\n");
      buf.append("</div>\n");

      // With no pages the method stops here without image elements or script, so show() never runs
      // against buttons that were not written.
      if (pages.isEmpty())
      {
         buf.append("<p>").append(html(LanguageBundle.getMsg(lang, sectionN, "noPages"))).append("</p>\n");
         buf.append("</body>\n</html>\n");
         return buf.toString();
      }

      buf.append("<div id=\"pageflip-pages\">" +
                 "<img id=\"pageflip-left\" alt=\"\"><img id=\"pageflip-right\" alt=\"\"></div>\n");

      // Without JavaScript all pages are listed one below the other, since the spread view needs
      // the script.
      buf.append("<noscript>\n");
      for (int i = 0; i < pages.size(); i++)
      {
         Page p = (Page) pages.get(i);
         buf.append("<p><img src=\"").append(url(p.image)).append("\" alt=\"").append(html(p.label))
            .append("\" style=\"max-width:100%;\"><br>").append(html(p.label)).append("</p>\n");
      }
      buf.append("</noscript>\n");

      // Doppelseiten: 0 = erste Seite allein (rechts), k = Seiten 2k-1 und 2k
      buf.append("<script type=\"text/javascript\">\n");
      // Image paths are URL-encoded first and then escaped for the string literal, so a quote or
      // backslash in a name cannot break the array.
      buf.append("var pages = [\n");
      for (int i = 0; i < pages.size(); i++)
      {
         Page p = (Page) pages.get(i);
         buf.append("  {src: \"").append(js(url(p.image))).append("\", label: \"")
            .append(js(p.label)).append("\"}").append((i + 1 < pages.size()) ? ",\n" : "\n");
      }
      buf.append("];\n");
      buf.append("var spread = 0;\n");
      // With 5 pages the last spread is 2, showing indexes 3 and 4. With 4 pages it is also 2,
      // showing index 3 alone on the left.
      buf.append("function lastSpread() { return Math.floor(pages.length / 2); }\n");
      buf.append("function setImg(id, i) {\n");
      buf.append("  var img = document.getElementById(id);\n");
      buf.append("  if (i >= 0 && i < pages.length) {\n");
      buf.append("    img.src = pages[i].src; img.alt = pages[i].label; img.title = pages[i].label;\n");
      buf.append("    img.style.display = \"\";\n");
      buf.append("  } else {\n");
      // An index outside the list, such as -1 on the first spread or 4 with only 4 pages, hides
      // that side's image instead of leaving a stale picture.
      buf.append("    img.removeAttribute(\"src\"); img.style.display = \"none\";\n");
      buf.append("  }\n");
      buf.append("}\n");
      buf.append("function show() {\n");
      // Example: spread 1 shows indexes 1 and 2; spread 0 gives l = -1, which setImg hides.
      buf.append("  var l = 2 * spread - 1, r = 2 * spread, t = [];\n");
      buf.append("  setImg(\"pageflip-left\", l);\n");
      buf.append("  setImg(\"pageflip-right\", r);\n");
      buf.append("  if (l >= 0) t.push(pages[l].label);\n");
      buf.append("  if (r < pages.length) t.push(pages[r].label);\n");
      // The caption joins the visible labels with " / ", for example "Seite 2 / Seite 3", or just
      // one label on a single-page spread.
      buf.append("  document.getElementById(\"pageflip-label\").textContent = t.join(\" / \");\n");
      buf.append("  document.getElementById(\"pageflip-prev\").disabled = (spread <= 0);\n");
      buf.append("  document.getElementById(\"pageflip-next\").disabled = (spread >= lastSpread());\n");
      buf.append("}\n");
      buf.append("function flip(d) {\n");
      // Clamping keeps spread within 0 to lastSpread even if a disabled button's handler were
      // triggered.
      buf.append("  spread = Math.max(0, Math.min(lastSpread(), spread + d));\n");
      buf.append("  show();\n");
      buf.append("}\n");
      // Runs once at load so spread 0 is drawn and the buttons get their initial enabled state.
      buf.append("show();\n");
      buf.append("</script>\n");
      buf.append("</body>\n</html>\n");
      return buf.toString();
   }

   private static void write (File f, String content)
   {
      Writer w = null;
      try
      {
         // UTF-8 here matches the charset declared in the generated page directive.
         w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
         w.write(content);
      }
      catch (IOException e)
      {
         error ("cannot write " + f.getPath() + ": " + e.getMessage());
      }
      finally
      {
         // Closing also flushes the writer's buffered text into the file; a failure to close is
         // ignored.
         try { if (w != null) w.close(); } catch (IOException e) {}
      }
   }

   /** relativer Pfad als URL: jedes Segment kodiert */
   private static String url (String path)
   {
      // Splitting on "/" keeps the separators literal while each path segment is passed separately
      // to ANbase.encodeSpecCharsForHTML.
      String[] parts = path.split("/");
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < parts.length; i++)
      {
         if (i > 0) buf.append('/');
         buf.append(ANbase.encodeSpecCharsForHTML(parts[i]));
      }
      return buf.toString();
   }

   /**
    * Escapes text for element content and double-quoted attributes. Because the output is served
    * as a JSP, $ is also written as a character reference, so a label containing "${" is shown as
    * text rather than evaluated.
    */
   private static String html (String s)
   {
      if (s == null) return "";
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '&': sb.append("&amp;");  break;
            case '<': sb.append("&lt;");   break;
            case '>': sb.append("&gt;");   break;
            case '"': sb.append("&quot;"); break;
            case '$': sb.append("&#36;");  break; // kein JSP-EL "${"
            default:  sb.append(c);
         }
      }
      return sb.toString();
   }

   /** Text fuer ein JavaScript-String-Literal in einem script-Element */
   private static String js (String s)
   {
      if (s == null) return "";
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '\\': sb.append("\\\\");   break;
            case '"':  sb.append("\\\"");   break;
            case '<':  sb.append("\\u003c"); break;
            case '>':  sb.append("\\u003e"); break;
            case '$':  sb.append("\\u0024"); break;
            case '\n': sb.append("\\n");    break;
            case '\r': sb.append("\\r");    break;
            default:   sb.append(c);
         }
      }
      return sb.toString();
   }
}
