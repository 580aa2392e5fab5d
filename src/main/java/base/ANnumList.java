package base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * decode and encode/manage a list of nums that may - or maybe not - in "pagenums"-string. 
 * <p>
 * 
 * numbers are added as ArrayList entries, like
 *   10 11 12 13 14 15 ...
 * <p>
 * can be created from string, like:
 *    "10-14" or "2,6,10-14"
 * and can be displayed as any of the above strings.
 * <p>
 * The inner strings may created from that object in following forms: "10-14" or "2,6,10-14"
 */
public class ANnumList extends ArrayList {
    private final static String sectionN= "ANnumList";

	public ANnumList() { }
	
	public ANnumList(String nums) {
		if (nums!=null && !nums.equals("")) decodePageNums(nums);
	}
	
	/**
     * only debug forwarder to logger module.
     */
    private void debug(String str){ ANlogger.debug(sectionN + ": " + str); }

    
    /**
	 * comparator.
	 */
	static final Comparator cmpByNum= new Comparator() {
		public int compare(Object o1, Object o2) {
			Integer po1= (Integer)o1;
			Integer po2= (Integer)o2;
			
			int s1= po1;
			int s2= po2;
			// Subtraction can overflow for values far apart in sign, inverting the order.
			return (s1-s2);
		}
	};
	
	/**
	* sort.
	*/
	private void sort() {
		Comparator cmp= cmpByNum;
		
		if (cmp!=null) Collections.sort(this,cmp);
	}
		
	/**
	 * decodePageNums - numbers may of form 10-14 or 2,6,10-14.
	 */
	private void decodePageNums(String pagenums) {
		if (pagenums!=null && !pagenums.equals("")) {
			String[] splitted=  pagenums.split(",");
			String[] range= null;
			for (int i=0;i<splitted.length;i++) {
				// A leading minus is treated as a range, so negative numbers cannot be parsed; a
				// bad entry throws NumberFormatException.
				if (splitted[i].contains("-")) {
					range= splitted[i].split("-");
					int s= Integer.parseInt(range[0]);
					int e= Integer.parseInt(range[1]);
					int pg;
					// A range whose end is below its start adds nothing.
					for (pg=s;pg<=e;pg++) {
						// Duplicates are not removed on decoding, unlike addNum.
						this.add(new Integer(pg));
					}
				} else {					
					int pg= Integer.parseInt(splitted[i]);
					this.add(new Integer(pg));
				}
				// Sorting runs after every comma-separated part, so the list is sorted when
				// decoding finishes.
				sort(); //immer neu sortieren
			}
		}
	}

	/**
	 * encodePageNums/toString, adds compressed in the string.
	 */
	private String encodePageNums() {
		// build in this order:
		//   10,11,12,13,14,15 => 10-15
		//   2-4					2-4
		//	 2,7,8,9			   2,7-9
		
		String str= "";
		Integer i= null;
		int val= -1;
		int inx= 0;
		int s= -1; 
		int e= -1;
		
		if (this!=null && size()>0) {
	   		i= (Integer)this.get(0);
			val= i.intValue(); //first already will be found
			s=val;
			e=val;
			for (inx=1;inx<=size()-1;inx++) {
	  			i= (Integer)(this.get(inx));
				val= i.intValue();
				// Needs the list sorted; a gap of more than one closes the current range. Equal
				// neighbours extend it, e.g. 2,7,8,9 gives "2,7-9".
				if ( val>e+1 ) { 				
					if (!str.equals("")) str+= ","; 
					if (s==e) str+= s+""; 
					else 	  str+= s+"-"+e; 
					s=val; e=val; //start a new range
				} else
					e=val;
			}
					
			//built rest
			if (!str.equals("")) str+= ","; 
		    if (s==e) str+= s+""; 
			else 	  str+= s+"-"+e; 
		}
			
		return str; 
	}	

	/**
	 * search.
	 */
    private int search(int num) {
		Integer i= null;
		int inx= 0;
		for (inx=0;inx<=size()-1;inx++) {
  			i= (Integer)(this.get(inx));
			if (i.intValue() == num) 
				return inx;
		}
		return -1;
	}

	/**
	 * addNum - adds num if not yet in list.
	 */
    public void addNum(int num) {
		// Linear search keeps the list free of duplicates on this path.
		int inx=  search(num);
		if (inx==-1) {
			this.add(new Integer(num));
			sort(); //immer neu sortieren
		}
	}
	
	/**
	 * removeNum.
	 */
    public boolean removeNum(int num) {
		int inx=  search(num);
		// Always returns true, whether or not num was present.
		if (inx>-1) this.remove(inx);
		// nothing to do anyway
		return true;
	}

	/**
	 * removeAllNums.
	 */
    public boolean removeAllNums() {
		this.clear();
		return true;
	}
	
	/**
	 * containsNum - returns true if num already in list.
	 */
    public boolean containsNum(int num) {
		return (search(num)>-1);
	}
	/**
	 * toString - override, works with encodePageNums.
	 */
    @Override
    public String toString() {
		return encodePageNums();
	}
		
} //ANnumList
