/*
 * Shows a paged feed of social videos from a Retrofit web service, with banner ad rows mixed in,
 * and caches the feed as JSON so it can be shown without a connection. onCreateView loads the
 * first page, or the cache when offline. Scrolling to the footer fetches the next page, and the
 * filter menu resets paging and refetches. The fragment owns socialVideos_list and passes it to
 * SocialVideosAdapter by reference, so every fetch edits that list in place and then calls
 * notifyDataSetChanged. Paging depends on the shared fields videos_from, videos_to and
 * loadMoreItems. Tapping a thumbnail opens the VR player or the 2D player, depending on the row's
 * video type.
 */
package com.drarerio.socialvr.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.FrameUtils.MyFragment;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.Player2dActivity;
import com.drarerio.socialvr.adapter.SpinnerAdapter;
import com.drarerio.socialvr.gitApi;
import com.drarerio.socialvr.model.SocialVideosModel;
import com.drarerio.socialvr.retrofitModelClass.GetVideosList_RetroModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.vr.sdk.widgets.common.VRVideoViewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.hanks.library.SmallBang;

public class SocialVideosFragment extends MyFragment implements MainActivity.TopRightBtn {

	private View view;
	/**
	 * Blocking spinner shown only while the first page loads; load-more uses the list footer
	 * instead.
	 */
	private ProgressDialog socialVideos_dialog;

	/**
	 * Bundle keys read by the player activities; the value of fromVideosList is also its own key,
	 * used as a marker.
	 */
	public static final String videoPath_spherical = "videoPath_spherical";
	public static final String fromVideosList = "fromVideosList";

	// respective list required
	private ArrayList<SocialVideosModel> socialVideos_list;

	// declaring the objects of the respective lists required
	private ListView socialVideos_listView;
	/**
	 * Rebuilt by cacheVideos, so code should use this field rather than keep its own reference to
	 * the adapter.
	 */
	private SocialVideosAdapter socialVideosAdapter;

	// declaring Objects for shared preferences and gson
	private String cacheString_pref;
	/**
	 * Serialises the whole list, ad rows included, to and from the cache string.
	 */
	private Gson cache_gson;

	// how many videos and from index
	private int videos_from = 0, videos_to = 20;

	// type of videos
	private String video_type = "all";

	// progressbar for load more
	private ProgressBar loadMore_progressBar;
	/**
	 * Gate for load-more: true only after a page big enough to suggest more, and set false as soon
	 * as a request starts so repeated scroll events don't send duplicates.
	 */
	private boolean loadMoreItems = false;

	/**
	 * Preference key under which the last full list is stored as JSON.
	 */
	public static final String CACHE_STRING_PREF_VIDEOS = "cache_string_pref_videos";
	public static final String videoPath_plain = "videoPath_plain";

