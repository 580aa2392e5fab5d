package base;

import java.io.IOException;
import java.util.Stack;

import javax.servlet.http.HttpServletResponse;

/**
 * UrlStack for Backward.
 * <p>
 * pushes a URL on a stack and pops one up in order.
 * Inits with the first as baseURL, then enter() pushes the relativ afterwards.
 */
 
public class ANurl {
	private final static String sectionN= "ANurl";
	
	/**
	* our stack that collects pushed URLs.
	*/
	private Stack stack= new Stack();
	private String first= "";
	
	public ANurl () {
	}
	
	public ANurl (String baseUrl) {
		first= baseUrl;
		stack.push(baseUrl); //fill in begin
	}
	
	/**
     * only debug forwarder to logger module.
     */
    private static void  debug(String str){ ANlogger.debug(sectionN + ": " + str); }
    
    /**
    * enter().
    *  enter points to new page to push it on stack for backward-navigating.
	*  stack is empty or peek is not "url" => push
    */    
	private void enter(String url) {
		if (stack.empty()) {
		   stack.push(url); //initial empty stack -- nobody do a init-push
		} else {
			String peek= (String)stack.peek();
			// Consecutive identical URLs are pushed only once.
			if (peek!=null && !peek.equals(url)) {
				stack.push(url); //0-element is first
			}
		}
		// The first URL entered becomes the fallback for backward navigation when no base URL was
		// given.
		if (first.equals("")) first= url;
		debug("enter: "+url);
    }
    
    /**
    * get().
    *  get the relative URL for the upper URL - and push off it.
	*  stack.size()>1 => take the relative URL under us && we are not the OuterFrame yet, we have to look higher
	*  otherwise       => take "first"
    */ 
	private String get() {
		String url= "";
		if (!stack.empty() && stack.size() > 1) {
			// The top is the current page and is dropped; the entry below it is the target.
			url= (String)stack.pop(); //stack-access gives url=url-that-we-are-actual-on
			if (!stack.empty() && stack.size() > 1) {
				url= (String)stack.peek();  //stack-access gives url=url-that-we-must-go-backward
			} else {
				// With one entry left, "first" is used and that entry stays on the stack.
				url= first; //only one entry left, return first
			}		
		} else {
			url= first; //stack empty, return first
		} 
		debug("get: "+url);
		return url;
	}	

	/**
	* redirectStacked().
	*  redirect, the wrapper that pushes the url afterwards to stack if wanted.
	*/ 
	private void redirectStacked(String baseURL, String dest, HttpServletResponse response, boolean stackIt) 
				throws IOException {
		String url= "";
		if (baseURL.equals("")) url= dest;
		else                    url= baseURL +"/"+ dest;
 		// The encoded result is discarded; the raw url is what gets sent.
 		response.encodeRedirectURL(url);
		response.sendRedirect(url);
		// The relative dest is stacked, not the joined url, so backward can re-prefix it.
		if (stackIt) enter(dest); //push on stack 
	}
		
	/**
	* redirect().
	*  redirect, the wrapper that pushes the url to stack ala enter()
	*/ 
	public void redirect(String baseURL, String dest, HttpServletResponse response) 
				throws IOException {
		redirectStacked(baseURL,dest,response,true);
	}		

	/**
	* backward().
	*  redirect, the wrapper that pops the url before backward-acting.
	*/ 
	public boolean backward(String baseURL, HttpServletResponse response) {
		String url= get();
		try {
			// Backward redirects are not pushed, so the stack only shrinks here.
			redirectStacked(baseURL,url,response,false);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
		
	/**
	* getBackwardURL().
	*  get the URL that must be used for backward.
	*/ 
	public String getBackwardURL() {
		// Throws EmptyStackException on an empty stack; unlike get, it gives the current top, not
		// the previous page.
		return (String)stack.peek();		
	}
		
	/**
	* clear().
	*  clears/empties our stack.
	*/ 
	public void clear() {
		stack.clear();
		debug("clear: Stack cleared!");
		first= "";
	}
	
}
