/*
 * Lists string items in a ListView and forwards row clicks to a listener supplied by the caller.
 * newInstance stores the items in the argument bundle, and onCreateView reads them back before
 * building the list. The listener is handed to the ListView once, in initView, so
 * setOnItemClickListener must be called before the view is created; a later call never reaches the
 * list. Rows are inflated with mActivity, which comes from BaseDialog.
 */
package com.velvivia.play.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivia.play.R;

/**
 * 选择框
 */
public class SelectDialog extends BaseDialog {

    public static final String TAG = "SelectDialog";

    ListView lvSelect;
    private String[] mItems;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public static SelectDialog newInstance(String[] items) {
        SelectDialog selectDialog = new SelectDialog();
        Bundle bundle = new Bundle();
        // The "items" key must match the one getParams reads.
        bundle.putStringArray("items", items);
        selectDialog.setArguments(bundle);
        return selectDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select, container, false);
        getParams();
        initView(view);
        return view;
    }

    private void getParams() {
        Bundle bundle = getArguments();
        // Without arguments, mItems stays null and the adapter reports zero rows, so the list is
        // empty.
        if (null != bundle) {
            mItems = bundle.getStringArray("items");
        }
    }

    private void initView(View view) {
        lvSelect = (ListView) view.findViewById(R.id.dialog_select_lv);
        lvSelect.setAdapter(new SelectDialogAdapter());
        // Takes whatever listener is set at this moment, which may be null.
        lvSelect.setOnItemClickListener(mOnItemClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onitemClickListener) {
        mOnItemClickListener = onitemClickListener;
    }

    class SelectDialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == mItems ? 0 : mItems.length;
        }

        @Override
        public String getItem(int i) {
            return mItems[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TextView textView;
            // The row's TextView is kept as the view's tag, so a recycled row skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_item, viewGroup, false);
                textView = (TextView) convertView.findViewById(R.id.dialog_select_item_tv);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(mItems[i]);
            return convertView;
        }
    }
}