	// views shown when no videos are found
	private TextView noVideo_one, noVideo_two;
	private LinearLayout noVideosFound;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_socialvideos, container, false);

		// initializing
		cache_gson = new Gson();

		// declaring the respective Linear Layouts
		noVideosFound = (LinearLayout) view.findViewById(R.id.noVideosFound);
		noVideo_one = (TextView) view.findViewById(R.id.noVideo_one);
		noVideo_one.setTypeface(getFonts());
		noVideo_two = (TextView) view.findViewById(R.id.noVideo_two);
		noVideo_two.setTypeface(getFonts());

		socialVideos_list = new ArrayList<>();

		// declaring the listView
		socialVideos_listView = (ListView) view.findViewById(R.id.socialVideos_listView);
		// The footer is added before setAdapter, which older ListView versions require. It stays
		// hidden until a load-more request starts.
		loadMore_progressBar = new ProgressBar(getActivity());
		socialVideos_listView.addFooterView(loadMore_progressBar);
		loadMore_progressBar.setVisibility(View.GONE);

		// The adapter is set either way, so a later filter choice online has one to fill. Without a
		// connection, cacheVideos builds a new one from the cached list, or shows the empty state if
		// nothing is cached.
		socialVideosAdapter = new SocialVideosAdapter(getActivity(), socialVideos_list);
		socialVideos_listView.setAdapter(socialVideosAdapter);
		if (!isNetworkConnectionAvailable()) {

			cacheVideos();
		} else {

			getSocialVideos_webService("", video_type);

		}

		socialVideos_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount, so with 15 as the first visible row, 5
				// visible rows and 20 in total, last is 20 and a fetch starts once the footer
				// scrolls into view.
				int last = firstVisibleItem + visibleItemCount;


				if (isNetworkConnectionAvailable())

				{
					if (last == totalItemCount) {
						if (loadMoreItems) {
							loadMore_progressBar.setVisibility(View.VISIBLE);
							// Cleared before the request because onScroll keeps firing while the
							// end stays visible.
							loadMoreItems = false;
							getSocialVideos_webService_loadMore("", video_type);
						}
					}
				}

			}
		});

		return view;
	}

	@Override
	public void onResume() {
		// Registers this fragment as MainActivity's top-right button handler, so the filter icon
		// calls topRightBtn here; the casts need the host to be MainActivity.
		super.onResume();
		// showing top right button and it's listening
		((MainActivity) getActivity()).showTopRightBtn(R.drawable.filter_icon);
		((MainActivity) getActivity()).topRightBtn = this;

		// display floating round button in main activity
		((MainActivity) getActivity()).showFloatingBtn();
	}

	@Override
	public void onTaskComplete(String result, String key) {

	}

	@Override
	public void topRightBtn(View view) {

		// Filter menu; each choice resets paging and reloads the first page of that type.
		final PopupMenu popupMenu_menuBtn = new PopupMenu(getActivity(), view);
		popupMenu_menuBtn.getMenuInflater().inflate(R.menu.popup_filter, popupMenu_menuBtn.getMenu());

		// For icons to appear in popup menu
		try {
			// PopupMenu hides item icons by default. Reflection finds its mPopup helper and calls
			// setForceShowIcon(true); any failure is only printed, and the menu then shows without
			// icons.
			Field[] fields = popupMenu_menuBtn.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu_menuBtn);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		popupMenu_menuBtn.show(); // show the popup menu

		// Setting the listener after show() still works, because it is only consulted when an item
		// is clicked.
		popupMenu_menuBtn.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {

				case R.id.plain:

					// Changing the filter restarts paging at 0..20 and stores the choice under
					// "video_type". The footer is added again if a short earlier page removed
					// it. Load-more stays off until the first page arrives.
					loadMoreItems = false;
					video_type = "plain";
					MyFragment.writeString("video_type", video_type);
					videos_from = 0;
					videos_to = 20;
					if (socialVideos_listView.getFooterViewsCount() == 0)
						socialVideos_listView.addFooterView(loadMore_progressBar);
					getSocialVideos_webService("", video_type);

					break;

				case R.id.all:

					loadMoreItems = false;
					video_type = "all";
					MyFragment.writeString("video_type", video_type);
					videos_from = 0;
					videos_to = 20;
					if (socialVideos_listView.getFooterViewsCount() == 0)
						socialVideos_listView.addFooterView(loadMore_progressBar);
					getSocialVideos_webService("", video_type);

					break;

				case R.id.spherical:

					loadMoreItems = false;
					video_type = "spherical";
					MyFragment.writeString("video_type", video_type);
					videos_from = 0;
					videos_to = 20;
					if (socialVideos_listView.getFooterViewsCount() == 0)
						socialVideos_listView.addFooterView(loadMore_progressBar);
					getSocialVideos_webService("", video_type);

					break;

				}
				return true;
			}
		});

	}

	// ---------------------------retrofit---------------------------------------

	public void getSocialVideos_webService(String searchText, String videoType) {
		socialVideos_dialog = new ProgressDialog(getActivity());
		socialVideos_dialog.setMessage("Please wait for few seconds...");
		socialVideos_dialog.setCanceledOnTouchOutside(false);
		// Wrapped so that a failure to display the dialog doesn't stop the request.
		try {
			socialVideos_dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.DRARERIO_BASE_URL).build();
		gitApi git = restAdapter.create(gitApi.class);

		// The paging window goes as strings, for example "0" and "20" for the first page after a
		// filter change.
		git.getsocialvideos("", "", "", "android", searchText, String.valueOf(videos_from), String.valueOf(videos_to),
				videoType, new Callback<GetVideosList_RetroModel>() {
					@Override
					public void success(GetVideosList_RetroModel m, Response response) {
						socialVideos_dialog.dismiss();
						loadMore_progressBar.setVisibility(View.GONE);

						// The status arrives as a string and is compared without case.
						if (m.getStatus().equalsIgnoreCase("true")) {
							log("url", response.getUrl());

							// clear the socialVideos_list to fill with new
							// information
							socialVideos_list.clear();

							// A first page of 10 or more rows enables load-more; fewer removes the
							// footer for good until a filter change adds it back.
							if (m.getVideo().size() >= 10) {
								loadMoreItems = true;
							} else if (m.getVideo().size() < 10) {
								socialVideos_listView.removeFooterView(loadMore_progressBar);
							}

							// Advances the window by 20, so the first load-more after 0..20 asks
							// for 20..40, then 40..60.
							videos_from = videos_to;
							videos_to = videos_to + 20;

							if (m.getVideo().size() > 0) {
								noVideosFound.setVisibility(View.GONE);
								socialVideos_listView.setVisibility(View.VISIBLE);

								try {
									for (int i = 0; i < m.getVideo().size(); i++) {
										socialVideos_list.add(new SocialVideosModel(m.getVideo().get(i).getUserId(),
												m.getVideo().get(i).getUserVideoId(),
												m.getVideo().get(i).getUserName(),
												m.getVideo().get(i).getUserPicUrl(),
												m.getVideo().get(i).getVideoTitle(), m.getVideo().get(i).getVideoImage(),
												m.getVideo().get(i).getVideoUrl(), m.getVideo().get(i).getIsLiked(),
												m.getVideo().get(i).getVideoDuration(),
												m.getVideo().get(i).getVideoSource(),
												m.getVideo().get(i).getVideoType(),
												m.getVideo().get(i).getTimestamp(), m.getTimeStamp(), 0));
										// an ad row after every seventh entry
										if ((socialVideos_list.size() % 7) == 0) {
											// A row flagged 1 in its last argument is an ad
											// placeholder with empty text fields; getView shows a
											// banner instead of video content.
											socialVideos_list.add(new SocialVideosModel("", "", "", "", "", "", "", 0,
													"", "", "", "", "", 1));
										}
									}

									// put the full list in the string and write
									// it
									// in the shared preference
									cacheString_pref = cache_gson.toJson(socialVideos_list);
									MyFragment.writeString(CACHE_STRING_PREF_VIDEOS, cacheString_pref);

								} catch (Exception e) {
									e.printStackTrace();
								}

								socialVideosAdapter.notifyDataSetChanged();
							} else {
								// An empty result clears the list and shows the "no videos" views.
								loadMoreItems = false;
								loadMore_progressBar.setVisibility(View.GONE);
								socialVideos_list.clear();
								socialVideosAdapter.notifyDataSetChanged();
								noVideosFound.setVisibility(View.VISIBLE);
							}
						} else {
							loadMoreItems = false;
							loadMore_progressBar.setVisibility(View.GONE);
							// A session reported as "false" marks the user logged out in
							// preferences and starts MainActivity again.
							if (m.getSessionStatus().equalsIgnoreCase("false")) {
								log("url", response.getUrl());

								noVideosFound.setVisibility(View.VISIBLE);
								MyFragment.writeBoolean("loggedIn", false);
								startMyActivity(MainActivity.class, true);
							} else {
								log("url", response.getUrl());
								toast(m.getMessage());
							}
						}

					}

					@Override
					public void failure(RetrofitError error) {
						loadMoreItems = false;
						loadMore_progressBar.setVisibility(View.GONE);
						log("url", error.getUrl());
						toast(R.string.connection_error);
						socialVideos_dialog.dismiss();
						// On network failure the cached list, if any, is shown instead.
						cacheVideos();
					}
				});

	}

	/**
	 * Appends the next window to the existing list. It shows no dialog; the footer spinner set
	 * visible in onScroll is the only indicator.
	 */
	public void getSocialVideos_webService_loadMore(String searchText, String videoType) {

		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.DRARERIO_BASE_URL).build();
		gitApi git = restAdapter.create(gitApi.class);

		git.getsocialvideos("", "", "", "android", searchText, String.valueOf(videos_from), String.valueOf(videos_to),
				videoType, new Callback<GetVideosList_RetroModel>() {
					@Override
					public void success(GetVideosList_RetroModel m, Response response) {
						loadMore_progressBar.setVisibility(View.GONE);
						if (m.getStatus().equalsIgnoreCase("true")) {
							log("url", response.getUrl());

							if (m.getVideo().size() > 0) {
								noVideosFound.setVisibility(View.GONE);

								for (int i = 0; i < m.getVideo().size(); i++) {

									socialVideos_list.add(
											new SocialVideosModel(m.getVideo().get(i).getUserId(),
													m.getVideo().get(i).getUserVideoId(),
													m.getVideo().get(i).getUserName(),
													m.getVideo().get(i).getUserPicUrl(),
													m.getVideo().get(i).getVideoTitle(),
													m.getVideo().get(i).getVideoImage(),
													m.getVideo().get(i).getVideoUrl(), m.getVideo().get(i).getIsLiked(),
													m.getVideo().get(i).getVideoDuration(),
													m.getVideo().get(i).getVideoSource(),
													m.getVideo().get(i).getVideoType(),
													m.getVideo().get(i).getTimestamp(), m.getTimeStamp(), 0));
									// an ad row after every seventh entry
									if ((socialVideos_list.size() % 7) == 0) {
										socialVideos_list.add(new SocialVideosModel("", "", "", "", "", "", "", 0, "",
												"", "", "", "", 1));
									}
								}
								// put the full list in the string and write it
								// in the shared preference
								cacheString_pref = cache_gson.toJson(socialVideos_list);
								MyFragment.writeString(CACHE_STRING_PREF_VIDEOS, cacheString_pref);

								socialVideosAdapter.notifyDataSetChanged();

								// Load-more pages re-enable paging only when a full 20 rows
								// arrive; a shorter page removes the footer.
								if (m.getVideo().size() >= 20) {
									loadMoreItems = true;
								} else if (m.getVideo().size() < 20) {
									socialVideos_listView.removeFooterView(loadMore_progressBar);
								}

								// Same advance as the first page: the window moves by 20 after
								// each non-empty page.
								videos_from = videos_to;
								videos_to = videos_to + 20;

							} else {
								// An empty page stops paging but leaves the window and the hidden
								// footer as they are.
								loadMoreItems = false;
							}
						} else {
							loadMoreItems = false;
							loadMore_progressBar.setVisibility(View.GONE);
							if (m.getSessionStatus().equalsIgnoreCase("false")) {
								log("url", response.getUrl());
								// Unlike the first-page path, an expired session here clears the
								// list and asks the user to log in, without restarting the
								// activity.
								socialVideos_list.clear();
								socialVideosAdapter.notifyDataSetChanged();
								noVideosFound.setVisibility(View.VISIBLE);

								toast(R.string.please_login);
							} else {
								log("url", response.getUrl());
								toast(m.getMessage());
							}
						}

					}

					@Override
					public void failure(RetrofitError error) {
						loadMoreItems = false;
						log("url", error.getUrl());
						toast(R.string.connection_error);
						loadMore_progressBar.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Restores the last cached list. An empty stored string is treated as having nothing cached,
	 * and the empty-state views are shown.
	 */
	public void cacheVideos() {
		cacheString_pref = getString(CACHE_STRING_PREF_VIDEOS);
		if (cacheString_pref.equalsIgnoreCase("")) {
			toast(R.string.no_videos_in_cache);
			noVideosFound.setVisibility(View.VISIBLE);
			socialVideos_listView.setVisibility(View.GONE);
		} else {

			// converts string to array list again
			Type type = new TypeToken<ArrayList<SocialVideosModel>>() {
			}.getType();

			socialVideos_list.clear();
			// Gson returns a new list object, so the old adapter's reference is stale; that is why
			// a new adapter is built and set just below.
			socialVideos_list = cache_gson.fromJson(cacheString_pref, type);
			socialVideosAdapter = new SocialVideosAdapter(getActivity(), socialVideos_list);
			socialVideos_listView.setAdapter(socialVideosAdapter);

			// removing the footer from listView
			socialVideos_listView.removeFooterView(loadMore_progressBar);
		}
	}

	// ---------------------------retrofit---------------------------------------

	// -------------------------------------- SocialVideosAdapter
	// ---------------------------------------
	private class SocialVideosAdapter extends MyBaseAdapter {
		/**
		 * Holds the list passed in by the fragment, by reference, so the fragment's in-place edits
		 * show after notifyDataSetChanged.
		 */
		LayoutInflater inflater;
		Activity activity;

		ArrayList<SocialVideosModel> videosList;

		/**
		 * Filled by the report dialog's spinner.
		 */
		private String selected_reportIssue = "", reportDescription_text = "";

		SmallBang smallBang;

		public SocialVideosAdapter(Activity act, ArrayList<SocialVideosModel> videosList) {

			super(act);
			this.activity = act;
			this.videosList = videosList;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			smallBang = SmallBang.attach2Window(act);

		}

		public int getCount() {
			return videosList.size();
		}

		public Object getItem(int position) {
			return videosList.get(position);
		}

		public long getItemId(int position) {
			return videosList.size();
		}

		/**
		 * Binds one row. Views are recycled, so every visible property is set on each call, and
		 * both the ad container and the video layout get an explicit visibility.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				// extracting the view from row xml
				convertView = inflater.inflate(R.layout.row_socialvideos_fragment, null);

				// initializing the view holder
				holder = new ViewHolder();

				// finding the views of the row
				holder.video_thumb = (ImageView) convertView.findViewById(R.id.video_thumb);
				holder.user_image = (CircleImageView) convertView.findViewById(R.id.user_image);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.user_name.setTypeface(getFonts());
				holder.timeDiff = (TextView) convertView.findViewById(R.id.timeDiff);
				holder.timeDiff.setTypeface(getFonts());
				holder.shareBtn = (ImageView) convertView.findViewById(R.id.shareBtn);
				holder.moreBtn = (ImageView) convertView.findViewById(R.id.moreBtn);
				holder.duration = (TextView) convertView.findViewById(R.id.duration);
				holder.video_type = (ImageView) convertView.findViewById(R.id.video_type);
				holder.videoTitle = (TextView) convertView.findViewById(R.id.videoTitle);
				holder.likeBtn = (ImageView) convertView.findViewById(R.id.likeBtn);

				holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
				holder.adView = (LinearLayout) convertView.findViewById(R.id.adView);
				holder.rowLayout_socialVideo = (RelativeLayout) convertView
						.findViewById(R.id.rowLayout_socialVideo);

				convertView.setTag(holder);
			} else {
				// recycle the already inflated view
				holder = (ViewHolder) convertView.getTag();
			}

			// Ad rows show the banner container and hide the video layout. The banner is created
			// only when the container is still empty, so a recycled ad row keeps its existing
			// AdView.
			if (videosList.get(position).getIsAd_added() == 1) {
				holder.adView.setVisibility(View.VISIBLE);
				holder.rowLayout_socialVideo.setVisibility(View.GONE);
				if (holder.adView.getChildCount() == 0)
					adView(convertView, holder.adView);
			} else if (videosList.get(position).getIsAd_added() == 0) {
				holder.adView.setVisibility(View.GONE);
				holder.rowLayout_socialVideo.setVisibility(View.VISIBLE);
			}

			if (videosList.get(position).getIs_liked() == 1) {
				holder.likeBtn.setImageResource(R.drawable.socialvideos_liked_icon);
			} else {
				holder.likeBtn.setImageResource(R.drawable.unlike_icon);
			}

			// The click only swaps the icon on this row; no request is made and the model's liked
			// value is left as it is.
			holder.likeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.likeBtn.setImageResource(R.drawable.socialvideos_liked_icon);
				}
			});

			// Placeholder colour by position: multiples of 3 get blue, other multiples of 4 get
			// green, and all the rest red. For example, 12 is blue because the %3 test comes
			// first.
			if (position % 3 == 0) {
				setImage(holder.video_thumb, position, R.drawable.image_bg_blue);
			} else if (position % 4 == 0) {
				setImage(holder.video_thumb, position, R.drawable.image_bg_green);
			} else if (position % 5 == 0) {
				setImage(holder.video_thumb, position, R.drawable.image_bg_red);
			} else {
				setImage(holder.video_thumb, position, R.drawable.image_bg_red);
			}

			// An empty picture URL loads the placeholder resource directly instead of handing
			// Picasso an empty path.
			if (videosList.get(position).getUser_pic_url().equalsIgnoreCase("")) {
				Picasso.with(activity.getApplicationContext()).load(R.drawable.socialuser_placeholder)
						.placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder)
						.into(holder.user_image);
			} else {
				Picasso.with(activity.getApplicationContext())
						.load(Uri.parse(videosList.get(position).getUser_pic_url()))
						.placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder)
						.into(holder.user_image);
			}

			if (!videosList.get(position).getUser_name().equalsIgnoreCase("")) {
				holder.user_name.setText(videosList.get(position).getUser_name());
			} else {
				holder.user_name.setText("A User");
			}

			holder.moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Same reflection as the filter menu, so the icons show. Both of its items
					// only show a "coming soon" toast.
					PopupMenu popupMenu_menuBtn = new PopupMenu(SocialVideosFragment.this.getActivity(), holder.moreBtn);
					popupMenu_menuBtn.getMenuInflater().inflate(R.menu.popup_more, popupMenu_menuBtn.getMenu());

					// For icons to appear in popup menu
					try {
						Field[] fields = popupMenu_menuBtn.getClass().getDeclaredFields();
						for (Field field : fields) {
							if ("mPopup".equals(field.getName())) {
								field.setAccessible(true);
								Object menuPopupHelper = field.get(popupMenu_menuBtn);
								Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
								Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
								setForceIcons.invoke(menuPopupHelper, true);
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					popupMenu_menuBtn.show(); // show the popup menu

					popupMenu_menuBtn.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {

							case R.id.report:

								toast(R.string.coming_soon);

								break;

							case R.id.delete:

								toast(R.string.coming_soon);

								break;

							}
							return true;
						}
					});

				}
			});


			holder.shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The share text is built from the stored video URL with ".mp4" appended, plus
					// a store page for this app built from MainActivity.PACKAGE_NAME.
					String video_id  = videosList.get(position).getVideo_url() + ".mp4";
					log("video_id", video_id);

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/*");
					String shareBody ="Hi How are you?" +
							"\n\nI found this awesome 360 Video:\n" +
							"360photos://socialphotos/" + video_id +

							"\n\nThis photo is part of this app:\n" +
							"https://play.google.com/store/apps/details?id=" + MainActivity.PACKAGE_NAME;

					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					SocialVideosFragment.this.startActivity(Intent.createChooser(sharingIntent, "Share using"));

				}
			});

			// Both times are parsed with the same pattern. The "current" time is the server's
			// timestamp from the response that fetched the row, so cached rows measure their age
			// against the time they were fetched.
			Date converted_postTime = StringUtils.ConvertToDate(videosList.get(position).getTimestamp(),
					"yyyy-MM-dd HH:mm:ss");
			Date converted_currentTime = StringUtils.ConvertToDate(videosList.get(position).getCurrentTimeStamp(),
					"yyyy-MM-dd HH:mm:ss");
			String timeDiff_string = StringUtils.getFormattedRelativeTime(converted_postTime, converted_currentTime);
			log("timeDiff", timeDiff_string);
			holder.timeDiff.setText(timeDiff_string);

			// Only "spherical" and "plain" set an icon; any other value keeps the icon the
			// recycled view last showed.
			if (videosList.get(position).getVideo_type().equalsIgnoreCase("spherical")) {
				holder.video_type.setImageResource(R.drawable.socialvideos_icon_360);
			} else if (videosList.get(position).getVideo_type().equalsIgnoreCase("plain")) {
				holder.video_type.setImageResource(R.drawable.socialvideos_icon_2d);
			}

			holder.videoTitle.setText(videosList.get(position).getVideo_title());
			holder.duration.setText(videosList.get(position).getVideo_duration());

			// Spherical videos open the VR viewer with a marker key, and plain videos open the 2D
			// player. Both get the full .mp4 URL built from sendVid_base_url.
			holder.video_thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (videosList.get(position).getVideo_type().equalsIgnoreCase("spherical")) {

						Bundle bundle = new Bundle();
						bundle.putString(fromVideosList, fromVideosList);
						bundle.putString(videoPath_spherical,
								StringUtils.sendVid_base_url + videosList.get(position).getVideo_url() + ".mp4");
						startMyActivity(VRVideoViewActivity.class, bundle);

					} else if (videosList.get(position).getVideo_type().equalsIgnoreCase("plain")) {

						Bundle bundle = new Bundle();
						bundle.putString(videoPath_plain,
								StringUtils.sendVid_base_url + videosList.get(position).getVideo_url() + ".mp4");

						startMyActivity(Player2dActivity.class, bundle);
					}

				}
			});

			return convertView;
		}

		/**
		 * Thumbnail URL is the base URL plus the row's image path plus ".jpg", resized to 170x100
		 * and centre-cropped, with the row's coloured placeholder shown while it loads.
		 */
		public void setImage(ImageView img, final int position, int placeHolder) {
			Picasso.with(activity.getApplicationContext())
					.load(StringUtils.sendVid_base_url + Uri.parse(videosList.get(position).getVideo_image()) + ".jpg")
					.placeholder(placeHolder).resize(170, 100).centerCrop().into(img);
		}

		/**
		 * Adds a smart-banner AdView to the row's ad container and requests an ad. The listener
		 * shows the container when an ad loads and hides it on failure, so failed ad rows take no
		 * space.
		 */
		public void adView(View view, final LinearLayout adView) {
			AdView mAdView = new AdView(SocialVideosFragment.this.getActivity());
			String ad_Id = SocialVideosFragment.this.getActivity().getString(R.string.banner_ad_unit_id_social_list);
			final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.adView);
			linearLayout.addView(mAdView);
			mAdView.setAdUnitId(ad_Id);
			mAdView.setAdSize(AdSize.SMART_BANNER);

			AdRequest adRequest = new AdRequest.Builder()
					.build();

			mAdView.loadAd(adRequest);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					log("adLoaded", "adLoaded");
					linearLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					log("adLoaded", "adLoaded_failed" + errorCode);
					adView.setVisibility(View.GONE);
				}
			});

		}

		@Override
		public void onTaskComplete(String result, String key) {

		}

		/**
		 * Builds a report dialog that the back key can close but an outside touch cannot. The
		 * spinner choice is kept in selected_reportIssue.
		 */
		public void report_dialog(final int position) {
			final Dialog dialog = new Dialog(SocialVideosFragment.this.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_report);
			dialog.show();

			Spinner reportIssue = (Spinner) dialog.findViewById(R.id.reportIssue);
			final String[] reportIssue_types = SocialVideosFragment.this.getResources().getStringArray(R.array.report_issue);
			SpinnerAdapter spinnerAdapter = new SpinnerAdapter(SocialVideosFragment.this.getActivity(), reportIssue_types);
			reportIssue.setAdapter(spinnerAdapter);
			reportIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selected_reportIssue = reportIssue_types[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			final EditText reportDescription = (EditText) dialog.findViewById(R.id.reportDescription);

			Button btnReportSubmit = (Button) dialog.findViewById(R.id.btnReportSubmit);
			btnReportSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

		}

		/**
		 * Caches each row's views in the row's tag so findViewById runs once per inflated row, not
		 * on every bind.
		 */
		class ViewHolder {
			ImageView video_thumb, video_type, moreBtn, shareBtn, likeBtn;
			CircleImageView user_image;
			TextView user_name, timeDiff, duration, videoTitle;
			LinearLayout adView;
			RelativeLayout videoLayout, rowLayout_socialVideo;
		}

	}
	// -------------------------------------- SocialVideosAdapter
	// ---------------------------------------

}
