/*
 * Shows the signed-in user's friends' travel feed as a paged, pull-to-refresh list, and sends
 * likes, reports, deletes and blocks for its posts and comments to the server. Items live in the
 * static list TravelFeedHomeFragment.friendsTravelFeed, which the adapter wraps directly.
 * GetNewsFeedTask fills that list one page at a time, and loadFeedList redraws the rows and
 * advances pageNo. A fetch starts when scrolling reaches the end, on a swipe refresh, on resume
 * with an empty list and after a block reply, gated by the static flag_loading and by pageNo. Row
 * click handlers store the chosen post, comment and author ids in fragment fields, and
 * ReportFeedsTask reads them when it builds its request, so those fields must be set before the
 * task is created and run.
 */
package com.selrovio.backpackr.travelfeed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.CommentListActivity;
import com.selrovio.backpackr.commonroom.LikersListActivity;
import com.selrovio.backpackr.exclusives.ExclusiveDetailActivity;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.model.NewsFeed;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose view, adapter and request state are all built in init; the feed items themselves
 * live outside it in the shared static list.
 */
public class FriendsTravelFeed extends Fragment {
	View _rootView;
	RecyclerView lv_friendsTravel;
	TextView tv_noPost;
	SharedPreferences sharedpreferences = null;
	private LinearLayoutManager mLayoutManager;
	SwipeRefreshLayout swipe_containerFriendsTravel;
	private RecyclerView.Adapter travelFeedAdapter;
	ProgressDialog progress_dialogue;
	private TextView loader;
	private JSONObject jsonParams;
	CommonActions commonActions;
	SharedPreferences.Editor editor = null;
	/**
	 * Static, so one gate is shared by every instance. True means the scroll listener may start
	 * the next page request; the listener clears it before fetching, and GetNewsFeedTask sets it
	 * again for each reply it keeps.
	 */
	public static boolean flag_loading = true;
	/**
	 * Index in the shared list of the row whose overflow menu was opened last; the delete handlers
	 * remove that index.
	 */
	int selectedPosition;

