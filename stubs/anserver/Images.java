/*
 * Stand-in for the back-end (proofing/rendering) server, written for local runs and tests.
 * Image work on the page images of the data folder: scaling, the separation mask, the difference of
 * two versions, 2-up spreads, pixel probes, and a minimal PDF writer/reader for image-only PDFs
 * (one JPEG per page). There is no colour management: the page images are RGB, their CMYK channels
 * are the naive conversion.
 */
package anserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

class Images {
	static final String[] CHANNEL_NAMES={"Cyan","Magenta","Yellow","Black"};

	/** Reads an image file as RGB; null if it is no image ImageIO knows. */
	static BufferedImage read(File f) throws IOException {
		BufferedImage img=ImageIO.read(f);
		return img==null ? null : rgb(img);
	}

	static BufferedImage rgb(BufferedImage img) {
		if (img.getType()==BufferedImage.TYPE_INT_RGB) return img;
		BufferedImage out=new BufferedImage(img.getWidth(),img.getHeight(),BufferedImage.TYPE_INT_RGB);
		Graphics2D g=out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0,0,img.getWidth(),img.getHeight());
		g.drawImage(img,0,0,null);
		g.dispose();
		return out;
	}

	/** Scales down (never up) to fit into maxW x maxH. */
	static BufferedImage scale(BufferedImage img, int maxW, int maxH) {
		double f=Math.min(1.0,Math.min((double) maxW/img.getWidth(),(double) maxH/img.getHeight()));
		if (f>=1.0) return img;
		int w=Math.max(1,(int) Math.round(img.getWidth()*f));
		int h=Math.max(1,(int) Math.round(img.getHeight()*f));
		BufferedImage out=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img,0,0,w,h,null);
		g.dispose();
		return out;
	}

	static void writeJpeg(BufferedImage img, File f) throws IOException {
		if (!ImageIO.write(rgb(img),"jpg",f)) throw new IOException("no JPEG writer");
	}

	static void writePng(BufferedImage img, File f) throws IOException {
		if (!ImageIO.write(img,"png",f)) throw new IOException("no PNG writer");
	}

	/** Naive CMYK of an RGB pixel, each 0..1. */
	static double[] cmyk(int r, int g, int b) {
		double k=1.0-Math.max(r,Math.max(g,b))/255.0;
		if (k>=1.0) return new double[] {0,0,0,1};
		return new double[] {(1-r/255.0-k)/(1-k),(1-g/255.0-k)/(1-k),(1-b/255.0-k)/(1-k),k};
	}

	/** Shows only the channels whose bit is set in mask (bit 0 cyan ... bit 3 black). */
	static BufferedImage mask(BufferedImage img, int mask) {
		if ((mask & 15)==15) return img;
		BufferedImage out=new BufferedImage(img.getWidth(),img.getHeight(),BufferedImage.TYPE_INT_RGB);
		for (int y=0; y<img.getHeight(); y++) {
			for (int x=0; x<img.getWidth(); x++) {
				int p=img.getRGB(x,y);
				double[] c=cmyk((p>>16)&255,(p>>8)&255,p&255);
				for (int i=0; i<4; i++) if ((mask & (1<<i))==0) c[i]=0;
				int r=(int) Math.round(255*(1-c[0])*(1-c[3]));
				int g=(int) Math.round(255*(1-c[1])*(1-c[3]));
				int b=(int) Math.round(255*(1-c[2])*(1-c[3]));
				out.setRGB(x,y,(r<<16)|(g<<8)|b);
			}
		}
		return out;
	}

	/** White where both versions agree, the inverted difference where they do not. */
	static BufferedImage diff(BufferedImage a, BufferedImage b) {
		if (b.getWidth()!=a.getWidth() || b.getHeight()!=a.getHeight()) {
			BufferedImage s=new BufferedImage(a.getWidth(),a.getHeight(),BufferedImage.TYPE_INT_RGB);
			Graphics2D g=s.createGraphics();
			g.drawImage(b,0,0,a.getWidth(),a.getHeight(),null);
			g.dispose();
			b=s;
		}
		BufferedImage out=new BufferedImage(a.getWidth(),a.getHeight(),BufferedImage.TYPE_INT_RGB);
		for (int y=0; y<a.getHeight(); y++) {
			for (int x=0; x<a.getWidth(); x++) {
				int p=a.getRGB(x,y), q=b.getRGB(x,y), v=0;
				for (int sh=0; sh<=16; sh+=8) v|=(255-Math.abs(((p>>sh)&255)-((q>>sh)&255)))<<sh;
				out.setRGB(x,y,v);
			}
		}
		return out;
	}

	/** Left and right page side by side; a missing side is a white page of the other's size. */
	static BufferedImage twoUp(BufferedImage l, BufferedImage r) {
		if (l==null) l=blank(r);
		if (r==null) r=blank(l);
		BufferedImage out=new BufferedImage(l.getWidth()+r.getWidth(),Math.max(l.getHeight(),r.getHeight()),BufferedImage.TYPE_INT_RGB);
		Graphics2D g=out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0,0,out.getWidth(),out.getHeight());
		g.drawImage(l,0,0,null);
		g.drawImage(r,l.getWidth(),0,null);
		g.dispose();
		return out;
	}

	private static BufferedImage blank(BufferedImage like) {
		BufferedImage out=new BufferedImage(like.getWidth(),like.getHeight(),BufferedImage.TYPE_INT_RGB);
		Graphics2D g=out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0,0,out.getWidth(),out.getHeight());
		g.dispose();
		return out;
	}

	/** Mean R, G, B over the square of the given radius around x, y (clipped to the image). */
	static int[] probe(BufferedImage img, int x, int y, int radius) {
		if (radius<0) radius=0;
		x=Math.max(0,Math.min(img.getWidth()-1,x));
		y=Math.max(0,Math.min(img.getHeight()-1,y));
		long[] sum=new long[3];
		int n=0;
		for (int j=Math.max(0,y-radius); j<=Math.min(img.getHeight()-1,y+radius); j++) {
			for (int i=Math.max(0,x-radius); i<=Math.min(img.getWidth()-1,x+radius); i++) {
				int p=img.getRGB(i,j);
				sum[0]+=(p>>16)&255; sum[1]+=(p>>8)&255; sum[2]+=p&255;
				n++;
			}
		}
		return new int[] {(int) (sum[0]/n),(int) (sum[1]/n),(int) (sum[2]/n)};
	}

	/** Page image for a document that holds no image: a white page with its name. */
	static BufferedImage placeholder(String name, int w, int h) {
		BufferedImage img=blank(new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB));
		Graphics2D g=img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 255)/255f,0.5f,0.9f)));
		g.fillRect(0,0,w,h/8);
		g.setColor(Color.GRAY);
		g.drawRect(0,0,w-1,h-1);
		try {
			g.setColor(Color.BLACK);
			g.drawString(name,5,h/8+15);
		} catch (Throwable t) {
			// no fonts in this JVM: the page stays without text
		}
		g.dispose();
		return img;
	}

	/** Writes a PDF with one page per image, each page sized by pxPerCm and filled by the image as JPEG. */
	static void writePdf(List images, double pxPerCm, File f) throws IOException {
		ByteArrayOutputStream pdf=new ByteArrayOutputStream();
		List offsets=new ArrayList();
		int n=images.size();
		ascii(pdf,"%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		StringBuilder kids=new StringBuilder();
		for (int i=0; i<n; i++) kids.append(3+3*i).append(" 0 R ");
		obj(pdf,offsets,"<< /Type /Catalog /Pages 2 0 R >>",null);
		obj(pdf,offsets,"<< /Type /Pages /Kids ["+kids+"] /Count "+n+" >>",null);
		for (int i=0; i<n; i++) {
			BufferedImage img=rgb((BufferedImage) images.get(i));
			ByteArrayOutputStream jpg=new ByteArrayOutputStream();
			ImageIO.write(img,"jpg",jpg);
			double w=img.getWidth()/pxPerCm*72/2.54, h=img.getHeight()/pxPerCm*72/2.54;
			String ws=String.format(Locale.US,"%.2f",w), hs=String.format(Locale.US,"%.2f",h);
			obj(pdf,offsets,"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 "+ws+" "+hs+"] /Resources << /XObject << /Im0 "
				+(4+3*i)+" 0 R >> >> /Contents "+(5+3*i)+" 0 R >>",null);
			obj(pdf,offsets,"<< /Type /XObject /Subtype /Image /Width "+img.getWidth()+" /Height "+img.getHeight()
				+" /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "+jpg.size()+" >>",jpg.toByteArray());
			byte[] content=("q "+ws+" 0 0 "+hs+" 0 0 cm /Im0 Do Q").getBytes(Wire.ENC);
			obj(pdf,offsets,"<< /Length "+content.length+" >>",content);
		}
		int xref=pdf.size();
		StringBuilder sb=new StringBuilder("xref\n0 "+(offsets.size()+1)+"\n0000000000 65535 f \n");
		for (int i=0; i<offsets.size(); i++) sb.append(String.format("%010d 00000 n \n",offsets.get(i)));
		sb.append("trailer\n<< /Size "+(offsets.size()+1)+" /Root 1 0 R >>\nstartxref\n"+xref+"\n%%EOF\n");
		ascii(pdf,sb.toString());
		OutputStream out=new FileOutputStream(f);
		try {
			pdf.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static void obj(ByteArrayOutputStream pdf, List offsets, String dict, byte[] stream) throws IOException {
		offsets.add(new Integer(pdf.size()));
		ascii(pdf,(offsets.size())+" 0 obj\n"+dict+"\n");
		if (stream!=null) {
			ascii(pdf,"stream\n");
			pdf.write(stream);
			ascii(pdf,"\nendstream\n");
		}
		ascii(pdf,"endobj\n");
	}

	private static void ascii(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes(Wire.ENC));
	}

	/** The first JPEG image of a PDF (as written above, or any PDF with a DCTDecode image); null if none. */
	static BufferedImage imageFromPdf(File f) throws IOException {
		byte[] b=Files.readAllBytes(f.toPath());
		String s=new String(b,Wire.ENC);
		int i=s.indexOf("/DCTDecode");
		if (i<0) return null;
		int st=s.indexOf("stream",i);
		if (st<0) return null;
		st+=6;
		if (st<b.length && b[st]=='\r') st++;
		if (st<b.length && b[st]=='\n') st++;
		int end=s.indexOf("endstream",st);
		if (end<0) return null;
		BufferedImage img=ImageIO.read(new ByteArrayInputStream(b,st,end-st));
		return img==null ? null : rgb(img);
	}
}
