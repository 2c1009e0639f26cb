/*
 * Shows the comments, or the answers, on one common-room post, and lets the user post, delete,
 * like, vote on and report them. getData reads the room id and post type, and onCreate starts a
 * GetCommentsTask to load the list. That one task class sends every request, picked by the integer
 * code passed to execute, and its onPostExecute updates commentMainList, the same list object that
 * CommentAdapter draws from. Row and popup handlers set the shared fields comment_id,
 * answerVoteType and selectedPosition before they start a task. Every task adds keys to the same
 * jsonParams and jsonMain objects, so keys set by an earlier request are still present in later
 * ones.
 */
package com.selrovio.backpackr.commonroom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.Comment;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends AppCompatActivity {

	/**
	 * Helper used for the connectivity check, for reading the message box and for snackbar
	 * messages.
	 */
	CommonActions network;

	EditText et_message;
	/**
	 * Both are created once in onCreate and reused by every task; jsonParams is nested inside
	 * jsonMain under "parameters".
	 */
	JSONObject jsonMain, jsonParams;

	SwipeMenuListView lv_commentList;

	/**
	 * comment_id holds the id of the row last acted on. Delete, like, vote and overflow handlers
	 * set it before creating a task.
	 */
	String common_room_id, comment_id;

	/**
	 * The same list instance is handed to CommentAdapter, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<Comment> commentMainList = new ArrayList<>();

	CommentAdapter commentAdapter;

	Dialog commentsDialogue;
	String user_id;
	ProgressDialog progress_dialogue;

	/**
	 * Text being posted. It is escaped with escapeJava before sending and unescaped back into the
	 * message box if posting fails.
	 */
	String comment = "";
	/**
	 * Sent as "page". The shown code only ever sets it to 0, and on page 0 a load replaces the
	 * whole list.
	 */
	int pageNo = 0;
	Button iv_send;

	int whichTask = 0;
	/**
	 * Set to true when the first load is started with a connection.
	 */
	public static boolean isFriendListShown = false;

	SharedPreferences sharedpreferences = null;
	SharedPreferences.Editor editor = null;

	/**
	 * 3 shows the vote controls and hides likes; 1 and 2 show likes and hide votes; other values
	 * leave row visibility unchanged.
	 */
	int postType;
	/**
	 * Counts loaded comments written by the current user. It is only ever incremented, across
	 * every load, and with post type 3 it decides whether the vote hint may appear.
	 */
	int is_user_add_cmnt = 0;
	/**
	 * 1 is an up vote, 2 a down vote, 3 cancels a vote; the vote toggles set it and each task
	 * copies it when created.
	 */
	int answerVoteType;
	boolean commentAsAnswer = false;

	/**
	 * Reads the "profile" bundle from the intent. If that extra is missing, data is null and the
	 * first call throws, so the catch loads the room id (default "0") and the post type from
	 * preferences instead. In that case commentAsAnswer stays false. The post type is stored there
	 * as a string, so "3" parses to 3.
	 */
	public void getData() {
		try {
			Bundle data = getIntent().getBundleExtra("profile");
			commentAsAnswer = data.getBoolean("commentAsAnswer", false);
			common_room_id = data.getString("common_room_id", "");
			postType = data.getInt("post_type");

		} catch (NullPointerException e) {

			sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS,
					Context.MODE_PRIVATE);
			common_room_id = sharedpreferences.getString("common_room_id", "0");
			postType = Integer.parseInt(sharedpreferences.getString(
					"post_type", '0' + ""));
			Log.e("in commnt room", postType + "");
		}
	}

	/**
	 * The order matters: preferences and the network helper are needed by getData, and init must
	 * run before the load starts, because onPostExecute and the offline snackbar both use views
	 * that init finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		jsonParams = new JSONObject();
		jsonMain = new JSONObject();
		network = new CommonActions(CommentListActivity.this);
		progress_dialogue = new ProgressDialog(CommentListActivity.this);
		sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS,
				Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		user_id = sharedpreferences.getString("user_id", null);

		getData();

		// The flag from the bundle decides only the title.
		setTitle(commentAsAnswer ? "Answers" : "Comments");

		init();

		if (network.isNetworkConnected()) {
			new GetCommentsTask().execute(AppConfig.GET_COMMENTS);
			isFriendListShown = true;
		} else
			network.showSnackToast(et_message, "Please connect to internet");

		// Opening the list clears any pending room-comment notification and its count.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(AppConfig.NOTIFICATION_ID_ROOM_COMMENT);
		editor.putInt(AppConfig.PREF_COMMENT_COUNT, 0).apply();
	}

	/**
	 * The up button closes this screen; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean return_value;
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return_value = true;
				break;

			default:
				return_value = super.onOptionsItemSelected(item);
		}
		return return_value;
	}

	/**
	 * Builds the adapter with whichParent 0, so tapping a hashtag searches with
	 * "list_common_room".
	 */
	private void init() {
		commentAdapter = new CommentAdapter(CommentListActivity.this, commentMainList, 0);

		lv_commentList = (SwipeMenuListView) findViewById(R.id.lv_commentList);

		et_message = (EditText) findViewById(R.id.et_message);
		iv_send = (Button) findViewById(R.id.iv_send);

		// Swipe-menu actions act only on rows whose user_id matches HomeFragmentActivity.login_id,
		// and only index 0, delete, does anything. Returning false leaves the menu handling to the
		// list.
		lv_commentList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				if (commentMainList.get(position).getUser_id().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
					switch (index) {
						case 0: // delete
							deleteChatAlert(position);
							break;
						default:
							break;
					}
				}
				return false;
			}
		});

		lv_commentList.setAdapter(commentAdapter);
		// An empty message only shows a snackbar. Otherwise the box is cleared, a progress dialog
		// is shown and the text is escaped before ADD_COMMENTS runs. The catch is empty, so the
		// post is still sent if escaping throws.
		iv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonActions.hideSoftKeyboard(CommentListActivity.this);
				comment = network.getTextFrom(et_message);
				if (!comment.equalsIgnoreCase("")) {
					try {
						et_message.setText("");
						progress_dialogue.setMessage("Please wait");
						progress_dialogue.setCancelable(false);
						progress_dialogue.show();

						// For example, a typed line break becomes the two characters backslash and
						// n; onPostExecute reverses this with unescapeJava on failure.
						comment = StringEscapeUtils.escapeJava(comment);
					} catch (Exception e) {
					}
					new GetCommentsTask()
							.execute(AppConfig.ADD_COMMENTS);
				} else {
					Snackbar.make(lv_commentList, "Please add your comment", Snackbar.LENGTH_SHORT).show();
				}
			}
		});

		// A single popup dialog is built here and reused by showAddPopUp, which looks up its views
		// again on each call.
		commentsDialogue = new Dialog(CommentListActivity.this);
		commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commentsDialogue.setContentView(R.layout.alert_comments_list);

		// A row whose blocked flag is "Y" shows a notice instead of opening the profile. Other
		// rows open the profile screen with the row's user_id.
		lv_commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (commentMainList.get(i).getBlocked().equals("Y")) {
					showDialog("This user is no longer available");
				} else {
					Bundle data = new Bundle();
					data.putString("user_id", commentMainList.get(i).getUser_id());
					Intent i2 = new Intent(CommentListActivity.this, ProfileViewActivity.class);
					i2.putExtra("profile", data);
					startActivity(i2);
				}
			}
		});
	}

	/**
	 * On Yes, the row is removed from the list and redrawn before the server is asked. The delete
	 * request reads the shared comment_id when it runs, not the copy the task takes at creation.
	 */
	public void deleteChatAlert(final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				CommentListActivity.this);
		alertDialogBuilder.setTitle("Delete");
		alertDialogBuilder
				.setMessage("Are you sure want to delete this conversation ?");
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								comment_id = commentMainList.get(position).getId();
								commentMainList
										.remove(position);
								commentAdapter
										.notifyDataSetChanged();
								new GetCommentsTask()
										.execute(AppConfig.DELETE_COMMENT);
							}
						})

				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		alertDialogBuilder.show();
	}
	/**
	 * Informational dialog; its button only closes it.
	 */
	public void showVoteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "Nice one! every upvote your response gets earns you 5 points";
		builder.setMessage(message);
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	/**
	 * Every request is one instance of this task. The code passed to execute is stored in
	 * whichTask so onPostExecute can handle the reply the same way.
	 */
	private class GetCommentsTask extends AsyncTask<Integer, Integer, String> {

		int whichTask;
		// Copied when the task is created, so a like or vote sends the row that was tapped.
		final String taskCommentId = comment_id;
		final int taskVoteType = answerVoteType;

		@Override
		protected String doInBackground(Integer... params) {
			// Stays null for any code that matches no branch.
			String respons = null;
			whichTask = params[0];
			try {
				// The load posts the function name "common_room_comment_list" with room, user and
				// page as JSON to the base URL.
				if (whichTask == AppConfig.GET_COMMENTS) {
					jsonParams.put("common_room_id", common_room_id);
					jsonParams.put("user_id", user_id);
					jsonParams.put("page", pageNo);

					jsonMain.put("function", "common_room_comment_list");
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("token", "");

					OkHTTPPost example = new OkHTTPPost(CommentListActivity.this, sharedpreferences.getString("user_id", null));
					respons = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
				} else if (whichTask == AppConfig.ADD_COMMENTS) {
					Log.e("common_room_id", common_room_id + " id");
					Log.e("comment", comment + " id");
					Log.e("user_id", user_id + " id");

					// Posting uses a multipart form sent with run() to the "/common_room_comment"
					// path instead of the JSON post. The inner catch leaves the result null on
					// failure, which onPostExecute treats as a failed post.
					RequestBody requestBody = new MultipartBuilder()
							.type(MultipartBuilder.FORM)
							.addFormDataPart("common_room_id", common_room_id)
							.addFormDataPart("comment", comment)
							.addFormDataPart("user_id", user_id)
							.build();

					OkHTTPPost example = new OkHTTPPost(CommentListActivity.this, sharedpreferences.getString("user_id", null));
					try {
						respons = example.run(getResources().getString(R.string.app_baseurl_client) + "/common_room_comment", requestBody);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (whichTask == AppConfig.DELETE_COMMENT) {
					// Unlike like and vote, delete reads the shared field at run time.
					jsonParams.put("comment_id", comment_id);
					jsonParams.put("user_id", user_id);

					jsonMain.put("function", "common_room_comment_delete");
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("token", "");

					OkHTTPPost example = new OkHTTPPost(CommentListActivity.this, sharedpreferences.getString("user_id", null));
					respons = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
				} else if (whichTask == AppConfig.LIKE_COMMENT) {
					// The same request is sent for a like and an unlike; no liked state is
					// included.
					jsonParams.put("comment_id", taskCommentId);
					jsonParams.put("user_id", user_id);
					jsonParams.put("common_room_id", common_room_id);

					jsonMain.put("function", "common_room_comment_likes");
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("token", "");

					OkHTTPPost example = new OkHTTPPost(CommentListActivity.this, sharedpreferences.getString("user_id", null));
					respons = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
				} else if (whichTask == AppConfig.VOTE_COMMENT) {
					jsonParams.put("comment_id", taskCommentId);
					jsonParams.put("user_id", user_id);
					// The vote type 1, 2 or 3 copied when the task was created.
					jsonParams.put("type", taskVoteType);

					jsonMain.put("function", "vote_answer");
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("token", "");

					OkHTTPPost example = new OkHTTPPost(CommentListActivity.this, sharedpreferences.getString("user_id", null));
					respons = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
				} else if (whichTask == AppConfig.REPORT_COMMENT) {
					// Report also reads the shared field at run time; the overflow click set it
					// before the popup opened.
					jsonParams.put("comment_id", comment_id);
					jsonParams.put("user_id", user_id);

					jsonMain.put("function", "common_room_comment_report");
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("token", "");

					OkHTTPPost example = new OkHTTPPost(CommentListActivity.this, sharedpreferences.getString("user_id", null));
					respons = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null if the request threw, or if the code matched no branch.
			return respons;
		}

		/**
		 * The progress dialog is dismissed first, for every request code. Any exception while
		 * parsing or updating is caught and printed, so the screen keeps whatever state it had
		 * reached.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (progress_dialogue.isShowing())
					progress_dialogue.dismiss();
				if (whichTask == AppConfig.GET_COMMENTS) {
					if (result == null) {
						Snackbar.make(lv_commentList, "Unable to load comments", Snackbar.LENGTH_SHORT).show();
						return;
					}
					// If the status is false, nothing changes and no message is shown.
					JSONObject commentJSON = new JSONObject(result);
					if (commentJSON.getBoolean("status")) {
						JSONArray commentList = commentJSON.getJSONArray("comments");
						// Page 0 replaces the list, also when the reply is empty.
						if (pageNo == 0)
							commentMainList.clear();
						if (commentList.length() > 0) {
							for (int i = 0; i < commentList.length(); i++) {
								JSONObject commentJSONOBJ = commentList.getJSONObject(i);

								String id = CommonActions.getString(commentJSONOBJ, "id");
								String ago = CommonActions.getString(commentJSONOBJ, "ago");
								// getString throws if a key is missing. Rows added before that
								// point stay in the list, but the adapter is not notified.
								String blocked = commentJSONOBJ.getString("blocked");
								String comment = commentJSONOBJ.getString("comment");
								String comment_date = commentJSONOBJ.getString("comment_date");
								// This local holds the info line shown under the name, not a room
								// id. For age "24", gender "M" and nationality "NZ" it reads "24
								// M, NZ".
								String common_room_id = commentJSONOBJ.getString("age")
										+ " " + commentJSONOBJ.getString("gender") + ", "
										+ commentJSONOBJ.getString("nationality");
								String country_code = commentJSONOBJ.getString("country_code");
								String user_id = commentJSONOBJ.getString("user_id");
								// The local user_id shadows the field, so the comparison names the
								// field explicitly.
								if (user_id.equals(CommentListActivity.this.user_id))
									is_user_add_cmnt++;

								String userimage = commentJSONOBJ.getString("userimage");
								String username = commentJSONOBJ.getString("username");
								Comment com = new Comment(ago, blocked, comment, comment_date, common_room_id, country_code, id, user_id, userimage, username);
								// The server count is stored twice. The like handler counts on
								// from the displayed count, not from the second copy.
								com.setLikecount(commentJSONOBJ.getString("likes_count"));
								com.setLikeCountOrginal(commentJSONOBJ.getString("likes_count"));
								com.setLiked(commentJSONOBJ.getString("is_liked"));
								com.setVoteCount(CommonActions.getInt(commentJSONOBJ, "vote_count").intValue());
								com.setVoteStatus(CommonActions.getInt(commentJSONOBJ, "vote_status").intValue());

								commentMainList.add(com);
							}
							commentAdapter.notifyDataSetChanged();
							// Scrolls to the last row after every non-empty load.
							lv_commentList.setSelection(commentAdapter.getCount() - 1);
						} else {
							// Still notifies, so a cleared page-0 list shows as empty.
							commentAdapter.notifyDataSetChanged();
							Snackbar.make(lv_commentList, "No comments found", Snackbar.LENGTH_SHORT).show();
						}
					}
				} else if (whichTask == AppConfig.ADD_COMMENTS) {
					// No reply puts the user's text back unescaped, so the user can try again.
					if (result == null) {
						et_message.setText(StringEscapeUtils.unescapeJava(comment));
						Snackbar.make(lv_commentList, "Unable to post your comment, please try again", Snackbar.LENGTH_SHORT).show();
						return;
					}
					JSONObject commentJSON = new JSONObject(result);
					if (commentJSON.getBoolean("status")) {
						// A successful post reloads from page 0. The reload runs asynchronously,
						// so the vote-hint check below sees the count from earlier loads, not from
						// this one.
						pageNo = 0;
						new GetCommentsTask().execute(AppConfig.GET_COMMENTS);
						// On a question post (type 3), the user's first answer shows the vote hint
						// once; the preference flag "Flag_vote" set to "1" stops it from appearing
						// again.
						if (postType == 3 && is_user_add_cmnt == 0) {
							SharedPreferences preferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
							editor = preferences.edit();
							String flagValue = preferences.getString("Flag_vote", "0");
							if (!flagValue.equals("1")) {
								showVoteDialog();
							}
							editor.putString("Flag_vote", "1");
							editor.apply();
						}
					} else {
						et_message.setText(StringEscapeUtils.unescapeJava(comment));
						Snackbar.make(lv_commentList, "Unable to post your comment, please try again", Snackbar.LENGTH_SHORT).show();
					}
				} else if (whichTask == AppConfig.DELETE_COMMENT) {
					// The row was already removed locally. A false status shows nothing and does
					// not put the row back.
					JSONObject commentJSON = new JSONObject(result);
					if (commentJSON.getBoolean("status")) {
						Snackbar.make(lv_commentList, "Comment Deleted", Snackbar.LENGTH_SHORT).show();
					}
				} else if (whichTask == AppConfig.VOTE_COMMENT) {
					// Only a failure shows the server message; the toggles and count already
					// changed locally are not reverted.
					JSONObject commentJSON = new JSONObject(result);
					if (!commentJSON.getBoolean("status")) {
						Snackbar.make(lv_commentList, CommonActions.getString(commentJSON, "message"), Snackbar.LENGTH_SHORT).show();
					}
				} else if (whichTask == AppConfig.REPORT_COMMENT) {
					// The server's message is shown whatever the status is.
					Snackbar.make(lv_commentList, CommonActions.getString(new JSONObject(result), "message"), Snackbar.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Draws rows from the list passed in, which here is commentMainList. whichParent chooses the
	 * search function used by hashtag taps.
	 */
	public class CommentAdapter extends BaseAdapter {

		Context context;
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		LayoutInflater laytout_inflator;
		DisplayImageOptions options;
		ImageLoader imageLoader = ImageLoader.getInstance();
		int whichParent = 0;

		public CommentAdapter(Context _context,
							  ArrayList<Comment> feedListAdapter, int i) {
			context = _context;
			commentList = feedListAdapter;
			laytout_inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.no_image)
					.showStubImage(R.drawable.no_image)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().build();
			whichParent = i;
		}

		@Override
		public int getCount() {
			return commentList.size();

		}

		/**
		 * Returns no item and id 0, so click handlers read commentMainList by position instead.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles rows through the ViewHolder kept as the view's tag. Every listener is
		 * reassigned on each bind, so the position it captures always matches the row currently
		 * shown.
		 */
		@Override
		public View getView(final int possition, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder view_holder;

			if (convertView == null) {
				v = laytout_inflator.inflate(R.layout.template_comments_list, null);
				view_holder = intitViews(v);
				v.setTag(view_holder);
			} else
				view_holder = (ViewHolder) v.getTag();

			final ViewHolder holder = view_holder;

			view_holder.tv_feedername.setText(commentList.get(possition).getUsername());
			view_holder.tv_feederinfo.setText(commentList.get(possition).getCommon_room_id());

			// Hashtag spans are set first, then web URLs are linked on the same text.
			setTags(view_holder.tv_feedText, commentList.get(possition).getComment());
			Linkify.addLinks(view_holder.tv_feedText, Linkify.WEB_URLS);

			view_holder.tv_feeddate.setText(commentList.get(possition).getAgo());

			view_holder.iv_userLogo.setImageURI((Uri.parse(commentList.get(possition).getUserimage())));
			view_holder.tv_feedLikes.setText(commentList.get(possition).getLikecount());

			// "Y" draws fav_fill, anything else fav_liked.
			if (commentList.get(possition).getLiked().equals("Y"))
				view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_fill, 0, 0, 0);
			else
				view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_liked, 0, 0, 0);

			view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// comment_id is a shared field copied by the background task when it is
					// created, so it has to be set before the task is made.
					comment_id = commentList.get(possition).getId();
					if (commentList.get(possition).getLiked().equals("Y")) {
						commentList.get(possition).setLiked("N");
						String likecount = commentList.get(possition).getLikecount();
						// Unliking "3" shows "2"; unliking "0" stays at "0" but still marks the
						// row unliked.
						int likeCnt = Integer.parseInt(likecount);
						// Unliking never drops the count below zero. Both branches count on from
						// the value currently shown.
						if (likeCnt > 0)
							commentList.get(possition).setLikecount((likeCnt - 1) + "");
					} else {
						commentList.get(possition).setLiked("Y");
						String likecount = commentList.get(possition).getLikecount();
						int likeCnt = Integer.parseInt(likecount);
						commentList.get(possition).setLikecount((likeCnt + 1) + "");
					}
					// The list is updated before the server replies and is not reverted if the
					// request fails.
					new GetCommentsTask().execute(AppConfig.LIKE_COMMENT);
					notifyDataSetChanged();
				}
			});

			// Tapping the avatar opens the profile without checking the blocked flag.
			view_holder.iv_userLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle data = new Bundle();
					data.putString("user_id", commentList.get(possition).getUser_id());
					Intent i = new Intent(context, ProfileViewActivity.class);
					i.putExtra("profile", data);
					context.startActivity(i);
				}
			});


			// Both shared fields must be set before the popup opens, because its delete and report
			// actions read them.
			view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					comment_id = commentList.get(possition).getId();
					selectedPosition = possition;
					showAddPopUp(commentList.get(possition).getUser_id(), commentList.get(possition).getLikecount());
				}
			});

			// By the time the click runs, the toggle has already flipped, so checked means a new
			// up vote (1) and unchecked cancels (3). setVoteCount reads the down toggle before
			// setVoteToggle clears it. For example, a count of 5 with down checked becomes 7.
			view_holder.chk_arrow_question_up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (network.isNetworkConnected()) {
						answerVoteType = (holder.chk_arrow_question_up.isChecked()) ? 1 : 3;
						comment_id = commentList.get(possition).getId();
						new GetCommentsTask().execute(AppConfig.VOTE_COMMENT);
						int voteCount = commentList.get(possition).getVoteCount();
						voteCount = setVoteCount(true, answerVoteType, voteCount,
								holder.chk_arrow_question_up,
								holder.chk_arrow_question_down);
						setVoteToggle(answerVoteType, holder.chk_arrow_question_up, holder.chk_arrow_question_down);
						holder.tv_feedComments.setText(String.valueOf(voteCount));
						commentList.get(possition).setVoteCount(voteCount);
					} else {
						// Offline, the flip the click just made is undone and nothing is sent.
						holder.chk_arrow_question_up.setChecked(!holder.chk_arrow_question_up.isChecked());
						network.showSnackToast(et_message,"Please connect to internet");
					}
				}
			});

			// Checked means a down vote (2), unchecked cancels (3). A count of 5 with up checked
			// becomes 3, and cancelling a down vote of 5 gives 6.
			view_holder.chk_arrow_question_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (network.isNetworkConnected()) {
						comment_id = commentList.get(possition).getId();
						answerVoteType = (holder.chk_arrow_question_down.isChecked()) ? 2 : 3;
						new GetCommentsTask().execute(AppConfig.VOTE_COMMENT);
						int voteCount = commentList.get(possition).getVoteCount();
						voteCount = setVoteCount(false, answerVoteType, voteCount,
								holder.chk_arrow_question_up,
								holder.chk_arrow_question_down);
						setVoteToggle(answerVoteType, holder.chk_arrow_question_up, holder.chk_arrow_question_down);
						holder.tv_feedComments.setText(String.valueOf(voteCount));
						commentList.get(possition).setVoteCount(voteCount);
					} else {
						holder.chk_arrow_question_down.setChecked(!holder.chk_arrow_question_down.isChecked());
						network.showSnackToast(et_message,"Please connect to internet");
					}
				}
			});

			// Only types 1 to 3 set visibility. For type 3, the stored count and the server's
			// vote_status drive the vote widgets.
			switch (postType) {
				case 1:
					view_holder.tv_feedLikes.setVisibility(View.VISIBLE);
					view_holder.l_vote.setVisibility(View.GONE);
					break;
				case 2:
					view_holder.tv_feedLikes.setVisibility(View.VISIBLE);
					view_holder.l_vote.setVisibility(View.GONE);
					break;
				case 3:
					view_holder.tv_feedLikes.setVisibility(View.INVISIBLE);
					view_holder.l_vote.setVisibility(View.VISIBLE);
					view_holder.tv_feedComments.setText(String.valueOf(commentList.get(possition).getVoteCount()));
					setVoteToggle(commentList.get(possition).getVoteStatus(),
							view_holder.chk_arrow_question_up,
							view_holder.chk_arrow_question_down);
					break;
			}

			return v;
		}

		/**
		 * Status 1 checks up and clears down, 2 does the reverse, and any other value clears both
		 * and enables both. The same mapping is used for the server's vote_status.
		 */
		private void setVoteToggle(int status, ToggleButton toggle_up, ToggleButton toggle_down) {
			switch (status) {
				case 1: // UP Vote
					toggle_up.setChecked(true);
					toggle_down.setChecked(false);
					toggle_down.setEnabled(true);
					break;
				case 2: // DOWN Vote
					toggle_up.setChecked(false);
					toggle_up.setEnabled(true);
					toggle_down.setChecked(true);
					break;
				default: // NO Vote or Cancel Vote
					toggle_up.setChecked(false);
					toggle_down.setChecked(false);
					toggle_up.setEnabled(true);
					toggle_down.setEnabled(true);
					break;
			}
		}

		/**
		 * Must run before setVoteToggle, because it reads the opposite toggle's old state:
		 * switching sides moves the count by 2, a fresh vote by 1. Status 3 undoes one vote in the
		 * direction of the tapped arrow, and other statuses return the count unchanged.
		 */
		private int setVoteCount(boolean fromUpvote, int status, int voteCount,
								 ToggleButton toggle_up, ToggleButton toggle_down) {
			switch (status) {
				case 1: // UP Vote
					if (toggle_down.isChecked())
						voteCount += 2;
					else
						voteCount += 1;
					break;
				case 2: // DOWN Vote
					if (toggle_up.isChecked())
						voteCount -= 2;
					else
						voteCount -= 1;
					break;
				case 3: // NO Vote or Cancel Vote
					if (fromUpvote) voteCount -= 1;
					else voteCount += 1;
					break;
			}
			return voteCount;
		}

		/**
		 * Runs once per inflated row; later binds reuse the holder.
		 */
		public ViewHolder intitViews(View view) {
			ViewHolder view_holder = new ViewHolder();
			view_holder.iv_userLogo = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo);
			view_holder.iv_overFlow = (ImageView) view.findViewById(R.id.iv_overFlow);
			view_holder.tv_feedername = (TextView) view.findViewById(R.id.tv_feedername);
			view_holder.tv_feederinfo = (TextView) view.findViewById(R.id.tv_feederinfo);
			view_holder.tv_feedText = (TextView) view.findViewById(R.id.tv_feedText);
			view_holder.tv_feedLikes = (TextView) view.findViewById(R.id.tv_feedLikes);
			view_holder.tv_feedComments = (TextView) view.findViewById(R.id.tv_feedComments);
			view_holder.tv_feeddate = (TextView) view.findViewById(R.id.tv_feedDates);
			view_holder.l_vote = view.findViewById(R.id.l_vote);
			view_holder.chk_arrow_question_down = (ToggleButton) view.findViewById(R.id.chk_arrow_question_down);
			view_holder.chk_arrow_question_up = (ToggleButton) view.findViewById(R.id.chk_arrow_question_up);
			return view_holder;
		}

		/**
		 * Scans the text once. A '#' starts a tag, and a space or the last character ends it; each
		 * tag, including its '#', becomes a clickable span. A second '#' before any space restarts
		 * the tag, so in "#a#b" only "#b" is linked. Empty text produces no spans.
		 */
		public void setTags(TextView pTextView, String pTagString) {

			SpannableString string = new SpannableString(pTagString);

			int start = -1;
			for (int i = 0; i < pTagString.length(); i++) {
				if (pTagString.charAt(i) == '#') {
					start = i;
				} else if (pTagString.charAt(i) == ' ' || (i == pTagString.length() - 1 && start != -1)) {
					if (start != -1) {
						// At the last character, unless it is a space, the end index is moved one
						// past it so substring includes that character. In "go #x", the tag is "#x" at 3..5. The loop's
						// own increment then ends the loop.
						if (i == pTagString.length() - 1 && pTagString.charAt(i) != ' ') {
							i++;
						}

						// The tag text, with its leading '#', is passed on as the search key.
						final String tag = pTagString.substring(start, i);
						string.setSpan(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								Intent hashTag = new Intent(context, ShowHashTagCommonRoomActivity.class);
								// Values of whichParent other than 0 and 1 start nothing, but the
								// tap is still logged.
								if (whichParent == 0) {
									hashTag.putExtra("searchKey", tag);
									hashTag.putExtra("function_name", "list_common_room");
									context.startActivity(hashTag);
								} else if (whichParent == 1) {
									hashTag.putExtra("searchKey", tag);
									hashTag.putExtra("function_name", "nearby_common_room");
									context.startActivity(hashTag);
								}
								Log.d("Hash", String.format("Clicked %s!", tag));
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								// link color
								ds.setColor(Color.parseColor("#5abe51"));
								ds.setUnderlineText(false);
							}
						}, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = -1;
					}
				}
			}
			// Without LinkMovementMethod, taps on the ClickableSpans would not reach onClick.
			pTextView.setMovementMethod(LinkMovementMethod.getInstance());
			pTextView.setText(string);
		}

	}

	/**
	 * One holder per inflated row, stored as the row's tag.
	 */
	public static class ViewHolder {

		SimpleDraweeView iv_userLogo;
		ImageView iv_overFlow;
		TextView tv_feedername;
		TextView tv_feederinfo;
		TextView tv_feedText;
		TextView tv_feedLikes;
		TextView tv_feedComments;
		TextView tv_feeddate;
		View l_vote;
		ToggleButton chk_arrow_question_down;
		ToggleButton chk_arrow_question_up;

	}


	/**
	 * The likes entry is hidden when the like count is the string "0", and block is always hidden.
	 * The second entry deletes for the logged-in user's own comment and reports anyone else's.
	 * Listeners are replaced on every call so they capture the current userID.
	 */
	private void showAddPopUp(final String userID,String likeCount) {
		TextView tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);
		TextView tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
		TextView tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);

		tv_likes.setVisibility(View.VISIBLE);
		tv_block.setVisibility(View.GONE);

		if(likeCount.equals("0"))
			tv_likes.setVisibility(View.GONE);

		if(userID.equalsIgnoreCase(HomeFragmentActivity.login_id))
			tv_report.setText("Delete Comment");
		else
			tv_report.setText("Report Comment");

		if (!commentsDialogue.isShowing()) {
			commentsDialogue.show();
		}

		tv_likes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentsDialogue.dismiss();
				Bundle passport_data = new Bundle();
				// The key is "login_id", but it carries the current user's id from preferences.
				passport_data.putString("login_id", user_id);
				passport_data.putString("common_room_id", common_room_id);
				passport_data.putString("comment_id", comment_id);
				passport_data.putInt("whichFunction", 1);
				Intent friends = new Intent(CommentListActivity.this, LikersListActivity.class);
				friends.putExtra("profile", passport_data);
				startActivity(friends);
			}
		});
		tv_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentsDialogue.dismiss();
				progress_dialogue = new ProgressDialog(CommentListActivity.this);
				progress_dialogue.setMessage("Please wait");
				progress_dialogue.setCancelable(false);

				// The tap removes the row when the comment belongs to the logged-in user, and
				// reports it otherwise. selectedPosition and comment_id were both set by the
				// overflow click that opened the popup.
				if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
					commentMainList.remove(selectedPosition);
					commentAdapter.notifyDataSetChanged();
					new GetCommentsTask().execute(AppConfig.DELETE_COMMENT);
				} else
					new GetCommentsTask().execute(AppConfig.REPORT_COMMENT);

			}
		});
	}


	/**
	 * Always titled "No Permission", with the caller's message and a single OK button.
	 */
	public void showDialog(String showMessage) {
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
				CommentListActivity.this);
		alertDialogBuilder.setTitle("No Permission");
		alertDialogBuilder.setMessage(showMessage);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.cancel();
							}
						});
		alertDialogBuilder.show();

	}

	/**
	 * Index set by the overflow tap and used by the popup's delete. Removal is by index, so it
	 * depends on the list not changing between the tap and the delete.
	 */
	int selectedPosition;


}
