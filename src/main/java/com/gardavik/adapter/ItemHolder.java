/*
 * Holds view references for an item row's name and quantity text.
 */
package com.gardavik.adapter;

import android.widget.TextView;

class ItemHolder {
	public TextView jardiniere_name;
	public TextView jardiniere_quantity;
}
