package base;

import dradanix.ANpagePool;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;

/**
 * pool functions for buffered access to files.
 * <p>
 * 
 * Keeps a registry of page pools and cleans up old entries in the pools directory.
 * <p>
 *
 */
public class ANpools {
	private final static String sectionN= "ANpools";

	private static boolean _init= false;
	private static ANpools instance= new ANpools();
	
	private static String poolsdir= null;
	
	/**
	* list of registered pagePools.
	*/
	private static ArrayList list= new ArrayList();

	private ANpools() {
	}
	
	/**
     * only debug forwarder to logger module.
     */
    private static void  debug(String str){ ANlogger.debug(sectionN + ": " + str); }
	
    /**
	 * init.
	 */
    public static void init(String applicationRootPath) {
			if (_init) return;
		    if (instance == null) instance= new ANpools();	

 			// make sure pools directory exists
			poolsdir= DirAcces.includePath(applicationRootPath,"pools");
			File basedir = new File(poolsdir);			
			if (!basedir.exists()) {
				// Created group-writable so other processes of the group can use the pools.
				basedir.mkdirs();
				DirAcces.chMod(basedir.getAbsolutePath(), "775");
			}
			_init= true;
	}
	
    /**
	 * getName.
	 */
	public static String getName() {
			return poolsdir; 
	}
	
    /**
	 * gets instance of this, singleton pattern.
	 */
    public static ANpools getInstance() {
        if (instance == null) { instance= new ANpools(); }	
        return instance;
    }

	/**
	* registers a pool in the list.
	*/
	public static void register(ANpagePool pool) {
		if (instance == null) { instance= new ANpools(); }
	
		// Pools are unique by ID; a second registration with the same ID is ignored, keeping the
		// first object.
		if (list.size()>0) {
			if (search(pool.getPagePoolID())!=null) {
				debug("register: "+pool.getPagePoolID()+" already in list!");
				return;
			}
		}
		debug("register: "+pool.getPagePoolID()+" added to list!");
		list.add(pool);
	}

	/**
	* search.
	 * returns pool if found, else null.
	*/
	public static ANpagePool search(String pagePoolID) {
		if (instance == null || list==null) { return null; }	
	
		ANpagePool pool;
		for (int i=0;i<list.size();i++) {
			pool= (ANpagePool)list.get(i);
			if (pool!=null && pool.getPagePoolID().equals(pagePoolID)) {
				return pool;
			}
		}
		return null; //not found!
	}
		
	/**
	* dumpPoolList.
	*/
	public static void dumpPoolList() {
		if (instance == null || list==null) { return; }	
		
		ANpagePool pool;
		debug("dumpPoolList:");
		for (int i=0;i<list.size();i++) {
			pool= (ANpagePool)list.get(i);
			if (pool!=null)
				debug("    pool["+i+"] ID="+pool.getPagePoolID());
			else
				debug("    pool["+i+"] == null!");
		}
		debug("...done [dumpPoolList]");
	}		
	
	/**
	* deleteAll.
	* rm all pools of this session or all if sessionID is null.
	*/
	public static void deleteAll(String sessionID) {
		if (instance == null) { return; }	
		
		boolean ok= true;
		ANpagePool pool;
		debug("deleteAll starting deletion for session ["+sessionID+"]...");
		for (int i=0;i<list.size();i++) {
			pool= (ANpagePool)list.get(i);			
			if (pool!=null && 
				(sessionID==null || 
						(pool.getSessionID()!=null && pool.getSessionID().equals(sessionID)))) {
					debug("    deleting "+pool.getPagePoolID()+"...");
					// The pool is removed from the list even if rm fails.
					ok= pool.rm();
					if (ok) debug("    ...done.");
					else    debug("    ...failed (non fatal)!");
					list.remove(pool);
					// Removing shifts later entries down one index, so the index is revisited.
					i--; //next entry moved to this index
			}
		}
		debug("...done [deleteAll].");
	}	
	
	/**
	* cleanup.
	* delete all "old" files or dirs in poolsdir, older than one day; runs at most once a day.
	*/
	public static void cleanup() {
		if (instance == null) { return; }	
		
		debug("cleanup: started...");
		boolean ok= true;
		long oneday= (1000*60*60*24); //in msec
		File timestamp= new File(DirAcces.includePath(poolsdir,".lastcleanup"));
		if (!timestamp.exists()) {
			try {
				 timestamp.createNewFile();
	  		} catch (Exception e) { /*console fails or anything else*/ }
		}
		Date stampDate= new Date(timestamp.lastModified());
		Date yetBeforeOneday= new Date(new Date().getTime() - oneday);
		// Runs at most once per day: a stamp touched within the last 24 hours skips the scan.
		if (stampDate.after(yetBeforeOneday)) {
			//timestamps are fresh
			debug("...done [cleanup], no check needed yet");
			return;
		}
		// else we have to clean loop
		
		timestamp.setLastModified(new Date().getTime());
		
		File file= null;
		// listFiles returns null if poolsdir is unset or not a directory, which would throw in the
		// loop.
		File[] files= new File(poolsdir).listFiles((FileFilter)null);
		for (int i=0;i<files.length;i++) {
			file= files[i];
			if (file.exists()) {
				// The ".lastcleanup" file was just touched, so it is never old enough to be
				// deleted.
				if (new Date(file.lastModified()).before(yetBeforeOneday)) {
					// got an old dir or file, delete
					debug("    deleting old pool "+file.getAbsolutePath());
					if (file.isDirectory()) 
							ok= DirAcces.rmDir(file.getAbsolutePath());
					else ok= file.delete();
				}
	  		}
		}
		timestamp.setLastModified(new Date().getTime()); //remember cleaning exactly now
		debug("...done [cleanup]");
	}
		
} //ANpools
