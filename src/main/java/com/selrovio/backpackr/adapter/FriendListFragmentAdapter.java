/*
 * Shows friends with a name, a profile picture, an optional distance and an optional flag, and
 * lets the list be narrowed by name. The adapter keeps two lists: originalData, the full list
 * given to the constructor, and filteredData, which getCount and getView read. ItemFilter matches
 * friend names against the constraint, case-insensitively and anywhere in the name. publishResults
 * swaps filteredData for the matches and refreshes the view. Tapping a row's picture opens
 * ProfileViewActivity for that friend.
 */
package com.selrovio.backpackr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.model.Friends;
import com.selrovio.backpackr.profile.ProfileViewActivity;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragmentAdapter extends BaseAdapter implements
		Filterable {

	Context context;
	LayoutInflater laytout_inflator;
	ArrayList<Friends> originalData = new ArrayList<Friends>();
	private List<Friends> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();

	public FriendListFragmentAdapter(Context _context,
			ArrayList<Friends> FriendsListAdapter) {

		context = _context;
		originalData = FriendsListAdapter;
		// Both fields start as the same list, so until a filter runs the rows show the full list.
		this.filteredData = FriendsListAdapter;

		laytout_inflator = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int possition, View convertView, ViewGroup parent) {

		ViewHolder view_holder = new ViewHolder();

		// With no row to recycle, one is inflated and tagged with its holder; a recycled row's tag
		// already has the views.
		if (convertView == null) {
			convertView = laytout_inflator.inflate(
					R.layout.template_friends_list, null);
			view_holder = intitViews(convertView);
			convertView.setTag(view_holder);

		} else {
			view_holder = (ViewHolder) convertView.getTag();
		}

		view_holder.tv_friendName.setText(filteredData.get(possition)
				.getFriendName());
		// Distance and flag are optional and a null hides the view. The other branch sets VISIBLE
		// again, because a recycled row may have been hidden for an earlier friend.
		if (filteredData.get(possition).getDistance() == null) {
			view_holder.tv_distance.setVisibility(View.GONE);

		} else {
			view_holder.tv_distance.setVisibility(View.VISIBLE);
			view_holder.tv_distance.setText(filteredData.get(possition).getDistance());
		}
		
		if (filteredData.get(possition).getFlagURL() == null) {
			view_holder.iv_userFlag.setVisibility(View.GONE);
		} else {
			view_holder.iv_userFlag.setVisibility(View.VISIBLE);
			view_holder.iv_userFlag.setImageURI(Uri.parse(filteredData.get(possition)
					.getFlagURL()));
		}

		

		// When tapped, the listener reads filteredData at the position captured during binding. It
		// sends that friend's login id under "user_id" inside a Bundle stored as the "profile"
		// extra.
		view_holder.iv_userLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle data = new Bundle();
				data.putString("user_id", filteredData.get(
						possition).getLogin_id());
				Intent i = new Intent(context,
						ProfileViewActivity.class);
				i.putExtra("profile", data);
				context.startActivity(i);
			}
		});

		view_holder.iv_userLogo.setImageURI(Uri.parse(filteredData.get(
				possition).getFriendImageURL()));

		return convertView;
	}

	public ViewHolder intitViews(View view) {

		ViewHolder view_holder = new ViewHolder();

		view_holder.tv_friendName = (TextView) view
				.findViewById(R.id.tv_friendName);
		view_holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		view_holder.iv_userLogo = (SimpleDraweeView) view
				.findViewById(R.id.iv_userLogo);

		view_holder.iv_userFlag = (SimpleDraweeView) view
				.findViewById(R.id.iv_userFlag);

		return view_holder;
	}

	public static class ViewHolder {
		SimpleDraweeView iv_userLogo, iv_userFlag;

		TextView tv_friendName, tv_distance;

	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Filter runs this on a worker thread. Lowercasing both sides makes the match
			// case-insensitive, so the constraint "AN" becomes "an" and matches any name
			// containing "an" in any case.
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();

			// An empty constraint restores the full original list itself rather than a copy.
			if (filterString.isEmpty()) {
				results.values = originalData;
				results.count = originalData.size();
			} else {
				final List<Friends> list = originalData;
				int count = list.size();
				// Sized to the full list, the most entries that can match.
				final ArrayList<Friends> nlist = new ArrayList<Friends>(count);
				String filterableString;

				for (int i = 0; i < count; i++) {
					filterableString = list.get(i).getFriendName();
					if (filterableString.toLowerCase().contains(filterString)) {
						nlist.add(list.get(i));
					}

				}

				results.values = nlist;
				results.count = nlist.size();
			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// publishResults runs on the UI thread; replacing the list and then notifying makes
			// getCount and getView use the matches on the next layout.
			filteredData = (ArrayList<Friends>) results.values;
			notifyDataSetChanged();
		}
	}
}
