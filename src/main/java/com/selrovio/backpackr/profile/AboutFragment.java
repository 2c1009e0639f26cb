/*
 * Shows four profile text sections (about, biography, favourite countries, interests) as
 * expandable rows in a RecyclerView, filled from the fragment arguments. onCreateView inflates the
 * layout and calls init. init copies the four strings and the selfProfile flag into fields and
 * attaches the adapter, which reads those fields on every bind. Tapping a row's edit icon starts
 * EditTextActivity for a result, and onActivityResult writes the returned text back into the
 * matching field and refreshes the list. Each row's open or closed state lives in the adapter's
 * SparseBooleanArray, keyed by position, so binds can restore it.
 */
package com.selrovio.backpackr.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.custom_views.expandablelayout.ExpandableLayout;
import com.selrovio.backpackr.custom_views.expandablelayout.ExpandableLayoutListenerAdapter;
import com.selrovio.backpackr.custom_views.expandablelayout.ExpandableLinearLayout;
import com.selrovio.backpackr.custom_views.expandablelayout.Utils;
import com.selrovio.backpackr.utils.AppConfig;

public class AboutFragment extends Fragment {
	View _rootView;
	SharedPreferences sharedpreferences;
	private String mAbout, mBiography, mFav_countries, mInterest;
	private RecyclerViewRecyclerAdapter mAdapter;
	boolean mSelfProfile = true;
	public static final int REQUEST_CODE_UPDATE = 1;

