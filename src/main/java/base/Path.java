/*
 * Holds a filesystem location split into a parent path and a last name, using the platform
 * separator to split and to join them again; addname moves the current full name into the path so
 * names can be chained.
 */
package base;

import java.io.File;

public class Path {
	private String path=null; 
	private String name=null;
	public Path(){
		path="";
		name="";
	}
	/**
	 * A trailing separator is dropped before splitting at the last separator, so "/a/b/" gives
	 * path "/a" and name "b"; input with no separator makes substring throw.
	 */
	public Path(String fullname){
		String fn="";
		if(fullname.charAt(fullname.length()-1)==File.separatorChar){
			fn=fullname.substring(0,fullname.length()-1);
		}else fn=fullname;
		
		path=fn.substring(0,fn.lastIndexOf(File.separator));
		name=fn.substring(fn.lastIndexOf(File.separator)+1, fn.length());
	}
	public String name(){
		return name;
	}
	public String path(){
		return path;
	}
	public String fullname(){
		if(name.equals("")) return path;
		return path + File.separator + name;
	}
	public void newname(String name){
		this.name=name;
	}
	public void newpath(String path){
		this.path=path;
	}
	public Path addname(String name){
		path=fullname();
		this.name=name;
		return this;
	}
}
