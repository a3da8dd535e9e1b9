/*
 * Backs an ExpandableListView with countries as groups and each country's city list as children,
 * reading both straight from the given objects on every call. Positions serve as IDs and
 * hasStableIds returns false, so the widget does not rely on IDs surviving data changes.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.vo.City;
import com.velvivia.play.vo.Country;

import java.util.List;

/**
 * Countries as groups, their cities as children.
 */
public class CountryCityListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<Country> mCountries;

	public CountryCityListAdapter(Context context, List<Country> countries) {
		mContext = context;
		mCountries = countries;
	}

	@Override
	public int getGroupCount() {
		// A null list gives no groups.
		return mCountries == null ? 0 : mCountries.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<City> cities = getGroup(groupPosition).getCityList();
		// A country whose city list is null reports no children, so the widget asks for none of
		// them.
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Country getGroup(int groupPosition) {
		return mCountries.get(groupPosition);
	}

	@Override
	public City getChild(int groupPosition, int childPosition) {
		// Expects the city list to exist, which holds for any position getChildrenCount reported.
		return getGroup(groupPosition).getCityList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within a group; BaseExpandableListAdapter combines it with the group id for
		// a list-wide id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Group rows are recycled and their name is set again on each bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_country, parent, false);
		}
		((TextView) convertView.findViewById(R.id.country_item_tv_name))
				.setText(getGroup(groupPosition).getCountryName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
		}
		((TextView) convertView.findViewById(R.id.city_item_tv_name))
				.setText(getChild(groupPosition, childPosition).getCityName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Cities can be tapped, so child click listeners fire.
		return true;
	}
}
