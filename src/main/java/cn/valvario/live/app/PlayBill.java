/*
 * Builds one playlist per station in the fixed Radio table and fetches each station's schedule in
 * the background. getBills creates every PlayBill and calls updateFirst, which runs
 * DownloadTimerTask once on a new Timer thread; that task downloads and parses the JSON schedule
 * into mItemList through updateList, then posts MSG_BILL_UPDATED to the handler. updateSingle
 * repeats the download for one bill and posts MSG_BILL_SINGLE_UPDATED with the bill itself as the
 * message object. The list and the updated flag are shared between those timer threads and the
 * caller; updateList and the synchronized methods guard them with the object's monitor.
 */
package cn.valvario.live.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PlayBill {

	/**
	 * Lets the inner timer task pass the enclosing bill as the message object.
	 */
	private final PlayBill mSelf = this;
	
	private static final String Tag = "Play Bill";
	
	// 以下参数为外界传入参数
	private Handler mHandler;
	private String mName;
	private String mLabel;
	private String mIndex;
	
	// 以下参数为内部算出参数
	private String mPlayUrl;
	private String mBillUrl;
	/**
	 * Set true only after a full download and parse; updateList clears it first, so during a
	 * refresh isUpdated returns false and isOverdue returns true.
	 */
	private boolean mUpdated = false;
	private ArrayList<Item> mItemList = new ArrayList<Item>();
	/**
	 * Chosen by updateCurrentItem; null when the list is empty or before the first call.
	 */
	private Item mCurrentItem;
	
	// 异步更新线程
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	// 单独更新定时器
	private boolean mUpdatingSingle = false;
	private Timer mSingleTimer;
	private TimerTask mSingleTimerTask;
	
	/**
	 * Runs once: after posting the update it cancels its own task and timer and clears both
	 * fields, so the timer thread ends.
	 */
	class DownloadTimerTask extends TimerTask {
		@Override
		public void run() {
			updateList();							// 更新播放单
			mHandler.obtainMessage(MessageEnum.MSG_BILL_UPDATED).sendToTarget();
			// 回收结束定时器
			mTimerTask.cancel();
			mTimerTask = null;
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Releases its timer before downloading, and clears mUpdatingSingle only after the message is
	 * posted, so isUpdatingSingle stays true until the handler has the message queued.
	 */
	class SingleDownloadTimerTask extends TimerTask {
		@Override
		public void run() {
			// 回收单独更新定时器
			mSingleTimerTask.cancel();
			mSingleTimerTask = null;
			mSingleTimer.cancel();
			mSingleTimer = null;
			// 更新播放单
			updateList();
			mHandler.obtainMessage(MessageEnum.MSG_BILL_SINGLE_UPDATED, mSelf).sendToTarget();
			mUpdatingSingle = false;
		}
	}
	
	// 两个固定配置参数
	private static final String PlayUrl = "http://moblive.radio.example/%@.mp3";
	/**
	 * Each template holds a %@ placeholder that the constructor replaces with the station label
	 * for the stream and the numeric index for the schedule.
	 */
	private static final String BillUrl = "http://audio.radio.example/dayoccurs.form?radioId=%@";
	
	// 电台列表
	private static final String[][] Radio = new String[][] { { "北京新闻广播"		/* 广播名 */, "fm1006"	/* 广播标识 */, "1"	/* 标识符 */ },
															 { "北京城市管理广播"	, "fm1073"		, "2"	},
															 { "故事广播"	 		, "am603"		, "3"	},
															 { "北京体育广播"		, "fm1025"		, "4"	},
															 { "北京交通广播"		, "fm1039"		, "6"	},
															 { "北京文艺广播"		, "fm876"		, "7"	},
															 { "北京音乐广播"		, "fm974"		, "5"	},
															 { "北京外语广播"		, "am774"		, "8"	},
															 { "爱家广播"	 		, "am927"		, "21"	},
															 { "古典音乐广播"		, "cfm986"		, "12"	},
															 { "通俗音乐广播"		, "cfm970"		, "11"	},
															 { "怀旧金曲广播"		, "cfm1075"		, "19"	},
															 { "教学广播"	 		, "cfm994"		, "14"	},
															 { "长书广播"	 		, "cfm1043"		, "13"	},
															 { "戏曲曲艺广播"		, "cfm1051"		, "17"	},
															 { "欢乐时光广播"		, "cfm1065"		, "18"	} };
	
	// 根据外界传来的参数初始化播放单
	private PlayBill(String Name, String Label, String Index, Handler Handler) {
		// A null handler falls back to the logging-only EventHandler, so posting a message never
		// needs a null check.
		mHandler = Handler == null ? EventHandler : Handler;
		mName = Name;
		mLabel = Label;
		mIndex = Index;
		// Builds both URLs once; e.g. for the first table row the label fm1006 replaces %@ in the
		// stream template and the index "1" replaces it in the schedule template.
		mPlayUrl = PlayUrl.replace("%@", Label);
		mBillUrl = BillUrl.replace("%@", Index);
	}
	
	// 返回是否已经成功更新
	public synchronized boolean isUpdated() {
		return mUpdated;
	}
	
	// 外部标识单独更新定时器是否在运行
	public boolean isUpdatingSingle() {
		return mUpdatingSingle;
	}
	
	// 对象锁控制更新成功对象
	private synchronized void setUpdated(boolean Updated) {
		mUpdated = Updated;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getLabel() {
		return mLabel;
	}
	
	public String getIndex() {
		return mIndex;
	}
	
	public String getPlayUrl() {
		return mPlayUrl;
	}
	
	public Item getCurrentItem() {
		return mCurrentItem;
	}
	
	public int getCurrentIndex() {
		// indexOf compares with equals, which Item does not override, so this finds the exact
		// stored object; -1 when no item is current.
		return mCurrentItem == null ? -1 : mItemList.indexOf(mCurrentItem);
	}
	
	public ArrayList<Item> getItemList() {
		return mItemList;
	}
	
	// 是否播放单已经过期(超过当前播放单的时间限制)
	public synchronized boolean isOverdue() {
		// Only the first item's start and the last item's end are compared, inclusive at both
		// ends. Anything outside that span, or an empty list, counts as overdue.
		boolean result = true;
		
		if (isUpdated() && !mItemList.isEmpty()) {
			Item first = mItemList.get(0);
			Item last = mItemList.get(mItemList.size() - 1);
			// E.g. a list running from 06:00 to 23:59 today is not overdue at 12:00, but is at
			// 05:59 or the next morning.
			Date today = new Date();
			// 如果提前也认为超过期限
			if (!today.before(first.getStartDate()) && !today.after(last.getEndDate())) {
				result = false;
			}
		}
		
		return result;
	}
	
	// 异步更新播放单列表(单独更新)
	public synchronized void updateSingle() {
		// Sets the flag before scheduling, so the caller sees the refresh as running at once; the
		// task itself clears it.
		mUpdatingSingle = true;
		mSingleTimer = new Timer();
		mSingleTimerTask = new SingleDownloadTimerTask();
		mSingleTimer.schedule(mSingleTimerTask, 0);
	}
	
	// 实际更新播放单列表
	private void updateList() {
		// Clearing the flag first and then the list under the lock means readers see an empty,
		// not-updated bill while the request runs; on any failure the flag stays false and the
		// list keeps whatever items were added before it.
		setUpdated(false);
		synchronized (this) {
			// 清空播放单列表
			mItemList.clear();
		}
		// 建立连接获取数据
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(mBillUrl);
			HttpResponse response = client.execute(request);
			// A non-200 status, an empty body or a missing JSON key throws and ends in the catch
			// below.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("Http response status is not okey.");
			}
			// 从请求连接获得内容（JSON格式）
			String strJSON = EntityUtils.toString(response.getEntity(), "UTF-8");
			
			// JSON 解析
			if (strJSON == null || strJSON.trim().length() == 0) {
				throw new Exception("JSON String is empty.");
			}
			JSONObject occList = (JSONObject) new JSONTokener(strJSON).nextValue();
			JSONArray occListArray = occList.getJSONArray("occList");
			for (int i = 0; i < occListArray.length(); i++) {
				JSONObject item = occListArray.getJSONObject(i);
				JSONObject cast = item.getJSONObject("cast");
				JSONArray occurs = item.getJSONArray("occurs");
				// Only the first entry of each occurs array supplies the times.
				JSONObject endDate = occurs.getJSONObject(0).getJSONObject("endDate");
				JSONObject startDate = occurs.getJSONObject(0).getJSONObject("startDate");
				
				String programId = cast.getString("programId");
				String name = cast.getString("title");
				// java.util.Date's deprecated constructor treats the year as an offset from 1900
				// and the month as 0-based, and the JSON fields are passed to it unchanged.
				Date sDate = new Date(startDate.getInt("year"), startDate.getInt("month"), startDate.getInt("date"), startDate.getInt("hours"), startDate.getInt("minutes"), startDate.getInt("seconds"));
				Date eDate = new Date(endDate.getInt("year"), endDate.getInt("month"), endDate.getInt("date"), endDate.getInt("hours"), endDate.getInt("minutes"), endDate.getInt("seconds"));
				
				synchronized (this) {
					mItemList.add(new Item(programId, name, sDate, eDate));
				}
			}
			setUpdated(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts the client's connections down whether or not the download and parse succeeded.
			client.getConnectionManager().shutdown();
			System.gc();
		}
	}
	
	// 启动异步取得数据线程
	private PlayBill updateFirst() {
		// Returns this so getBills can construct a bill and start its download in one expression.
		mTimer = new Timer();
		mTimerTask = new DownloadTimerTask();
		mTimer.schedule(mTimerTask, 0);
		return this;
	}
	
	// 更新现在播放的对象(列表非空但无匹配时保持原值)
	public synchronized void updateCurrentItem() {
		// Picks the first item in list order whose end is still in the future; e.g. at 10:30 with
		// items ending at 10:00 and 11:00, the second is chosen.
		if (mItemList.size() != 0) {
			Date today = new Date();
			for (int i = 0; i < mItemList.size(); i++) {
				if (today.before(mItemList.get(i).getEndDate())) {
					mCurrentItem = mItemList.get(i);
					return;
				}
			}
			return;
		}
		mCurrentItem = null;
	}
	
	// 响应程序的事件句柄
	private static final Handler EventHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(Tag, "Message: MSG_BILL_UPDATED is handled.");
			return true;
		}
	});
	
	// 根据事件句柄获取 PlayBill 数组
	public static final ArrayList<PlayBill> getBills(Handler aHandler) {
		ArrayList<PlayBill> list = new ArrayList<PlayBill>();
		// One bill per table row, in table order; each starts its own timer thread at once, so all
		// sixteen downloads run concurrently.
		for (int i = 0; i < Radio.length; i++) {
			list.add(new PlayBill(Radio[i][0], Radio[i][1], Radio[i][2], aHandler).updateFirst());
		}
		return list;
	}

}
