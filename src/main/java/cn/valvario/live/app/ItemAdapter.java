/*
 * Feeds a list of programme Items to a list view, drawing the row at the selected position with a
 * highlighted layout and background and every other row with the normal ones. The caller moves the
 * highlight through notifyDataSetChanged(int), which stores the new position before asking the
 * view to redraw, so getView sees it on the next pass.
 */
package cn.valvario.live.app;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valvario.live.R;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<Item> mArrayListItem;
	
	private int mSelected = 0;
	
	public ItemAdapter(LayoutInflater inflater, ArrayList<Item> list) {
		super();
		mLayoutInflater = inflater;
		mArrayListItem = list;
	}
	
	@Override
	public int getCount() {
		return mArrayListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayListItem.get(position);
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
		Item item = mArrayListItem.get(position);
		// convertView is never reused, because selected and normal rows come from two different
		// layouts; each call inflates a fresh view.
		View view = null;
		
		if (position == mSelected) {
			view = mLayoutInflater.inflate(R.layout.layout_listview_item_selected, parent, false);
			view.setBackgroundResource(R.drawable.listview_program_item_selected_bg);
		} else {
			view = mLayoutInflater.inflate(R.layout.layout_listview_item_normal, parent, false);
			view.setBackgroundResource(R.drawable.listview_program_item_normal_bg);
		}
		
		TextView time = (TextView) view.findViewById(R.id.text_listview_program_time);
		time.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Shows only the start time, as zero-padded hours and minutes; e.g. a start of 9:05 is
		// shown as "09:05".
		time.setText(String.format("%02d:%02d", item.getStartDate().getHours(), item.getStartDate().getMinutes()));
		TextView name = (TextView) view.findViewById(R.id.text_listview_program_name);
		name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		name.setText(item.getName());
		
		return view;
	}
}
