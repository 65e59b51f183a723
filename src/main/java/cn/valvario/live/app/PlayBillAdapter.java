/*
 * Feeds the station playlists to a circular gallery: getCount reports Integer.MAX_VALUE and
 * getView maps each position back into the list with a modulo, so scrolling wraps around. The
 * selected position gets its own layout; every other cell shows the station name, the current
 * programme title and a select button that calls back into the hosting LiveBroadcast activity.
 */
package cn.valvario.live.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.valvario.live.LiveBroadcast;
import cn.valvario.live.R;

import java.util.ArrayList;

public class PlayBillAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<PlayBill> mArrayListPlayBill;
	private int mSelected = 0;
	
	public PlayBillAdapter(LayoutInflater inflater, ArrayList<PlayBill> list) {
		super();
		mLayoutInflater = inflater;
		mArrayListPlayBill = list;
	}

	@Override
	public int getCount() {
		// 返回一个最大的整数，实现一个循环的 Gallery
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mArrayListPlayBill.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void notifyDataSetChanged(int id) {
		mSelected = id;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// E.g. with 16 bills, position 17 shows bill 1.
		PlayBill CurrentPlayBill = mArrayListPlayBill.get(position % mArrayListPlayBill.size());
		View view = null;
		
		// mSelected holds a raw gallery position, not a list index, so only that exact position is
		// drawn as selected.
		if (position == mSelected) {
			view = mLayoutInflater.inflate(R.layout.layout_gallery_item_selected, parent, false);
		} else {
			view = mLayoutInflater.inflate(R.layout.layout_gallery_item_normal, parent, false);
		}
		
		TextView name = (TextView) view.findViewById(R.id.text_gallery_bill_name);
		name.setText(CurrentPlayBill.getName());
		
		TextView name_item = (TextView) view.findViewById(R.id.text_gallery_bill_item_name);
		Item item = CurrentPlayBill.getCurrentItem();
		// If the schedule has not loaded yet, the programme text keeps the layout's default.
		if (item != null) {
			name_item.setText(item.getName());
		}
		
		if (position != mSelected) {
			Button buttonSelect = (Button) view.findViewById(R.id.button_gallery_bill_item_select);
			buttonSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LiveBroadcast) mLayoutInflater.getContext()).selectPlayBill(position);
				}
			});
		}

		return view;
	}

}