	static {
		// Runs once when the class is loaded, before any instance exists, so AppCompat may inflate
		// vector drawables referenced from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.fragment_about, container, false);
		sharedpreferences = getActivity().getSharedPreferences(
				AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
		// init needs both the inflated view, to find the RecyclerView, and the arguments Bundle,
		// so it runs after inflation and before the view is returned.
		init(_rootView);
		return _rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for REQUEST_CODE_UPDATE is handled; a cancelled edit leaves the
		// fields unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_UPDATE) {
				String function = data.getStringExtra("function");
				String txt = data.getStringExtra("text");
				// The "function" extra is the tag that onClick put on the request, so it names
				// which of the four fields the returned text replaces; an unknown tag changes no
				// field but still refreshes the list.
				if (function.equalsIgnoreCase("update_about")) {
					mAbout = txt;
				} else if (function.equalsIgnoreCase("update_bio")) {
					mBiography = txt;
				} else if (function.equalsIgnoreCase("update_fav_country")) {
					mFav_countries = txt;
				} else if (function.equalsIgnoreCase("update_interest")) {
					mInterest = txt;
				}
				// onBindViewHolder reads the fields directly, so a full refresh is enough to show
				// the new text.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void init(View rootView) {
		Bundle data = getArguments();
		// Missing keys give null strings, which the rows show as empty text; a missing
		// "selfProfile" reads as false, which hides every edit icon.
		mAbout = data.getString("about");
		mBiography = data.getString("biography");
		Log.e("dev2", mBiography+"=======");
		mFav_countries = data.getString("fav_countries");
		mInterest = data.getString("interest");
		mSelfProfile = data.getBoolean("selfProfile");
		RecyclerView recyclerView = (RecyclerView) rootView
				.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new RecyclerViewRecyclerAdapter();
		recyclerView.setAdapter(mAdapter);

	}

	private class RecyclerViewRecyclerAdapter extends
			RecyclerView.Adapter<RecyclerViewRecyclerAdapter.ViewHolder> {

		/**
		 * Holds an open or closed flag per row position; all four start closed, and the listener
		 * in the ViewHolder constructor updates a flag whenever its row opens or closes.
		 */
		private SparseBooleanArray expandState = new SparseBooleanArray();
		private Context context;

		public RecyclerViewRecyclerAdapter() {
			// The count of four matches getItemCount, one entry per section.
			for (int i = 0; i < 4; i++) {
				expandState.append(i, false);
			}
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {
			private TextView txt_title, txt_description;
			private ImageView buttonLayout, img_edit;
			private ExpandableLinearLayout expandableLayout;

			public ViewHolder(View v) {
				super(v);
				AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
				txt_title = (TextView) v.findViewById(R.id.txt_title);
				txt_description = (TextView) v
						.findViewById(R.id.txt_description);
				img_edit = (ImageView) v.findViewById(R.id.img_edit);
				buttonLayout = (ImageView) v.findViewById(R.id.btn_expand);
				expandableLayout = (ExpandableLinearLayout) v
						.findViewById(R.id.expandableLayout);
				// Holders are never reused, so each row keeps its own ExpandableLinearLayout and
				// listener; onBindViewHolder repeats this call.
				setIsRecyclable(false);
				expandableLayout.setInRecyclerView(true);
				expandableLayout.setInterpolator(Utils
						.createInterpolator(0));
				// At construction the holder is not yet bound, so getAdapterPosition() returns
				// RecyclerView.NO_POSITION and the lookup yields the default false;
				// onBindViewHolder then applies the real state.
				expandableLayout.setExpanded(expandState.get(getAdapterPosition()));
				expandableLayout
						.setListener(new ExpandableLayoutListenerAdapter() {
							// Fires before the row opens: the icon is swapped and the position's
							// flag is set to true, so later binds restore the row open.
							@Override
							public void onPreOpen() {
								startRotateAnimator(buttonLayout, true);
								expandState.put(getAdapterPosition(),
										true);
							}

							@Override
							public void onPreClose() {
								startRotateAnimator(buttonLayout, false);
								expandState.put(getAdapterPosition(),
										false);
							}
						});
				buttonLayout.setOnClickListener(this);
				img_edit.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Any id other than btn_expand can only be img_edit here, since only these two
				// views get this listener.
				if(v.getId()==R.id.btn_expand){
					onClickButton(expandableLayout);
				} else {
					// The row closes before the editor opens. The Intent carries the title, hint,
					// current text, a function tag that onActivityResult matches on, and a key
					// sent as text_key_param. Because startActivityForResult resolves to the
					// enclosing Fragment's method, the result comes back to this fragment's
					// onActivityResult under REQUEST_CODE_UPDATE.
					expandableLayout.collapse();
					Intent intent = new Intent(v.getContext(), EditTextActivity.class);
					// Positions match onBindViewHolder: 0 about, 1 biography, 2 favourite
					// countries, 3 interests.
					switch (getAdapterPosition()) {
						case 0:
							intent.putExtra("title",getString(R.string.About));
							intent.putExtra("hint",getString(R.string.About_hint));
							intent.putExtra("text",mAbout);
							intent.putExtra("function","update_about");
							intent.putExtra("text_key_param","about");
							startActivityForResult(intent,REQUEST_CODE_UPDATE);
							break;
						case 1:
							intent.putExtra("title",getString(R.string.biography));
							intent.putExtra("hint",getString(R.string.biography_hint));
							intent.putExtra("text",mBiography);
							intent.putExtra("function","update_bio");
							intent.putExtra("text_key_param","bio");
							startActivityForResult(intent,REQUEST_CODE_UPDATE);
							break;
						case 2:
							intent.putExtra("title",getString(R.string.favourite_countries));
							intent.putExtra("hint",getString(R.string.favourite_countries_hint));
							intent.putExtra("text",mFav_countries);
							intent.putExtra("function","update_fav_country");
							intent.putExtra("text_key_param","fav_country");
							startActivityForResult(intent,REQUEST_CODE_UPDATE);
							break;
						case 3:
							intent.putExtra("title",getString(R.string.interests));
							intent.putExtra("hint",getString(R.string.interests_hint));
							intent.putExtra("text",mInterest);
							intent.putExtra("function","update_interest");
							intent.putExtra("text_key_param","interest");
							startActivityForResult(intent,REQUEST_CODE_UPDATE);
							break;

					}
				}
			}

			/**
			 * rotate is true when the row is opening. On API 21 and below the icon becomes a
			 * static minus (opening) or plus (closing) vector; above API 21 an animated drawable
			 * replaces it and is started if it is Animatable. The selected state is cleared on
			 * open and set on close.
			 */
			private void startRotateAnimator(ImageView fab, boolean rotate) {

				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
					Log.d("kitkat", "android");

					if (rotate) {
						fab.setSelected(false);
						// context is the field set in onCreateViewHolder, which runs before any
						// holder exists, so it is already set when a row toggles.
						Drawable drawable = VectorDrawableCompat.create(context.getResources(),
								R.drawable.minus, null);
						fab.setImageDrawable(drawable);

					} else {
						fab.setSelected(true);
						Drawable drawable = VectorDrawableCompat.create(context.getResources(),
								R.drawable.plus, null);
						fab.setImageDrawable(drawable);

					}

				}else {
					Log.d("lollipop", "android");
					if (rotate) {
						fab.setSelected(false);
						fab.setImageDrawable(
								ContextCompat.getDrawable(getActivity(), R.drawable.animated_plus));
						Drawable drawable = fab.getDrawable();

						if (drawable instanceof Animatable) {
							((Animatable) drawable).start();
						}

					} else {
						fab.setSelected(true);
						fab.setImageDrawable(
								ContextCompat.getDrawable(getActivity(), R.drawable.animated_minus));
						Drawable drawable = fab.getDrawable();
						if (drawable instanceof Animatable) {
							((Animatable) drawable).start();
						}
					}
				}
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Stores the parent's context for the pre-Lollipop branch of startRotateAnimator.
			context = parent.getContext();
			return new ViewHolder(LayoutInflater.from(context).inflate(
					R.layout.template_about_list, parent, false));
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			holder.setIsRecyclable(false);
			// Reapplies the stored state: an open row shows the expand icon turned 180 degrees, a
			// closed one shows it at 0.
			holder.expandableLayout.setExpanded(expandState.get(position));
				holder.buttonLayout.setRotation(expandState.get(position) ? 180f
						: 0f);

			switch (position){
				case 0:
					holder.txt_title.setText(R.string.About);
					holder.txt_description.setText(mAbout);
					// The About row never offers editing; the other three show the edit icon only
					// when mSelfProfile is true.
					holder.img_edit.setVisibility(View.GONE);
					break;
				case 1:
					holder.txt_title.setText(R.string.biography);
					holder.txt_description.setText(mBiography);
					holder.img_edit.setVisibility(mSelfProfile?View.VISIBLE:View.GONE);
					break;
				case 2:
					holder.txt_title.setText(R.string.favourite_countries);
					holder.txt_description.setText(mFav_countries);
					holder.img_edit.setVisibility(mSelfProfile?View.VISIBLE:View.GONE);
					break;
				case 3:
					holder.txt_title.setText(R.string.interests);
					holder.txt_description.setText(mInterest);
					holder.img_edit.setVisibility(mSelfProfile?View.VISIBLE:View.GONE);
					break;
			}

		}

		private void onClickButton(final ExpandableLayout expandableLayout) {
			// The ExpandableLayout decides the direction; expandState changes only through the
			// listener set in the ViewHolder constructor.
			expandableLayout.toggle();
		
		}

		@Override
		public int getItemCount() {
			// Fixed at four, the number of sections bound in onBindViewHolder; expandState holds
			// the same four keys.
			return 4;
		}
	}
}
