/*
 * Shows one forum module's statistics as a themed card with a list of rows. onActivityCreated
 * reads the module id, hides the card and the empty view, and starts a StatisticsLoadTask. The
 * task's loadStatistics fetches the statistics from appContext.forumStore, loading the module data
 * first if it is missing. onPostExecute turns each non-null count into a StatisticRow, hands the
 * rows to a StatisticsCard, switches between the card and the empty view, and fades the progress
 * bar out through FadeOutListener. A theme value of "DARK" selects the dark layouts and colors in
 * several places.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.agribusiness.systems.R;
import com.wellaren.model.StatisticRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Assigned in onCreate and read by the task and the card for theme config and forumStore, so
	 * onCreate must run before either is used.
	 */
	protected ApplicationContext appContext;
	/**
	 * Key for every forumStore call in this fragment; read from the arguments in
	 * onActivityCreated.
	 */
	protected long moduleId;
	private ForumModule module;
	private CardViewNative statsCard;
	/**
	 * Most recently started load; the refresh item checks its state to avoid starting a second
	 * load.
	 */
	private StatisticsLoadTask loadTask;
	private TextView emptyView;

	// ----------------------------------------------------------------------------------
	// Fragment Methods
	// ----------------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast requires the application object to be an ApplicationContext, or it throws
		// ClassCastException.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;

		// Only the exact string "DARK" picks the dark layout; any other value falls back to light.
		if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// Bundle.getLong returns 0 when the key is absent.
		this.moduleId = args.getLong("ARG_MODULE_ID");
		this.module = this.appContext.forumStore.getModule(moduleId);
		// These views are found through the activity, so the layout inflated in onCreateView must
		// already be attached. Both start hidden so neither shows while the first load runs.
		this.statsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
		this.statsCard.setVisibility(View.GONE);

		this.emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
		this.emptyView.setVisibility(View.GONE);

		// Load
		loadTask = new StatisticsLoadTask();
		loadTask.execute();

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
			// The contrast color of the action bar background picks the icon variant. A malformed
			// color string makes parseColor throw; the exception is logged and the menu's default
			// icon stays.
			int color = ColorUtils.getContrastColor(Color.parseColor(this.appContext.config.theme.ActionBarBgColor));
			if (color == Color.WHITE) {
				itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Taps are ignored while a load is running; a new task starts only when none exists or
			// the last one finished. The item still falls through to the superclass call.
			if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads unconditionally, without the running-task check that refresh
		// uses.
		if (requestCode == 111) {
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

	// ----------------------------------------------------------------------------------
	// Task Methods
	// ----------------------------------------------------------------------------------
	private final class StatisticsLoadTask extends BackgroundTask {

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null here; the resulting exception is caught and logged so the
				// load still proceeds.
				final ProgressBar prg = (ProgressBar) getView().findViewById(R.id.progress);
				prg.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// The result travels as a plain Object and is cast back to ServiceResult in
			// onPostExecute.
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {

			final ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;
			// if fragment is still added
			if (isAdded()) {
				// A null result (an exception in loadStatistics), success false, or null data all
				// show the empty view. A toast appears only when there is a non-empty message.
				if (serviceResult == null || serviceResult.success == false || serviceResult.data == null) {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
						Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
					}

				} else {

					// The default DecimalFormat groups digits by locale; for example, 1234567
					// becomes "1,234,567" in a US locale.
					DecimalFormat formatter = new DecimalFormat();
					List<StatisticRow> items = new ArrayList<StatisticRow>();

					// Rows are added in a fixed order: threads, posts, members, active members,
					// online, guests. Null counts are skipped rather than shown as zero.
					if (serviceResult.data.totalThreads != null) {
						StatisticRow row = new StatisticRow();
						row.label = getString(R.string.total_threads);
						row.value = formatter.format(serviceResult.data.totalThreads);
						items.add(row);
					}

					if (serviceResult.data.totalPosts != null) {
						StatisticRow row = new StatisticRow();
						row.label = getString(R.string.total_posts);
						row.value = formatter.format(serviceResult.data.totalPosts);
						items.add(row);
					}

					if (serviceResult.data.totalMembers != null) {
						StatisticRow row = new StatisticRow();
						row.label = getString(R.string.total_members);
						row.value = formatter.format(serviceResult.data.totalMembers);
						items.add(row);
					}

					if (serviceResult.data.activeMembers != null) {
						StatisticRow row = new StatisticRow();
						row.label = getString(R.string.active_members);
						row.value = formatter.format(serviceResult.data.activeMembers);
						items.add(row);
					}

					if (serviceResult.data.totalOnline != null) {
						StatisticRow row = new StatisticRow();
						row.label = getString(R.string.total_online);
						row.value = formatter.format(serviceResult.data.totalOnline);
						items.add(row);
					}

					if (serviceResult.data.guestOnline != null) {
						StatisticRow row = new StatisticRow();
						row.label = getString(R.string.guest_online);
						row.value = formatter.format(serviceResult.data.guestOnline);
						items.add(row);
					}

					// If all six counts are null, the empty view shows even though the request
					// succeeded.
					if (items.size() > 0) {
						StatisticsCard card = new StatisticsCard(appContext);
						card.items = items;
						card.w();

						// The first load installs the card. Later loads, from refresh or request
						// 111, pass the new card to a() instead.
						if (statsCard.getCard() == null) {
							statsCard.setCard(card);
						} else {
							statsCard.a(card);
						}

						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}

				// The bar fades out rather than being hidden at once; FadeOutListener sets it to
				// GONE when the animation ends.
				try {
					if (getView() != null) {
						final ProgressBar prg = (ProgressBar) getView().findViewById(R.id.progress);
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						animation.setAnimationListener(new FadeOutListener(prg));
						prg.startAnimation(animation);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		/**
		 * When module data is null it is loaded before the statistics request. Any exception,
		 * including one from a null module, is logged and yields null, which onPostExecute shows
		 * as the empty view.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> serviceResult = null;
			try {
				if (module.moduleData == null) {
					appContext.forumStore.loadModuleData(moduleId);
				}

				serviceResult = appContext.forumStore.getStatistics(moduleId);

			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return serviceResult;
		}
	}

	// ----------------------------------------------------------------------------------
	// StatisticsCard
	// ----------------------------------------------------------------------------------
	public final class StatisticsCard extends a_2 {
		/**
		 * Must be assigned before the rows are built, because c() iterates it directly.
		 */
		List<StatisticRow> items;
		private List<c_2> cardRows;

		public StatisticsCard(Context context) {
			super(context);
		}

		// header
		public final class HeaderCard extends i {

			public String iconUrl;

			public HeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			// Using a custom header
			@Override
			public void a(View view) {

				if (view == null) {
					return;
				}

				// Set icon
				SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (iconView != null) {
					// A null or empty iconUrl hides the icon view instead of leaving an empty
					// slot.
					if (TextUtils.isEmpty(iconUrl)) {
						iconView.setVisibility(View.GONE);
					} else {
						// load image
						try {

							Uri imageUri = Uri.parse(this.iconUrl);
							// Passing the old controller lets Fresco reuse it when the view is
							// rebound; animated images do not start on their own.
							iconView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build()).setAutoPlayAnimations(false)
									.setOldController(iconView.getController()).build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				// Set title
				TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
				if (titleTextView != null) {
					titleTextView.setText(A);
					// The title color follows the same "DARK" test as the layouts, so the header
					// matches the chosen theme.
					if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
						titleTextView
								.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						titleTextView.setTextColor(appContext.getResources().getColor(
								R.color.theme_light_title));
					}
				}
			}
		}

		public final class StatRowCard extends a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatRowCard(b_2 parentCard) {
				super(parentCard);
				// The callback receives a row and toasts its full value, which the row view may
				// have shortened.
				a(new d_2() {

					@Override
					public void a(c_2 card) {
						StatRowCard statRow = (StatRowCard) card;
						Toast.makeText(appContext, statRow.value, Toast.LENGTH_LONG).show();

					}
				});
			}
		}

		// ===========================================================
		// Methods Override
		// ===========================================================

		@Override
		protected i a() {
			// The header is built with the localized statistics string as its title.
			HeaderCard header = new HeaderCard(v);
			// Add Header Title
			header.A = getString(R.string.statistics);

			return header;

		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<c_2> c() {
			// A fresh list is built on each call, with one StatRowCard per StatisticRow in list
			// order, all sharing the grey list icon.
			cardRows = new ArrayList<c_2>();
			for (StatisticRow item : this.items) {
				StatRowCard statCard = new StatRowCard(this);
				statCard.label = item.label;
				statCard.value = item.value;
				statCard.iconRes = R.drawable.ic_view_list_grey600_18dp;

				// Add a new row
				cardRows.add(statCard);

			}
			return cardRows;
		}

		@Override
		public View a(c_2 card, View convertView) {
			TextView labelText = (TextView) convertView.findViewById(R.id.row_label);
			TextView valueText = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

			StatRowCard cardRow = (StatRowCard) card;

			labelText.setText(cardRow.label);

			// Values longer than 20 characters keep only their first 19 followed by "..."; for
			// example, a 25-character value shows as 22 characters.
			if (cardRow.value.length() > 20) {
				valueText.setText(cardRow.value.substring(0, 19) + "...");
			} else {
				valueText.setText(cardRow.value);
			}

			iconView.setImageResource(cardRow.iconRes);
			// The icon is tinted with a light blue at alpha 200 of 255, so it is slightly
			// translucent.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			// The row layout follows the theme, using the same "DARK" test as onCreateView.
			if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// Fade out listener
	// ----------------------------------------------------------------------------------
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation arg0) {

		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// Hiding the bar at the end keeps it from reappearing at full opacity once the fade
			// animation finishes.
			progressBar.setVisibility(View.GONE);
		}
	}
}
