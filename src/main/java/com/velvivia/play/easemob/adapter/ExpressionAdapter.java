package com.velvivia.play.easemob.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velvivia.play.R;

import java.util.List;

/**
 * Cells of an expression page: each item is a drawable name (ee_N or delete_expression). With a
 * keyboard height above 0 the rows share that height.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {
	private int keyboardHeight;

	public ExpressionAdapter(Context context, int textViewResourceId,
			List<String> objects, int keyboardHeight) {
		super(context, textViewResourceId, objects);
		this.keyboardHeight = keyboardHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		if (keyboardHeight > 0 && parent instanceof GridView) {
			int columns = Math.max(1, ((GridView) parent).getNumColumns());
			int rows = (getCount() + columns - 1) / columns;
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, keyboardHeight / rows));
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_expression);
		iv.setImageResource(getContext().getResources().getIdentifier(getItem(position),
				"drawable", getContext().getPackageName()));
		return convertView;
	}
}