	String sUserName = null;
	public static boolean isShowingNewsFeed = false;
	/**
	 * Ids of the last tapped post, comment and author. Click handlers write them and
	 * ReportFeedsTask and the likers screen read them, so a later tap overwrites what an earlier
	 * request that has not yet built its body would send.
	 */
	String user_id = "", common_room_id = "", comment_id = "";;
	int visibleItemCount;
	/**
	 * Next page to request. Reset to 0 by refresh, by resume on an empty list and by a block
	 * reply; incremented by loadFeedList after each reply with status true.
	 */
	int pageNo = 0;
	Dialog commentsDialogue;
	int totalItemCount;
	int pastVisiblesItems;
	/**
	 * Request body objects reused by every GetNewsFeedTask; each run overwrites the same keys, so
	 * values from an earlier page request are replaced, not accumulated.
	 */
	JSONObject jsonMain;
	int isReport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		_rootView = inflater.inflate(R.layout.fragment_travelfeed_friends, null);
		// init reads _rootView, so it must run after the inflate call.
		init();
		return _rootView;

	}
	/**
	 * Binds the views, loads the stored user id, attaches the adapter to the shared feed list and
	 * installs the paging scroll listener, the refresh listener and the reusable overflow dialog.
	 * It runs once per view creation, so a recreated view gets fresh listeners and a fresh adapter
	 * over the same list.
	 */
	public void init() {
		swipe_containerFriendsTravel = (SwipeRefreshLayout) _rootView
				.findViewById(R.id.swipe_containerFriendsTravel);
		lv_friendsTravel= (RecyclerView) _rootView
				.findViewById(R.id.lv_friendsTravel);
		tv_noPost = (TextView) _rootView
				.findViewById(R.id.tv_noPost);
		
		loader = (TextView) _rootView.findViewById(R.id.loader);
		commonActions = new CommonActions(getActivity());
		jsonParams = new JSONObject();
		jsonMain = new JSONObject();
		sharedpreferences = getActivity().getSharedPreferences(
				AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		// The stored user id, or null when none is saved; it goes out as login_id or user_id in
		// the requests.
		sUserName = sharedpreferences.getString("user_id", null);
		progress_dialogue = new ProgressDialog(getActivity());

		// Tells RecyclerView that content changes do not alter its own size, so adapter updates
		// skip a full relayout of the list.
		lv_friendsTravel.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		lv_friendsTravel.setLayoutManager(mLayoutManager);

		// specify an adapter
		travelFeedAdapter = new TravelFeedAdapter(TravelFeedHomeFragment.friendsTravelFeed,
				getActivity());
		// The adapter holds the same ArrayList object as TravelFeedHomeFragment.friendsTravelFeed,
		// so any add, remove or clear on that list is what the rows show after the next
		// notifyDataSetChanged.
		lv_friendsTravel.setAdapter(travelFeedAdapter);

		lv_friendsTravel.addOnScrollListener(new RecyclerView.OnScrollListener() {
		    @Override
		    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		        // Only downward scrolls are checked, so upward scrolls and calls with dy 0 never
		        // start a fetch.
		        if(dy > 0) //check for scroll down
		        {
		        	visibleItemCount =  mLayoutManager.getChildCount();
		        	totalItemCount =  mLayoutManager.getItemCount();
		        	pastVisiblesItems =  mLayoutManager.findFirstVisibleItemPosition();

		            if (flag_loading)
		            {
		                // Example: with 5 rows attached, the first visible at index 15 and 20
		                // items in all, 5 + 15 = 20 reaches the end and the page held in pageNo is
		                // requested.
		                if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
		                {
		                    // Cleared before the request so that further scroll events during the
		                    // fetch cannot start a second request for the same page.
		                    flag_loading = false;
		                    Log.e("...", "Last Item Wow !");
		                    //Do pagination.. i.e. fetch   new data
		                    new GetNewsFeedTask().execute();

		                }
		            }
		        }
		    }
		});
		// Setup refresh listener which triggers new data loading
		swipe_containerFriendsTravel
				.setColorSchemeResources(R.color.colorPrimary,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light);
		swipe_containerFriendsTravel
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Setting pageNo to 0 before the task is created makes the task capture
						// page 0, so its reply replaces the list instead of appending. A page
						// request still in flight is dropped when it returns, because its page no
						// longer matches.
						swipe_containerFriendsTravel.setRefreshing(true);
						pageNo = 0;
						new GetNewsFeedTask().execute();
					}
				});
		// Built once and reused by both overflow menus; each showAddPopUp call reconfigures its
		// entries before showing it.
		commentsDialogue = new Dialog(getActivity());
		commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commentsDialogue.setContentView(R.layout.alert_comments_list);
		
	}


	/**
	 * Opens the shared overflow dialog for a post. The author's id decides the choices: for the
	 * signed-in user the report entry becomes a delete and block is hidden, for anyone else it
	 * reports and block is shown. Listeners are set again on every call, replacing those of the
	 * previous post, and the captured userID picks delete or report when the entry is tapped.
	 */
	private void showAddPopUp(String userID) {

		TextView tv_likes = (TextView) commentsDialogue
				.findViewById(R.id.tv_likes);
		TextView tv_report = (TextView) commentsDialogue
				.findViewById(R.id.tv_report);
		TextView tv_block = (TextView) commentsDialogue
				.findViewById(R.id.tv_block);
		// Set visible again because the comment version of this dialog can hide it.
		tv_likes.setVisibility(View.VISIBLE);
		Log.e("user id", userID);
		Log.e("HomeFragmentActivity.ld", ""+ HomeFragmentActivity.login_id);
		// userID must be non-null here. The comparison ignores case, so ids that differ only in
		// letter case count as the signed-in user.
		if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
			tv_block.setVisibility(View.GONE);
			tv_report.setText("Delete Post");
		} else {
			tv_block.setVisibility(View.VISIBLE);
			tv_report.setText("Report Post");
		}

		// The guard keeps show from being called on a dialog that is already visible.
		if (!commentsDialogue.isShowing())
			commentsDialogue.show();

		tv_likes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentsDialogue.dismiss();
				// whichFunction 0 with an empty comment_id asks the likers screen for the post's
				// likers; user_id and common_room_id are the values the overflow click just
				// stored.
				Bundle passport_data = new Bundle();
				passport_data.putString("login_id", user_id);
				passport_data.putString("common_room_id", common_room_id);
				passport_data.putString("comment_id", "");
				passport_data.putInt("whichFunction", 0);
				Intent friends = new Intent(getActivity(),
						LikersListActivity.class);
				friends.putExtra("profile", passport_data);
				startActivity(friends);

			}
		});

		tv_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentsDialogue.dismiss();

				// A new non-cancelable progress dialog replaces the field, and
				// ReportFeedsTask.onPostExecute cancels whichever dialog the field holds when the
				// reply arrives.
				progress_dialogue = new ProgressDialog(getActivity());
				progress_dialogue.setMessage("Please wait");
				progress_dialogue.setCancelable(false);
				progress_dialogue.show();

				if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
					// The post is removed locally and redrawn before the server answers; the
					// DELETE_FEED request still carries its id because common_room_id was set by
					// the overflow click.
					TravelFeedHomeFragment.friendsTravelFeed.remove(selectedPosition);
					travelFeedAdapter.notifyDataSetChanged();
					new ReportFeedsTask().execute(AppConfig.DELETE_FEED);


				} else {

					// The report uses common_room_id as it stands when the worker thread builds
					// the body.
					new ReportFeedsTask().execute(AppConfig.REPORT_FEED);
				}

			}
		});

		tv_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentsDialogue.dismiss();
				progress_dialogue = new ProgressDialog(getActivity());
				progress_dialogue.setMessage("Please wait");
				progress_dialogue.setCancelable(false);
				progress_dialogue.show();

				// Block sends user_id, the author of the post whose menu was opened; the reply
				// clears and reloads the whole feed.
				new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);

			}
		});

	}
	
	/**
	 * Comment version of the overflow dialog: block is always hidden, and the likers entry is
	 * hidden when likeCount is the text "0". Because the dialog is shared, every visibility it
	 * relies on is set again on each call.
	 */
	private void showAddPopUp(String userID,String likeCount) {

		TextView tv_likes = (TextView) commentsDialogue
				.findViewById(R.id.tv_likes);
		TextView tv_report = (TextView) commentsDialogue
				.findViewById(R.id.tv_report);
		TextView tv_block = (TextView) commentsDialogue
				.findViewById(R.id.tv_block);
		tv_likes.setVisibility(View.VISIBLE);
		tv_block.setVisibility(View.GONE);

		// The caller passes the count as text, so 0 likes gives "0" and hides the entry, while 3
		// gives "3" and keeps it.
		if(likeCount.equals("0"))
		{
			tv_likes.setVisibility(View.GONE);
		}
		if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
			tv_report.setText("Delete Comment");
		} else {
			tv_report.setText("Report Comment");
		}

		if (!commentsDialogue.isShowing())
			commentsDialogue.show();

		tv_likes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentsDialogue.dismiss();
				Bundle passport_data = new Bundle();
				passport_data.putString("login_id", user_id);
				passport_data.putString("common_room_id", common_room_id);
				// whichFunction 1 with comment_id asks the likers screen for the comment's likers
				// instead of the post's.
				passport_data.putString("comment_id", comment_id);
				passport_data.putInt("whichFunction", 1);
				Intent friends = new Intent(getActivity(),
						LikersListActivity.class);
				friends.putExtra("profile", passport_data);
				startActivity(friends);

			}
		});

		tv_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentsDialogue.dismiss();

				progress_dialogue = new ProgressDialog(getActivity());
				progress_dialogue.setMessage("Please wait");
				progress_dialogue.setCancelable(false);

				// Delete removes the row at selectedPosition, the feed item that shows this
				// comment, then sends DELETE_COMMENT with comment_id and user_id, which the
				// comment overflow click set to the item's notify_from.
				if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
					TravelFeedHomeFragment.friendsTravelFeed.remove(selectedPosition);
					travelFeedAdapter.notifyDataSetChanged();
					new ReportFeedsTask().execute(AppConfig.DELETE_COMMENT);
				} else {
					new ReportFeedsTask().execute(AppConfig.REPORT_COMMENT);
				}

			}
		});

	}

	/**
	 * Redraws the rows from the shared list and advances pageNo so the next scroll load asks for
	 * the following page. GetNewsFeedTask calls it after every reply with status true, including
	 * an empty page, so once page 0 comes back pageNo is 1.
	 */
	private void loadFeedList() {

		//Refresh your stuff here
		travelFeedAdapter.notifyDataSetChanged();
		pageNo++;
	}
	/**
	 * Single-button alert that cannot be cancelled, with the fixed title "No Permission"; the row
	 * clicks use it for profile access messages.
	 */
	public void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("No Permission");
		builder.setMessage(message);
		builder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}
	/**
	 * The same alert with a caller-chosen title; used after a successful block.
	 */
	public void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		isShowingNewsFeed = true;

		// A fetch runs only while the shared list is empty, and then from page 0. Otherwise the
		// existing items are just redrawn, and pageNo stays as it is.
		if (TravelFeedHomeFragment.friendsTravelFeed.size() == 0) {
			// Refresh your stuff here
			try {
				// Without a connection no request is made and pageNo is left as it is; an
				// exception here is only logged.
				if (commonActions.isNetworkConnected()) {
					pageNo = 0;
					new GetNewsFeedTask().execute();
				} else {
					commonActions.showToast("Please connect to internet");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			travelFeedAdapter.notifyDataSetChanged();
		}

	}



	/**
	 * Adapter over the shared list with one row layout that holds three sections: common-room post
	 * card, exclusive or comment card, and simple travel event. onBindViewHolder picks a section
	 * by feed type and sets the visibility of all three each time, because recycled holders keep
	 * whatever the previous item showed.
	 */
	public class TravelFeedAdapter extends RecyclerView.Adapter<TravelFeedAdapter.ViewHolder> {
		ArrayList<NewsFeed> feedListAdapter = new ArrayList<NewsFeed>();
		/**
		 * Overwritten by every bind; it only carries the current item's type within one
		 * onBindViewHolder call.
		 */
		int FEED_TYPE = 0;
		Context context; /** Referencing Activity context **/

		public TravelFeedAdapter(ArrayList<NewsFeed> myDataset,Context context) {
			this.context = context;
			// Keeps the caller's list object itself rather than a copy, so changes made elsewhere
			// to that list are what the adapter shows.
			feedListAdapter = myDataset;

		}

		// Create new views (invoked by the layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent,
											 int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.template_profile, parent, false);
			// set the view's size, margins, paddings and layout parameters
			ViewHolder vh = new ViewHolder(v);
			// Every row uses the same layout whatever the view type; attachToRoot false lets the
			// parent supply layout params while RecyclerView attaches the view itself.
			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(ViewHolder view_holder,
									 final int position) {
			// - get element from your dataset at this position
			// - replace the contents of the view with that element

			FEED_TYPE = feedListAdapter.get(position).getFeedType();

			// The three common-room types share the post card. A plain post shows the author
			// header, while a like or a comment on a post shows the content line with its age.
			if(FEED_TYPE == AppConfig.COMMON_ROOM_POST || FEED_TYPE == AppConfig.LIKE_COMMON_ROOM_POST || FEED_TYPE == AppConfig.COMMENT_COMMON_ROOM_POST)
			{

				view_holder.rl_travel_feed.setVisibility(View.GONE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.VISIBLE);
				// Example: age "24", gender "Male" and country "Peru" give "24 Male, Peru".
				String userInfo = feedListAdapter.get(position).getAge()+" "+feedListAdapter.get(position).getGender()+", "+feedListAdapter.get(position).getCountry();
				
				if(FEED_TYPE == AppConfig.COMMON_ROOM_POST)
				{
					view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
					view_holder.tv_feederinfo.setText(userInfo);
					view_holder.rl_commonRoomTopTwo.setVisibility(View.GONE);
					view_holder.rl_commonRoomTop.setVisibility(View.VISIBLE);
				}
				else
				{
					view_holder.tv_commonRoomTitle2.setText(feedListAdapter.get(position).getContent());
					view_holder.tv_commonRoomSubtext1.setText(userInfo);
					view_holder.tv_commonRoomAgo.setText(feedListAdapter.get(position).getAgo());
					view_holder.rl_commonRoomTopTwo.setVisibility(View.VISIBLE);
					view_holder.rl_commonRoomTop.setVisibility(View.GONE);
				}
				// setTags formats the message text first, and Linkify then turns web addresses in
				// it into tappable links.
				commonActions.setTags(view_holder.tv_feedText,feedListAdapter.get(position).getRoom_message());
				Linkify.addLinks(view_holder.tv_feedText,
						Linkify.WEB_URLS);

				view_holder.tv_feedLikes.setText(""+feedListAdapter.get(position).getLikes_count());

				// is_liked must be non-null; only the exact string "Y" gets the filled thumb with
				// white text on the liked background, any other value gets the outline style.
				if (feedListAdapter.get(position).getIs_liked().equals("Y")) {

					view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0, 0, 0);
					view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
					view_holder.tv_feedLikes.setTextColor(Color.WHITE);
				} else {
					view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
					view_holder.tv_feedLikes.setTextColor(Color.BLACK);
					view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0, 0, 0);
				}

				// The like is applied to the local item and redrawn first, then sent. Example:
				// count 7, not liked, becomes 8 and "Y"; tapping again gives 7 and "N". A count
				// already at 0 is not lowered below 0.
				view_holder.tv_feedLikes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Set before the task is created, because ReportFeedsTask copies
						// common_room_id into likeRoomId when constructed, so a quick tap on
						// another row cannot change which post this request names.
						common_room_id = ""
								+ feedListAdapter.get(position).getPost_id();
						user_id = feedListAdapter.get(position).getNotify_from();

						if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
							feedListAdapter.get(position).setIs_liked("N");
							int likeCnt = feedListAdapter.get(position).getLikes_count();
							if(likeCnt > 0)
							{
								feedListAdapter.get(position).setLikes_count(likeCnt - 1);
							}
							notifyDataSetChanged();
							// UNLIKE_FEEDS and LIKE_FEED build the same function and parameters,
							// so only the local state records which way the tap went.
							new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);

						} else {
							feedListAdapter.get(position).setIs_liked("Y");
							int likeCnt = feedListAdapter.get(position).getLikes_count();
							feedListAdapter.get(position).setLikes_count(likeCnt + 1);
							notifyDataSetChanged();
							new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
						}
					}
				});

				view_holder.iv_userImage.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

				view_holder.tv_feedComments.setText(""+feedListAdapter.get(position).getComments_count());
				view_holder.tv_feeddates.setText(feedListAdapter.get(position).getAgo());
				view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
				// Post type 1 is plain, 2 adds the meetup icon, 3 adds the question icon and shows
				// the count as answers, e.g. 4 comments become "4 Answer". Any other value matches
				// no case, so the badge and icon keep what the recycled holder last showed and the
				// answer flag stays false.
				final int postType = feedListAdapter.get(position).getPostType();
				boolean commentedAsAnswer = false;
				switch (postType) {
					case 1:

						view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
						view_holder.tv_feedComments.setText("" + feedListAdapter.get(position).getComments_count());
						view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						commentedAsAnswer = false;
						break;
					case 2:
						view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
						view_holder.tv_feedComments.setText("" + feedListAdapter.get(position).getComments_count());
						view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_meetup_gray, 0);
						commentedAsAnswer = false;

						break;
					case 3:
						view_holder.tv_feedComments.setBackgroundColor(Color.TRANSPARENT);
						view_holder.tv_feedComments.setText(feedListAdapter.get(position).getComments_count() + " Answer");
						view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_gray, 0);
						commentedAsAnswer = true;
						break;
				}

				// Whether the profile opens depends only on isView; isBlocked just picks the
				// message when it is false, "no longer available" for an unblocked item and the
				// privacy text for a blocked one.
				view_holder.tv_feedername.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if(!feedListAdapter.get(position).isBlocked())
						{
							if(!feedListAdapter.get(position).isView()){
								showDialog("This user is no longer available");
							}
							else
							{
								// launch his profile
								Bundle data = new Bundle();
								data.putString("user_id", feedListAdapter
										.get(position).getNotify_from());
								Intent i = new Intent(getActivity(), ProfileViewActivity.class);
								i.putExtra("profile", data);
								startActivity(i);
							}


						}
						else if(!feedListAdapter.get(position).isView()){
							showDialog("This user's privacy settings is not allowing you to view profile.");
						}else
						{
							Bundle data = new Bundle();
							data.putString("user_id", feedListAdapter
									.get(position).getNotify_from());
							Intent i = new Intent(getActivity(), ProfileViewActivity.class);
							i.putExtra("profile", data);
							startActivity(i);
						}
					}
				});

				// Copied to a final local so the anonymous listener can capture the value chosen
				// by the switch.
				final boolean finalCommentedAsAnswer = commentedAsAnswer;
				view_holder.tv_feedComments.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						common_room_id = ""
								+ feedListAdapter.get(position).getPost_id();
						user_id = feedListAdapter.get(position).getNotify_from();

						// The comment screen gets the post id, the author id, the post type and
						// the answer flag from the switch, all under the "profile" key.
						Bundle passport_data = new Bundle();
						passport_data.putString("login_id", user_id);
						passport_data.putString("common_room_id",
								common_room_id);
						passport_data.putBoolean("fromhome", true);
						passport_data.putInt("post_type", postType);
						passport_data.putBoolean("commentAsAnswer", finalCommentedAsAnswer);
						Intent friends = new Intent(getActivity(),
								CommentListActivity.class);
						friends.putExtra("profile", passport_data);
						startActivity(friends);
					}
				});

				// Stores the post id, its row index and its author before opening the menu, since
				// the delete, report and block handlers read these fields later.
				view_holder.iv_overFlow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						common_room_id = ""
								+ feedListAdapter.get(position).getPost_id();
						selectedPosition = position;
						user_id = feedListAdapter.get(position).getNotify_from();
						showAddPopUp(user_id);

					}
				});
			}
			else if (FEED_TYPE == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST)
			{
				// Comment likes reuse the exclusive card with its bottom bar visible, showing
				// content, the user info line, the age and the comment text.
				view_holder.rl_travel_feed.setVisibility(View.GONE);
				view_holder.rl_exclusive.setVisibility(View.VISIBLE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);
				view_holder.rl_exlcusiveBottom.setVisibility(View.VISIBLE);
				String userInfo = feedListAdapter.get(position).getAge()+" "+feedListAdapter.get(position).getGender()+", "+feedListAdapter.get(position).getCountry();

				view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
				view_holder.tv_exclusiveName.setText(userInfo);
				view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
				view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getRoom_message());
				view_holder.tv_commentFeedLikes.setText(""+feedListAdapter.get(position).getLikes_count());

				// Only "Y" shows the fav_fill drawable; any other value shows fav_liked.
				if (feedListAdapter.get(position).getIs_liked().equals("Y")) {

					view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_fill, 0, 0, 0);
				} else {
					view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_liked, 0, 0, 0);


				}

				// Toggles the local state like the post like does, but sends LIKE_COMMENT in both
				// directions. The task starts before the redraw and reads comment_id and
				// common_room_id on the worker thread, so common_room_id names whichever post was
				// tapped last.
				view_holder.tv_commentFeedLikes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						comment_id = ""
								+ feedListAdapter.get(position).getComment_id();

						if (feedListAdapter.get(position).getIs_liked()
								.equals("Y")) {
							feedListAdapter.get(position).setIs_liked("N");

							int likecount = feedListAdapter.get(position)
									.getLikes_count();
							if (likecount > 0) {
								feedListAdapter.get(position).setLikes_count(
										likecount - 1);
							}
						} else {

							feedListAdapter.get(position).setIs_liked("Y");

							int likeCnt = feedListAdapter.get(position)
									.getLikes_count();
							feedListAdapter.get(position).setLikes_count(
									likeCnt + 1);
						}
						new ReportFeedsTask().execute(AppConfig.LIKE_COMMENT);
						notifyDataSetChanged();
					}
				});

				view_holder.iv_eclusiveIcon.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
				// The menu's delete or report choice follows the comment's author
				// (comment_user_id), while user_id gets the feed item's notify_from; the like
				// count is passed as text to decide whether likers can be listed.
				view_holder.iv_commentOverFlow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						comment_id = ""
								+ feedListAdapter.get(position).getComment_id();
						selectedPosition = position;
						user_id = feedListAdapter.get(position).getNotify_from();
						showAddPopUp(feedListAdapter.get(position).getComment_user_id(),""+feedListAdapter.get(position).getLikes_count());
					}
				});
			}
			else if (FEED_TYPE == AppConfig.NEAR_BY_FRIEND) {
				// Shows the rounded avatar and hides the square logo and the points badge; tapping
				// the row opens a chat with notify_from, passing its image, its username and
				// isCameFromMail 0.
				view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);
				view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
				view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
				view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
				view_holder.iv_userLogo.setVisibility(View.GONE);
				view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
				view_holder.txt_point.setVisibility(View.GONE);

				view_holder.rl_travel_feed.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Bundle chat_data = new Bundle();
						chat_data.putString("user_id",feedListAdapter.get(position).getNotify_from());
						chat_data.putString("sender_image",feedListAdapter.get(position).getUserimage());
						chat_data.putString("sender_name",feedListAdapter.get(position).getUsername());
						chat_data.putInt("isCameFromMail", 0);
						Intent chat = new Intent(getActivity(),
								ChatActivity.class);
						chat.putExtra("chatData", chat_data);
						startActivity(chat);

					}
				});

			}
			else if (FEED_TYPE == AppConfig.NEAR_BY_EXCLUSIVE) {
				// Hides the bottom bar and shows content, title, age and offer title, the last
				// three parsed only for this type.
				view_holder.rl_travel_feed.setVisibility(View.GONE);
				view_holder.rl_exclusive.setVisibility(View.VISIBLE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);
				view_holder.rl_exlcusiveBottom.setVisibility(View.GONE);

				view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
				view_holder.tv_exclusiveName.setText(feedListAdapter.get(position).getTitle());
				view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
				view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getOffer_title());
				// The seven categories map to the icons downto_1 to downto_7; a category outside
				// them keeps the icon the recycled holder already had.
				if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_DRINKS) {
					view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_1);
				} else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_PUB) {
					view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_2);
				} else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_HOSTEL) {
					view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_3);
				} else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_FOOD) {
					view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_4);
				} else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_EVENTS) {
					view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_5);
				} else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_TOURS) {
					view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_6);
				} else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_OTHERS) {
					view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_7);
				}
				Log.e("excl_id", "" + feedListAdapter.get(position).getId());
				view_holder.rl_exclusive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// getId is parsed to an int for the detail screen's excl_id extra.
						Intent appointmentIntent = new Intent(getActivity(), ExclusiveDetailActivity.class).putExtra("excl_id", Integer.parseInt(feedListAdapter.get(position).getId()));
						startActivity(appointmentIntent);
					}
				});
			} else if (FEED_TYPE == AppConfig.USER_GOT_STAMP) {
				// Stamp events use the square logo, whose URL was built from the country code
				// while parsing.
				view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);
				view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
				view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());

				view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

				view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
				view_holder.txt_point.setVisibility(View.GONE);
				view_holder.iv_userLogo.setVisibility(View.VISIBLE);
				view_holder.rl_travel_feed.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opens the author's profile when the item is blocked or viewable, except
						// for the signed-in user's own items, where the tap does nothing; only
						// when both flags are false is the unavailable message shown.
						if (feedListAdapter.get(position).isBlocked()
								|| feedListAdapter.get(position).isView()) {
							if (!feedListAdapter
									.get(position)
									.getNotify_from()
									.equalsIgnoreCase(
											HomeFragmentActivity.login_id)) {
								Bundle data = new Bundle();
								data.putString(
										"user_id",
										feedListAdapter.get(position)
												.getNotify_from());
								Intent i = new Intent(getActivity(), ProfileViewActivity.class);
								i.putExtra("profile", data);
								startActivity(i);
							}
						} else {
							showDialog("This user is no longer available");
						}

					}
				});
			} else if (FEED_TYPE == AppConfig.USER_ADDED_ENROUTR) {
				view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);

				view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);
				view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
				// The date line shows the trip's from and to dates joined by " - " in place of the
				// age, next to the flag image built while parsing.
				view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFrom_date()+" - "+feedListAdapter.get(position).getTo_date());

				view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
				view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
				view_holder.txt_point.setVisibility(View.GONE);
				view_holder.iv_userLogo.setVisibility(View.VISIBLE);
				view_holder.rl_travel_feed.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (feedListAdapter.get(position).isBlocked()
								|| feedListAdapter.get(position).isView()) {
							if (!feedListAdapter
									.get(position)
									.getNotify_from()
									.equalsIgnoreCase(
											HomeFragmentActivity.login_id)) {
								Bundle data = new Bundle();
								data.putString(
										"user_id",
										feedListAdapter.get(position)
												.getNotify_from());
								Intent i = new Intent(getActivity(),
										ProfileViewActivity.class);
								i.putExtra("profile",
										data);
								startActivity(i);
							}
						} else {
							showDialog("This user is no longer available");
						}

					}
				});
			} else if (FEED_TYPE == AppConfig.FRIEND_REQUEST_ACCEPTED) {
				// Uses the rounded avatar and the same click rule as stamp and en-route events.
				view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);

				view_holder.tv_feedValue.setText(feedListAdapter.get(position)
						.getContent());
				view_holder.tv_feeddate.setText(feedListAdapter.get(position)
						.getAgo());

				view_holder.iv_userLogo_rounded.setImageURI(Uri
						.parse(feedListAdapter.get(position).getUserimage()));
				view_holder.iv_userLogo.setVisibility(View.GONE);
				view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
				view_holder.txt_point.setVisibility(View.GONE);
				view_holder.rl_travel_feed.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (feedListAdapter.get(position).isBlocked()
								|| feedListAdapter.get(position).isView()) {
							if (!feedListAdapter
									.get(position)
									.getNotify_from()
									.equalsIgnoreCase(
											HomeFragmentActivity.login_id)) {
								Bundle data = new Bundle();
								data.putString(
										"user_id",
										feedListAdapter.get(position)
												.getNotify_from());

								Intent i = new Intent(getActivity(),
										ProfileViewActivity.class);
								i.putExtra("profile",
										data);
								startActivity(i);
							}
						} else {
							showDialog("This user is no longer available");
						}

					}
				});
			} else if (FEED_TYPE == AppConfig.NEW_JOIN) {
				// Stricter click rule: the profile opens only when view is true; a blocked but not
				// viewable item shows the privacy message, and neither flag shows the unavailable
				// one.
				view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);

				view_holder.tv_feedValue.setText(feedListAdapter.get(position)
						.getContent());
				view_holder.tv_feeddate.setText(feedListAdapter.get(position)
						.getAgo());

				view_holder.iv_userLogo_rounded.setImageURI(Uri
						.parse(feedListAdapter.get(position).getUserimage()));
				view_holder.iv_userLogo.setVisibility(View.GONE);
				view_holder.txt_point.setVisibility(View.GONE);
				view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
				view_holder.rl_travel_feed.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (feedListAdapter.get(position).isBlocked()
								|| feedListAdapter.get(position).isView()) {

							if (feedListAdapter.get(position).isView()) {
								if (!feedListAdapter
										.get(position)
										.getNotify_from()
										.equalsIgnoreCase(
												HomeFragmentActivity.login_id)) {
									Bundle data = new Bundle();
									data.putString(
											"user_id",
											feedListAdapter.get(position)
													.getNotify_from());

									Intent i = new Intent(getActivity(),
											ProfileViewActivity.class);
									i.putExtra(
											"profile",
											data);
									startActivity(i);
								}
							} else {
								showDialog("This user's privacy settings is not allowing you to view profile.");
							}
						} else {
							showDialog("This user is no longer available");
						}

					}
				});
			} else if (FEED_TYPE == AppConfig.POINT_POST) {
				// Shows the points badge instead of an avatar; the click follows the new-join rule
				// but takes its messages from string resources.
				view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
				view_holder.rl_exclusive.setVisibility(View.GONE);
				view_holder.rl_commonRoom.setVisibility(View.GONE);

				view_holder.tv_feedValue.setText(feedListAdapter.get(position)
						.getContent());
				view_holder.tv_feeddate.setText(feedListAdapter.get(position)
						.getAgo());

				view_holder.iv_userLogo_rounded.setImageURI(Uri
						.parse(feedListAdapter.get(position).getUserimage()));
				view_holder.iv_userLogo.setVisibility(View.GONE);
				view_holder.txt_point.setVisibility(View.VISIBLE);
				view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
				// Example: points "10" gives "+10".
				view_holder.txt_point.setText("+"
						+ feedListAdapter.get(position).getPoint());
				view_holder.rl_travel_feed.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (feedListAdapter.get(position).isBlocked()
								|| feedListAdapter.get(position).isView()) {

							if (feedListAdapter.get(position).isView()) {
								if (!feedListAdapter
										.get(position)
										.getNotify_from()
										.equalsIgnoreCase(
												HomeFragmentActivity.login_id)) {
									Bundle data = new Bundle();
									data.putString(
											"user_id",
											feedListAdapter.get(position)
													.getNotify_from());
									Intent i = new Intent(getActivity(),
											ProfileViewActivity.class);
									i.putExtra(
											"profile",
											data);
									startActivity(i);
								}
							} else {
								showDialog(getResources().getString(
										R.string.profile_cannot_view_profile));
							}
						} else {
							showDialog(getResources()
									.getString(
											R.string.profile_this_user_no_longer_available));
						}

					}
				});
			}

		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			// Counts the shared list live, so the adapter must be notified after every change to
			// that list.
			return feedListAdapter.size();
		}

		/**
		 * Looks up every view of all three sections once per holder, so binds only set content and
		 * visibility.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			TextView txt_point,tv_commentFeedLikes,tv_exclusiveAgo,tv_exclusiveText;
			TextView tv_exclusiveName,tv_feedValue,tv_exclusiveTitle,tv_feeddate;
			SimpleDraweeView iv_eclusiveIcon,iv_userLogo,iv_userLogo_rounded,iv_userImage;
			ImageView iv_overFlow, iv_commentOverFlow;
			TextView tv_feedername,tv_feederinfo,tv_feedText,tv_feedLikes,tv_feedComments,tv_feeddates;
			RelativeLayout rl_commonRoomTop, rl_commonRoomTopTwo;
			TextView tv_commonRoomTitle2, tv_commonRoomSubtext1, tv_commonRoomAgo;
			RelativeLayout rl_travel_feed, rl_commonRoom, rl_exclusive, rl_exlcusiveBottom;

			public ViewHolder(View view) {
				super(view);

				txt_point = (TextView) view.findViewById(R.id.txt_point);
				tv_commentFeedLikes = (TextView) view.findViewById(R.id.tv_commentFeedLikes);
				tv_exclusiveAgo = (TextView) view.findViewById(R.id.tv_exclusiveAgo);
				tv_exclusiveText = (TextView) view.findViewById(R.id.tv_exclusiveText);
				tv_exclusiveName = (TextView) view.findViewById(R.id.tv_exclusiveName);				
				tv_feedValue = (TextView) view.findViewById(R.id.tv_feedValue);
				tv_exclusiveTitle = (TextView) view.findViewById(R.id.tv_exclusiveTitle);	
				tv_feeddate = (TextView) view.findViewById(R.id.tv_feeddate);				
				
				iv_eclusiveIcon = (SimpleDraweeView) view.findViewById(R.id.iv_eclusiveIcon);
				iv_userLogo = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo);
				iv_userLogo_rounded = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo_rounded);
				iv_userImage = (SimpleDraweeView) view.findViewById(R.id.iv_userImage);
				
				iv_overFlow = (ImageView) view.findViewById(R.id.iv_overFlow);
				iv_commentOverFlow = (ImageView) view.findViewById(R.id.iv_commentOverFlow);
								
				tv_feedername = (TextView) view.findViewById(R.id.tv_feedername);
				tv_feederinfo = (TextView) view.findViewById(R.id.tv_feederinfo);
				tv_feedText = (TextView) view.findViewById(R.id.tv_feedText);
				tv_feedLikes = (TextView) view.findViewById(R.id.tv_feedLikes);
				tv_feedComments = (TextView) view.findViewById(R.id.tv_feedComments);
				tv_feeddates = (TextView) view.findViewById(R.id.tv_feedDates);

				rl_commonRoomTop = (RelativeLayout) view.findViewById(R.id.rl_commonRoomTop);
				rl_commonRoomTopTwo = (RelativeLayout) view.findViewById(R.id.rl_commonRoomTopTwo);

				tv_commonRoomTitle2 = (TextView) view.findViewById(R.id.tv_commonRoomTitle2);
				tv_commonRoomSubtext1 = (TextView) view.findViewById(R.id.tv_commonRoomSubtext1);
				tv_commonRoomAgo = (TextView) view.findViewById(R.id.tv_commonRoomAgo);
				
				rl_travel_feed = (RelativeLayout) view.findViewById(R.id.rl_travel_feed);
				rl_commonRoom = (RelativeLayout) view.findViewById(R.id.rl_commonRoom);
				rl_exclusive = (RelativeLayout) view.findViewById(R.id.rl_exclusive);
				rl_exlcusiveBottom = (RelativeLayout) view.findViewById(R.id.rl_exlcusiveBottom);
			}
		}
	}

	/**
	 * Sends one user action, a report, delete, block, like or unlike of a post or comment, chosen
	 * by the Integer action code passed to execute. On return it closes the progress dialog and
	 * shows feedback for blocks and reports. Post like requests use the post id captured when the
	 * task was created; all other ids are read from the fragment fields on the worker thread.
	 */
	private class ReportFeedsTask extends AsyncTask<Integer, Integer, JSONObject> {
		int isReport;
		/**
		 * Initialized when the task object is constructed on the UI thread, which fixes the liked
		 * post at tap time.
		 */
		private final String likeRoomId = common_room_id;

		@Override
		protected void onPostExecute(JSONObject response) {
			super.onPostExecute(response);
			Log.e("response", "" + response);
			try {
				// Closing the dialog comes first, so it goes away even when the reply lacks the
				// expected fields.
				if (progress_dialogue.isShowing()) {
					progress_dialogue.cancel();
				}
				// The list is cleared and pageNo reset before the reload, so the new page 0
				// replaces every item, whatever status says. If the reply is null or lacks status
				// or message, getString throws first and the list is left as it was.
				if (isReport == AppConfig.BLOCK_FEED_USER) {
					pageNo = 0;
					String status = response.getString("status");
					String message = response.getString("message");

					TravelFeedHomeFragment.friendsTravelFeed.clear();
					new GetNewsFeedTask().execute();

					// status arrives as text and counts as success only when it reads "true", in
					// any letter case.
					if (status.equalsIgnoreCase("true")) {
						commonActions.showSnackToast(lv_friendsTravel,"Successfully Blocked");
						showDialog("Successfully Blocked","You can unblock this user's posts from settings > Blocked Users > Unblock");
					} else {
						commonActions.showSnackToast(lv_friendsTravel,message);
					}

				} else if (isReport == AppConfig.REPORT_FEED || isReport == AppConfig.REPORT_COMMENT) {
					// Reports show a fixed success text or the server's message; likes, unlikes
					// and deletes get no feedback here.
					String status = response.getString("status");
					String message = response.getString("message");
					if (status.equalsIgnoreCase("true")) {
						commonActions.showSnackToast(lv_friendsTravel,"Successfully Reported");
					} else {
						commonActions.showSnackToast(lv_friendsTravel,message);
					}
				} 
				
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		@Override
		protected JSONObject doInBackground(Integer... arg0) {

			// Stays null when building, sending or parsing fails; onPostExecute then only closes
			// the dialog, because its getString calls throw into the catch.
			JSONObject jsonObjRecv = null;
			// The action code is stored in a field of this task on the worker thread, and
			// onPostExecute reads it back to decide which feedback to show.
			isReport = arg0[0];
			try {

				// Local objects shadow the fragment's jsonParams and jsonMain, so action requests
				// never mix keys with the feed request.
				JSONObject jsonParams = new JSONObject();
				JSONObject jsonMain = new JSONObject();
				// Each action code picks a server function and its parameters; a code matching no
				// branch sends empty parameters and no function key.
				if (isReport == AppConfig.REPORT_FEED) {
					jsonParams.put("login_id", sUserName);
					jsonParams.put("common_room_id", common_room_id);
					jsonMain.put("function", "report_common_room");
				} else if (isReport == AppConfig.DELETE_FEED) {
					jsonParams.put("post_id", common_room_id);
					jsonMain.put("function", "delete_common_room");
				} else if (isReport == AppConfig.BLOCK_FEED_USER) {
					jsonParams.put("login_id", sUserName);
					jsonParams.put("user_id",
							user_id);
					jsonMain.put("function", "block_user");
				} else if (isReport == AppConfig.LIKE_FEED) {
					jsonParams.put("common_room_id", likeRoomId);
					jsonParams.put("user_id", sUserName);
					jsonMain.put("function", "common_room_likes");
				} else if (isReport == AppConfig.UNLIKE_FEEDS) {
					jsonParams.put("common_room_id", likeRoomId);
					jsonParams.put("user_id", sUserName);
					jsonMain.put("function", "common_room_likes");
				} else if (isReport == AppConfig.LIKE_COMMENT) {
					jsonParams.put("comment_id", comment_id);
					jsonParams.put("user_id", sUserName);
					jsonParams.put("common_room_id", common_room_id);
					jsonMain.put("function", "common_room_comment_likes");
					// The puts after the chain write these same two keys again with the same
					// values.
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("token", "");
				} else if (isReport == AppConfig.DELETE_COMMENT) {
					jsonParams.put("comment_id", comment_id);
					jsonParams.put("user_id", user_id);
					jsonMain.put("function", "common_room_comment_delete");
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("token", "");
				} else if (isReport == AppConfig.REPORT_COMMENT) {
					jsonParams.put("comment_id", comment_id);
					jsonParams.put("user_id", sUserName);
					jsonMain.put("function", "common_room_comment_report");
				}



				// Every request carries its parameters and an empty token.
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("token", "");

				// Posts to the client base URL from resources; the helper is built with the stored
				// user id.
				OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id", null));
				String json = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
				// A reply that is not a JSON object throws here and leaves jsonObjRecv null.
				jsonObjRecv = new JSONObject(json);


			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonObjRecv;

		}

	}
	/**
	 * Fetches one page of the friends feed, function "travel_feed" with type "1", on a worker
	 * thread and merges it into the shared list on the UI thread.
	 */
	private class GetNewsFeedTask extends AsyncTask<String, Integer, String> {
		/**
		 * The page is captured at construction, so later changes to pageNo do not change what this
		 * task asks for; onPostExecute compares the two to spot a stale reply.
		 */
		private final int requestPage = pageNo;
		// can use UI thread here
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Anchored on the loader view and shown for every request, scroll loads included.
			Snackbar.make(loader,"Loading...",Snackbar.LENGTH_LONG).show();
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try {

				// login_id is the stored user id, null when none was saved.
				jsonParams.put("login_id", sUserName);
				jsonParams.put("type", "1");
				jsonParams.put("page", requestPage);
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "travel_feed");
				jsonMain.put("token", "");

				OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id", null));
				json = example.post(getActivity().getResources().getString(R.string.app_baseurl_client), jsonMain.toString());

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// null when the request fails; new JSONObject then throws in onPostExecute and the
			// catch only logs it.
			return json;
		}

		// use the result to update UI on the UI thread
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("JSON RESPONSE", result+"");
			// Drops a reply whose page no longer matches, e.g. a page 2 reply arriving after a
			// refresh set pageNo to 0. It returns before the spinner is stopped or flag_loading
			// set; the refresh's own reply does both.
			if (requestPage != pageNo) {
				return;
			}
			try {
				if (progress_dialogue.isShowing()) {
					progress_dialogue.cancel();
				}
				// Stops the pull-to-refresh spinner for every reply that is kept, success or not.
				swipe_containerFriendsTravel.setRefreshing(false);
				// The scroll gate reopens on every response, so a failed request does not block
				// later page loads.
				flag_loading = true;
				JSONObject resultJSON = new JSONObject(result);
				// status must be a JSON boolean; when it is false nothing is added and pageNo does
				// not move.
				boolean status = resultJSON.getBoolean("status");
				if (status) {
					JSONArray resultFeedArray = resultJSON
							.getJSONArray("feed");

					if (resultFeedArray.length() > 0) {

						tv_noPost.setVisibility(View.GONE);
						lv_friendsTravel.setVisibility(View.VISIBLE);

						// Pagination stays on after a non-empty page. The scroll listener cleared
						// the flag, so no second request for the same page could start while this
						// one was in flight.
						flag_loading = true;
						// Since requestPage equals pageNo here, this is the page 0 reply; old
						// items are cleared only now that new data is in hand, so a refresh keeps
						// showing the old list until its reply arrives.
						if (pageNo == 0) {
							TravelFeedHomeFragment.friendsTravelFeed.clear();
						}

						for (int i = 0; i < resultFeedArray.length(); i++) {

							JSONObject newsFeedObject = resultFeedArray
									.getJSONObject(i);
							// getString and getInt throw on a missing key; the catch then ends the
							// loop, so rows parsed so far stay in the list without a redraw and
							// pageNo does not advance.
							String about_id = newsFeedObject
									.getString("about_id");
							String notify_from = newsFeedObject
									.getString("notify_from");
							String username = newsFeedObject
									.getString("username");
							String full_name = newsFeedObject
									.getString("full_name");
							String ago = newsFeedObject.getString("ago");
							String date = newsFeedObject.getString("date");
							String nationality = newsFeedObject
									.getString("nationality");
							String userimage = newsFeedObject
									.getString("userimage");

							String view = newsFeedObject.getString("view");
							String content = newsFeedObject
									.getString("content");
							int FeedType = newsFeedObject.getInt("type");
							String point = CommonActions.getString(newsFeedObject, "points");
							NewsFeed newsFeed = new NewsFeed(ago, content, nationality, date, FeedType,
									full_name, about_id, userimage, username, point);

							// "Y" in any letter case lets the profile open; any other value sets
							// view to false.
							if (view.equalsIgnoreCase("Y")) {
								newsFeed.setView(true);
							} else {
								newsFeed.setView(false);
							}

							// blocked is false only for "N" in any letter case, so "n" gives
							// false, while "Y" or any other value gives true.
							if (newsFeedObject.getString("blocked")
									.equalsIgnoreCase("N")) {
								newsFeed.setBlocked(false);
							} else {
								newsFeed.setBlocked(true);
							}
							String age = newsFeedObject.getString("age");
							String gender = newsFeedObject.getString("gender");

							newsFeed.setGender(gender);
							newsFeed.setAge(age);
							
							newsFeed.setNotify_from(notify_from);

							// Common-room items also carry the message, like state, counts and
							// room id; the room id becomes the item's post id, used by the like,
							// delete and report requests.
							if(FeedType == AppConfig.COMMON_ROOM_POST || FeedType == AppConfig.LIKE_COMMON_ROOM_POST || FeedType == AppConfig.COMMENT_COMMON_ROOM_POST)
							{
								String room_message = newsFeedObject.getString("room_message");
								String is_liked = newsFeedObject.getString("is_liked");
								int likes_count = newsFeedObject.getInt("likes_count");
								int comments_count = newsFeedObject.getInt("comments_count");
								content = newsFeedObject.getString("content");
								int common_room_id = newsFeedObject.getInt("common_room_id");

								newsFeed.setRoom_message(room_message);
								newsFeed.setIs_liked(is_liked);
								newsFeed.setLikes_count(likes_count);
								newsFeed.setComments_count(comments_count);
								newsFeed.setContent(content);

								newsFeed.setPost_id(common_room_id);
								newsFeed.setPostType(CommonActions.getInt(newsFeedObject,"post_type"));

							} 
							else if (FeedType == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
								String room_message = newsFeedObject
										.getString("room_message");
								String is_liked = newsFeedObject
										.getString("is_liked");
								int likes_count = newsFeedObject
										.getInt("likes_count");
								content = newsFeedObject
										.getString("content");

								// The comment id is used by comment like, delete and report, and
								// comment_user_id decides the comment overflow menu.
								int comment_id = newsFeedObject.getInt("comment_id");

								newsFeed.setRoom_message(room_message);
								newsFeed.setIs_liked(is_liked);
								newsFeed.setLikes_count(likes_count);
								newsFeed.setContent(content);

								newsFeed.setComment_id(comment_id);
								newsFeed.setComment_user_id(newsFeedObject.getString("comment_user_id"));

							} else if (FeedType == AppConfig.NEAR_BY_EXCLUSIVE) {
								String title = newsFeedObject.getString("title");
								String offer_title = newsFeedObject.getString("offer_title");
								int excl_category = newsFeedObject.getInt("excl_category");

								newsFeed.setTitle(title);
								newsFeed.setOffer_title(offer_title);
								newsFeed.setExcl_category(excl_category);

							}  else if (FeedType == AppConfig.USER_GOT_STAMP) {
								// Stamp items replace the user image with the passport image URL
								// resource followed by the country code and ".png", e.g. code "FR"
								// gives that URL plus "FR.png".
								String country_code = newsFeedObject
										.getString("country_code");
								userimage = getActivity().getResources().getString(
										R.string.passport_image_url)
										+ country_code + ".png";
								newsFeed.setUserimage(userimage);
								newsFeed.setCountry_code(country_code);

							} else if (FeedType == AppConfig.USER_ADDED_ENROUTR) {
								String country_code = newsFeedObject
										.getString("country_code");
								// En-route items use the flag URL resource plus the code and
								// "-213x142.png", e.g. "FR-213x142.png".
								userimage = getActivity().getResources().getString(R.string.flag_url)+country_code+"-213x142.png";

								String from_date = newsFeedObject
										.getString("from_date");
								String to_date = newsFeedObject
										.getString("to_date");
								newsFeed.setUserimage(userimage);
								newsFeed.setCountry_code(country_code);
								newsFeed.setFrom_date(from_date);
								newsFeed.setTo_date(to_date);

							} 

							// Appended after any earlier pages, so the server's order holds within
							// and across pages.
							TravelFeedHomeFragment.friendsTravelFeed.add(newsFeed);
						}
					} else {
						// An empty page sets flag_loading false, so scrolling no longer asks for
						// more pages until a later request returns. The "no posts" view is
						// shown only when the very first page is empty.
						flag_loading = false;
						if (pageNo == 0) {
							tv_noPost.setVisibility(View.VISIBLE);
							lv_friendsTravel.setVisibility(View.GONE);
							commonActions.showSnackToast(lv_friendsTravel,"Stay updated with your friends travels here!");
						}
					}
					// Reached for every status-true reply, so even an empty page redraws and
					// advances pageNo; further scroll loads stay off until flag_loading is set
					// again.
					loadFeedList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
