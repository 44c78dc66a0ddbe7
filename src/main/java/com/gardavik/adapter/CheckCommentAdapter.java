/*
 * Renders comment maps as rows that cannot be clicked. Each row shows a head image, nickname,
 * time, text and up to three attached pictures. `getView` inflates `check_comment_item` once per
 * recycled view and caches its children in a `ViewHolder`. It then binds every field from map
 * keys, with images loaded through `BitmapUtils.LoadPic`. Each picture slot, and the strip that
 * holds them, is shown or hidden per row, depending on which image keys are present.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavik.R;
import com.gardavik.utils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class CheckCommentAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	public CheckCommentAdapter(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 设定是否能够点击
	 */
	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes the `ListView` treat all rows as disabled, so
		// item clicks and selection never fire.
		return false;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.check_comment_item, null);
			viewHolder.headImage = (ImageView) convertView
					.findViewById(R.id.comment_headimg);
			viewHolder.nickText = (TextView) convertView
					.findViewById(R.id.comment_nickname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.imageView1 = (ImageView) convertView
					.findViewById(R.id.comment_img1);
			viewHolder.imageView2 = (ImageView) convertView
					.findViewById(R.id.comment_img2);
			viewHolder.imageView3 = (ImageView) convertView
					.findViewById(R.id.comment_img3);
			viewHolder.line = (LinearLayout)convertView.findViewById(R.id.imgs);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BitmapUtils.LoadPic(list.get(position).get("imagePath"),
				viewHolder.headImage);
		viewHolder.nickText.setText(list.get(position).get("nickName"));
		viewHolder.time.setText(list.get(position).get("createDateTime"));
		viewHolder.contentText
				.setText(list.get(position).get("commentText"));
		String evaluaction = list.get(position).get("evaluaction");
		// `i` counts how many of the three picture keys are missing for this row.
		int i =0;
		Log.d("ff", "1    "+list.get(position).get("imagePath0"));
		// Visibility is set in both branches because a recycled row may still show the previous
		// row's picture.
		if (list.get(position).get("imagePath0") != null) {
			viewHolder.imageView1.setVisibility(View.VISIBLE);
			BitmapUtils.LoadPic(list.get(position).get("imagePath0"),
					viewHolder.imageView1);
			Log.d("ff", "1    "+"VISIBLE");
		} else {
			i++;
			viewHolder.imageView1.setVisibility(View.GONE);
			Log.d("ff", "1    "+"GONE");
			
		}
		Log.d("ff", "2    "+list.get(position).get("imagePath1"));
		if (list.get(position).get("imagePath1") != null) {
			viewHolder.imageView2.setVisibility(View.VISIBLE);
			Log.d("ff", "2    "+"VISIBLE");
			BitmapUtils.LoadPic(list.get(position).get("imagePath1"),
					viewHolder.imageView2);
		}else{
			i++;
			Log.d("ff", "2    "+"GONE");
			viewHolder.imageView2.setVisibility(View.GONE);
		}
		Log.d("ff", "3    "+list.get(position).get("imagePath2"));
		if (list.get(position).get("imagePath2") != null) {
			viewHolder.imageView3.setVisibility(View.VISIBLE);
			BitmapUtils.LoadPic(list.get(position).get("imagePath2"),
					viewHolder.imageView3);
			Log.d("ff", "3    "+"VISIBLE");
		}else{
			i++;
			Log.d("ff", "3    "+"GONE");
			viewHolder.imageView3.setVisibility(View.GONE);
		}
		// The strip is hidden only when all three keys are null. For example, a row with only
		// "imagePath1" gives i = 2, so the strip stays visible with one picture.
		if(i==3){
			Log.d("ff", "GONE");
			viewHolder.line.setVisibility(View.GONE);
		}else{
			Log.d("ff", "VISIBLE");
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the inflated row's child views so they are looked up only once per recycled row.
	 */
	class ViewHolder {
		private ImageView headImage;
		private TextView nickText;
		private TextView time;
		private TextView contentText; 
		private ImageView imageView1;
		private ImageView imageView2;
		private ImageView imageView3;
		private LinearLayout line;
	}
}
