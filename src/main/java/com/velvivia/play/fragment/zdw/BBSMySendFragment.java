/*
 * Shows a two-level list in which each parent row can be expanded to show its child rows beneath
 * it, or collapsed to hide them. initView attaches MAdapter and calls setDataList, which fills the
 * adapter with 10 generated parents labeled "2015-0" to "2015-9", each with 10 children. The
 * adapter keeps every parent in a flat list of visible rows and stores the children separately per
 * parent. Clicking a parent's comment view splices that parent's children into or out of the flat
 * list and redraws.
 */
package com.velvivia.play.fragment.zdw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.adapter.BBSMySendListAdapter;
import com.velvivia.play.fragment.BaseFragment;
import com.velvivia.play.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * “我的”圈子 的 我的帖子
 */
public class BBSMySendFragment extends BaseFragment {
	private BBSMySendListAdapter mBbsMySendListAdapter;
	private MyListView lv;
	private MAdapter adapter;
	private ImageView empty;
	private List<Object> mList;
	
    public static BBSMySendFragment newInstance() {
        return new BBSMySendFragment();
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bbs_mysend, container, false);
		initView(v);
		return v;
	}
	@Override
	protected void initView(View view) {
		mList = new ArrayList<Object>();
		lv = (MyListView) view.findViewById(R.id.bbs_mysend_lv);
		mBbsMySendListAdapter = new BBSMySendListAdapter(mActivity,mList);
		empty = (ImageView) view.findViewById(R.id.order_iv_empty);
		  adapter = new MAdapter();
	        lv.setAdapter(adapter);
	        // setDataList does not read its argument, so passing null still produces the generated
	        // entries.
	        setDataList(null);
	}
	private class ItemParent {

        /**
         * True while this parent's children are present in the adapter's visible-row list.
         */
        boolean isexpand;
        String title;

        public ItemParent(String pName) {
            title = pName;
        }
    }

    private class ItemSub {

        ItemParent parnet;
        String title;

        public ItemSub(String sSName) {
            title = sSName;
        }

    }
	public void setDataList(List<Object> productList) {
		empty.setVisibility(View.GONE);
		adapter.clear();
        //假数据
        for (int i = 0; i < 10; i++) {
            ItemParent ip = new ItemParent("2015-" + i);
            adapter.addParent(ip);

            for (int j = 0; j < 10; j++) {
                ItemSub is = new ItemSub("sub-" + i + " - " + j);
                adapter.addSub(ip, is);
            }
        }
        adapter.notifyDataSetChanged();
	}
    private class MAdapter extends BaseAdapter {
        private ArrayList<ItemParent> parents;
        /**
         * Children of each parent, keyed by the ItemParent instance; they stay only here until
         * their parent is expanded.
         */
        private HashMap<ItemParent, ArrayList<ItemSub>> subMap;
        /**
         * Rows currently shown, in display order: every parent plus the children of expanded
         * parents. getCount, getItem and the view type all read this list.
         */
        private LinkedList<Object> datas;

        public MAdapter() {
            parents = new ArrayList<ItemParent>();
            subMap = new HashMap<ItemParent, ArrayList<ItemSub>>();
            datas = new LinkedList<Object>();
        }

        public void clear() {
            parents.clear();
            subMap.clear();
            datas.clear();
        }

        /**
         * Each added parent starts collapsed and is appended both to parents and to the visible
         * rows; a null varargs array adds nothing.
         */
        public void addParent(ItemParent... ip) {
            if (ip != null)
            for (ItemParent i : ip) {
                i.isexpand = false;
                parents.add(i);
                datas.add(i);
            }
        }

        /**
         * Children are appended to the parent's existing list, or to a new one, but not to the
         * visible rows, so they appear only once the parent is expanded; adding 3 and then 2
         * children leaves 5 under that parent.
         */
        public void addSub(ItemParent mp, ItemSub... is) {
            if (mp == null || is == null)
                return;

            ArrayList<ItemSub> subList = subMap.get(mp);
            if (subList == null) {
                subList = new ArrayList<ItemSub>();
            }

            for (ItemSub i : is)
                subList.add(i);

            subMap.put(mp, subList);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int pos) {
            return datas.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matched by getItemViewType, make the ListView hand getView only
            // recycled views inflated from the same layout, which is why a non-null view is reused
            // without checking its layout.
            return 2;
        }

        @Override
        public int getItemViewType(int pos) {
            Object obj = getItem(pos);
            return (obj instanceof ItemSub) ? 1 : 0;//0，为父类型，1为子类型
        }

        @Override
        public View getView(int pos, View view, ViewGroup vg) {

            Object obj = getItem(pos);
            boolean isSubView = obj instanceof ItemSub;

            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(isSubView ? R.layout.item_list_sub : R.layout.item_list, null);
            }

            if (isSubView) {
                TextView tv = (TextView) view.findViewById(R.id.tv_comment);

                ItemSub is = (ItemSub) obj;
                tv.setText(is.title);
            } else {
                final ItemParent pt = (ItemParent) obj;
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(pt.title);

                View btn = view.findViewById(R.id.tv_comment);
                // The listener is set on every bind, replacing the one left from the view's
                // previous parent, so a recycled row always toggles the parent it now shows.
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The parent's position is looked up by identity because earlier
                        // expansions shift it: with all collapsed, parent 2015-3 sits at 3, but
                        // after 2015-1 is expanded it sits at 13.
                        int itemPos = 0;
                        //查找对应的父类
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i) == pt) {
                                itemPos = i;
                                break;
                            }
                        }

                        if (pt.isexpand) {
                            // ItemSub does not override equals, so removeAll drops exactly this
                            // parent's child instances by identity.
                            datas.removeAll(subMap.get(pt));
                        } else {
                            // Children go directly after their parent, so expanding 2015-3 when
                            // all are collapsed puts its 10 children at positions 4 to 13.
                            datas.addAll(itemPos + 1, subMap.get(pt));
                        }

                        pt.isexpand = !pt.isexpand;
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

		

    }
}
