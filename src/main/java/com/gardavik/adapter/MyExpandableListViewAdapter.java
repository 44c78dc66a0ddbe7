/*
 * Binds a two-level list in which each group map is a recipe (number, name with price per portion,
 * portion count and picture) and its children are the ingredient rows stored under
 * "makeDishesList". Each group row has a check box whose state is kept in the private "jardiniere"
 * preferences under the group's "orderVegetableId", along with the year, month, day and hour
 * captured at bind time. On every group bind, the saved date is compared with the current time
 * through TimeFormateUtils.compareTime. When that returns true, FileUtils.deleteSp deletes the
 * whole preference file and the box is cleared; otherwise the box shows its stored state.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavik.R;
import com.gardavik.utils.BitmapUtils;
import com.gardavik.utils.FileUtils;
import com.gardavik.utils.TimeFormateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyExpandableListViewAdapter  extends BaseExpandableListAdapter {
	/**
	 * Reassigned on each getChildView call to the current group's ingredient list, so it carries
	 * nothing between calls.
	 */
	private List<Map<String, String>> listItem;
	private Context context;
	/**
	 * Screen size from the constructor, used only to size the group picture.
	 */
	private int width,higth;
	private SharedPreferences sp;
	private List<Map<String, Object>> list;

	/**
	 * Takes screen height before width, the reverse of the field order; the group list is stored
	 * by reference.
	 */
	public MyExpandableListViewAdapter(Context context,List<Map<String, Object>> list,int screenHeight,int screenWidth){
		this.list = list;
		this.context = context;
		this.width = screenWidth;
		this.higth = screenHeight;
		// Opened once and shared by every group row's listener, so all check states and the single
		// date stamp live in one file.
		sp = context.getSharedPreferences("jardiniere", Context.MODE_PRIVATE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group map must hold a List under "makeDishesList"; a missing key gives null and
		// this call throws.
		return ((List) list.get(groupPosition).get("makeDishesList")).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and are reported as stable below.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) list.get(groupPosition).get("makeDishesList")).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Ingredient rows cannot be selected.
		return false;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		Log.d("我要约", "getChildView++    ");
		ItemHolder itemHolder;
		// A recycled row already carries its holder as tag, so only new rows inflate and look up
		// their views.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.expandable_child_item, null);
			itemHolder = new ItemHolder();
			itemHolder.jardiniere_name = (TextView) view
					.findViewById(R.id.jardiniere_name);
			itemHolder.jardiniere_quantity = (TextView) view
					.findViewById(R.id.jardiniere_quantity);
			view.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) view.getTag();
		}
		listItem = (List<Map<String, String>>) list.get(groupPosition).get("makeDishesList");
		// Quantity and unit are joined with no space, e.g. "200" and "g" show as "200g".
		itemHolder.jardiniere_name.setText(listItem.get(childPosition).get(
				"material"));
		itemHolder.jardiniere_quantity.setText(listItem.get(childPosition).get(
				"quantity")
				+ listItem.get(childPosition).get("unitName"));
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		Log.d("我要约", "getGroupView++");
		// Year, month (zero-based, so March is 2), day and hour are captured once per bind; the
		// listener below saves these captured values, not the time of the click.
		final Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		GroupHolder groupHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.expandable_parent_item, null);
			groupHolder = new GroupHolder();
			groupHolder.jardiniere_number = (TextView) view
					.findViewById(R.id.jardiniere_number);
			groupHolder.jardiniere_name = (TextView) view
					.findViewById(R.id.jardiniere_name);
			groupHolder.jardiniere_quantity = (TextView) view
					.findViewById(R.id.jardiniere_quantity);
			groupHolder.img_child = (ImageView) view.findViewById(R.id.child_img);
			// Picture height is height × 100 / 320 in integer math, e.g. a 1280 px screen gives
			// 400 px, at full screen width; it is set only when the row is first inflated.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (higth * 100) / 320);
			groupHolder.img_child.setLayoutParams(params);
			view.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) view.getTag();
		}
		// The check box is looked up on every bind rather than kept in the holder.
		final CheckBox jardiniere_check = (CheckBox) view
				.findViewById(R.id.jardiniere_checked);

		// Numbering starts at 1, so group 0 shows "1.".
		groupHolder.jardiniere_number.setText((groupPosition + 1) + ".");
		groupHolder.jardiniere_name.setText((String) list.get(groupPosition)
				.get("recipeName") + " "
				+ (String) list.get(groupPosition).get("price") +"/份");
		groupHolder.jardiniere_quantity.setText((String) list.get(groupPosition)
				.get("prodNum")+"份");
		BitmapUtils.LoadPic((String) list.get(groupPosition).get("imgPath"),
				groupHolder.img_child);

		// The recycled row's old listener is replaced by one bound to this group position before
		// setChecked runs below, so any state change made there is written under this group's id.
		jardiniere_check.setOnCheckedChangeListener(null);
		jardiniere_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.d("rr",
								groupPosition + "............................");
						// commit writes synchronously before the read-back in the log line below.
						sp.edit()
								.putBoolean(
										(String) list.get(groupPosition).get(
												"orderVegetableId"), isChecked)
								.commit();
						Log.d("rr",
								groupPosition
										+ "保存之后............................"
										+ sp.getBoolean(
												(String) list.get(groupPosition)
														.get("orderVegetableId"),
												false));
						
						// Each field is committed separately, using the values captured at bind
						// time.
						sp.edit().putString("year", year + "").commit();
						sp.edit().putString("month", month + "").commit();
						sp.edit().putString("day", day + "").commit();
						sp.edit().putString("hour", hour+ "").commit();
					}
				});
		
		
		Date date = new Date(year , month , day,hour,0,0);
		String jarstr = year+""+month+""+day+""+hour+""+0+""+0;
		String monString ="";
		// Both branches put "0" before the saved month, e.g. a saved "2" gives "02", matching the
		// current side's padding of months below 10.
		if(sp.getString("month", "").length() == 1){
			monString = 0+sp.getString("month", "");
		}else{
			monString =0+ sp.getString("month", "");
		}
		
		// Once the saved day has passed, the stored check states are cleared
		Boolean boo = TimeFormateUtils.compareTime(sp.getString("year", "") + "-" +monString + "-"+ sp.getString("day", "")+" "+23+":00"+":00" , year + "-" +(month<10?"0"+month:month) + "-"+ day+" "+hour+":00"+":00");
    		// The saved side uses 23:00:00 of the saved day and the current side uses this hour;
    		// the day is not zero-padded on either side.
    		if (boo){  
    			// Deleting the file drops every group's state and the stamp at once; if the box
    			// was checked, setChecked(false) then fires the listener, writing false and the
    			// current stamp again.
    			FileUtils.deleteSp(context.getPackageName(), "jardiniere");
    			jardiniere_check.setChecked(false);
    		}else{
    			Log.d("rr",
						groupPosition
								+ "启动............................"
								+ sp.getBoolean(
										(String) list.get(groupPosition)
												.get("orderVegetableId"),
										false));
    			// Missing keys read as false, so a group never checked shows unchecked; if the
    			// box's state changes here, the listener saves that value and stamps the current
    			// time.
    			jardiniere_check.setChecked(sp.getBoolean(
										(String) list.get(groupPosition)
												.get("orderVegetableId"),
										false));
    		}
		return view;
	}

}
