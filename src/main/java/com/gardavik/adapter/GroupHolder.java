/*
 * Holds view references for a group row: a checkbox, three text fields and an image.
 */
package com.gardavik.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class GroupHolder {
	public CheckBox jardiniere_check;
	public TextView jardiniere_name;
	public TextView jardiniere_quantity;
	public TextView jardiniere_number;
	public ImageView img_child;
}
