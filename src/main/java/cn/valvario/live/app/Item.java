/*
 * Holds one broadcast programme: an id, a title and a start and end time, all set once in the
 * constructor and only read afterwards.
 */
package cn.valvario.live.app;

import java.util.Date;

public class Item {

	private String mProgramId;
	private String mName;
	private Date mStartDate;
	private Date mEndDate;
	
	public Item(String programId, String name, Date start, Date end) {
		mProgramId = programId;
		mName = name;
		mStartDate = start;
		mEndDate = end;
	}
	
	public String getProgramId() {
		return mProgramId;
	}
	
	public String getName() {
		return mName;
	}
	
	public Date getStartDate() {
		return mStartDate;
	}
	
	public Date getEndDate() {
		return mEndDate;
	}

}
