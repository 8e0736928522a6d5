/*
 * Shows a pageable list of notes in a RecyclerView, where a null entry in the list is drawn as a
 * loading row and every other entry becomes a card with its date and its pipe-separated
 * complaints, findings and diagnosis. The constructor adds a scroll listener that calls
 * OnLoadMoreListener once the last visible row comes within three of the end, and it makes no
 * further calls until setLoaded clears the loading flag. Each card's ellipsis icon opens a popup
 * menu. A role string decides whether the menu shows its edit and delete entries. The chosen
 * action is handed to the notes fragment held in ProfileAdapter.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.NotesModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * May stay null; reaching the end then only sets the loading flag, and no load is requested.
	 */
	private OnLoadMoreListener onLoadMoreListener;
	/**
	 * Both are refreshed from the layout manager on every scroll event and are used only in the
	 * end-of-list test.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * True from the moment a load is requested until setLoaded runs; it also decides whether a
	 * bound loading row shows its background.
	 */
	private boolean loading;
	private final int VIEW_ITEM=1;
	/**
	 * Number of rows from the end that triggers a load: with 20 rows the request fires once the
	 * last visible position reaches 17.
	 */
	private int visibleThreshold = 3;

	/**
	 * View type codes returned by getItemViewType and matched in onCreateViewHolder.
	 */
	private final int VIEW_TYPE_ITEM  = 0;
	private final int VIEW_TYPE_LOADING = 1;

	private FragmentActivity activity;
	/**
	 * Held by reference, not copied, so the caller's changes appear after the matching notify
	 * call; null entries become loading rows.
	 */
	List<NotesModel> notesModels;

	public NotesAdapter(FragmentActivity activity, List<NotesModel> notesModes, RecyclerView recyclerView){
		this.activity=activity;
		this.notesModels=notesModes;

		// Paging only happens with a LinearLayoutManager or a subclass of it; with any other
		// manager the adapter just lists items and never calls the listener.
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			// A refresh makes a new adapter for the same list: only the newest one pages.
			recyclerView.clearOnScrollListeners();
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx,
									   int dy) {
					super.onScrolled(recyclerView, dx, dy);

					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager
							.findLastVisibleItemPosition();
					// The flag is set after the callback returns, so a setLoaded made inside
					// onLoadMore is undone here; it must come later, once the page has been added.
					if (!loading
							&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
						// End has been reached


						// load more
						if (onLoadMoreListener != null) {
							onLoadMoreListener.onLoadMore();
						}
						loading = true;
					}
				}
			});
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
		this.onLoadMoreListener = mOnLoadMoreListener;
	}

	/**
	 * Must be called after a requested page is in the list, otherwise the scroll listener never
	 * asks for more.
	 */
	public void setLoaded() {
		// setting progress bar gone.
		loading = false;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Stays null for any view type other than the two known codes.
		RecyclerView.ViewHolder vh = null;
		if(viewType == VIEW_TYPE_ITEM){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notes, parent, false);
			vh = new NotesAdapter.ViewHolder(v);
		}else if(viewType == VIEW_TYPE_LOADING)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jithya_gitloader, parent, false);

			vh = new LoadingViewHolder(v,activity);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

		if(holder instanceof NotesAdapter.ViewHolder){
			final NotesAdapter.ViewHolder tHoder = (NotesAdapter.ViewHolder) holder;
			// A null entry never reaches this branch, because getItemViewType routes it to a
			// LoadingViewHolder.
			final NotesModel notesModel = notesModels.get(position);

			// Only the text before the first space is formatted, so a date with a time suffix
			// still parses; getDate must not return null.
			String[] ssplit = notesModel.getDate().split(" ");

			tHoder.txt_item_notes_date.setText(changeDateMonthString(ssplit[0]));

			//Complaints
			String sCheifCom=notesModel.getChiefComp();
			// Each section is rebuilt on every bind. A null or empty value hides both the header
			// and the container, so a recycled card does not keep an earlier note's rows.
			if(sCheifCom!=null && !TextUtils.isEmpty(sCheifCom)){
				List<String> slist = new ArrayList<>();
				if (sCheifCom.contains("|")) {

					// Recycled holders keep their old children, so clearing first stops rows from
					// piling up across bindings.
					tHoder.lay_item_notes_complaints.removeAllViews();
					tHoder.lay_item_notes_complaints.setVisibility(View.VISIBLE);
					tHoder.lay_item_notes_comheader.setVisibility(View.VISIBLE);

					// The pipe is escaped because split takes a regex: "cough|fever" yields two
					// rows, and split drops trailing empty parts.
					String[] sii = sCheifCom.split("\\|");

					for (int i = 0; i < sii.length; i++) {
						slist.add(sii[i]);
					}

					// One full-width black TextView per part, stacked in the container.
					for (String str : slist) {
						TextView chipTv = new TextView(activity);
						chipTv.setText(str);
						chipTv.setTextColor(Color.BLACK);
						ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						chipTv.setLayoutParams(params);
						tHoder.lay_item_notes_complaints.addView(chipTv);
					}

				}else{
					// Without a pipe the whole value becomes a single row.
					slist.add(sCheifCom);

					tHoder.lay_item_notes_complaints.removeAllViews();
					tHoder.lay_item_notes_complaints.setVisibility(View.VISIBLE);
					tHoder.lay_item_notes_comheader.setVisibility(View.VISIBLE);

					for (String str : slist) {
						TextView chipTv = new TextView(activity);
						chipTv.setText(str);
						chipTv.setTextColor(Color.BLACK);
						ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						chipTv.setLayoutParams(params);
						tHoder.lay_item_notes_complaints.addView(chipTv);
					}
				}


			}else{
				tHoder.lay_item_notes_comheader.setVisibility(View.GONE);
				tHoder.lay_item_notes_complaints.setVisibility(View.GONE);
			}
			//Finidings
			String sFindings=notesModel.getFinidings();
			// Findings follow the same rebuild rules as complaints, with their own header and
			// container.
			if(sFindings!=null && !TextUtils.isEmpty(sFindings)){
				List<String> slist = new ArrayList<>();
				if (sFindings.contains("|")) {

					tHoder.lay_item_notes_findings.removeAllViews();
					tHoder.lay_item_notes_findings.setVisibility(View.VISIBLE);
					tHoder.lay_item_notes_findheader.setVisibility(View.VISIBLE);

					String[] sii = sFindings.split("\\|");

					for (int i = 0; i < sii.length; i++) {
						slist.add(sii[i]);
					}

					for (String str : slist) {
						TextView chipTv = new TextView(activity);
						chipTv.setText(str);
						chipTv.setTextColor(Color.BLACK);
						ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						chipTv.setLayoutParams(params);
						tHoder.lay_item_notes_findings.addView(chipTv);
					}

				}else{
					slist.add(sFindings);

					tHoder.lay_item_notes_findings.removeAllViews();
					tHoder.lay_item_notes_findings.setVisibility(View.VISIBLE);
					tHoder.lay_item_notes_findheader.setVisibility(View.VISIBLE);

					for (String str : slist) {
						TextView chipTv = new TextView(activity);
						chipTv.setText(str);
						chipTv.setTextColor(Color.BLACK);
						ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						chipTv.setLayoutParams(params);
						tHoder.lay_item_notes_findings.addView(chipTv);
					}
				}


			}else{
				tHoder.lay_item_notes_findheader.setVisibility(View.GONE);
				tHoder.lay_item_notes_findings.setVisibility(View.GONE);
			}
			//Diagnosis
			String sDiagnosis=notesModel.getDiagnosis();
			// Diagnosis follows the same rebuild rules, with its own header and container.
			if(sDiagnosis!=null && !TextUtils.isEmpty(sDiagnosis)){
				List<String> slist = new ArrayList<>();
				if (sDiagnosis.contains("|")) {

					tHoder.lay_item_notes_diagnosis.removeAllViews();
					tHoder.lay_item_notes_diagnosis.setVisibility(View.VISIBLE);
					tHoder.lay_item_notes_diagheader.setVisibility(View.VISIBLE);

					String[] sii = sDiagnosis.split("\\|");

					for (int i = 0; i < sii.length; i++) {
						slist.add(sii[i]);
					}

					for (String str : slist) {
						TextView chipTv = new TextView(activity);
						chipTv.setText(str);
						chipTv.setTextColor(Color.BLACK);
						ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						chipTv.setLayoutParams(params);
						tHoder.lay_item_notes_diagnosis.addView(chipTv);
					}

				}else{
					slist.add(sDiagnosis);

					tHoder.lay_item_notes_diagnosis.removeAllViews();
					tHoder.lay_item_notes_diagnosis.setVisibility(View.VISIBLE);
					tHoder.lay_item_notes_diagheader.setVisibility(View.VISIBLE);

					for (String str : slist) {
						TextView chipTv = new TextView(activity);
						chipTv.setText(str);
						chipTv.setTextColor(Color.BLACK);
						ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						chipTv.setLayoutParams(params);
						tHoder.lay_item_notes_diagnosis.addView(chipTv);
					}
				}


			}else{
				tHoder.lay_item_notes_diagheader.setVisibility(View.GONE);
				tHoder.lay_item_notes_diagnosis.setVisibility(View.GONE);
			}

			// The click handler reads the note id back from this tag.
			tHoder.imgV_ellipsis.setTag(notesModel.getNotesId());

			tHoder.imgV_ellipsis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String notesId = view.getTag().toString();

					if(view.getId()==R.id.imgV_ellipsis){
						// The theme wrapper applies the PopupMenu style to the menu.
						ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);

						PopupMenu popupMenu = new PopupMenu(wrapper, view, Gravity.CENTER);
						popupMenu.getMenuInflater().inflate(R.menu.clipboard_popup, popupMenu.getMenu());
						popupMenu.show();

						// The role string is split on "-": a "0" in the second part hides Edit and
						// a "0" in the third part hides Delete; an empty string leaves both
						// visible.
						String mEdState = ApiServiceFactory.getRole(2);
						String[] mEdSplt;
						if (!TextUtils.isEmpty(mEdState)) {
							mEdSplt = mEdState.split("-");
							if (mEdSplt[1].equals("0")) {
								popupMenu.getMenu().findItem(R.id.menu_notes_edit).setVisible(false);
							}
						}
						String mDtState = ApiServiceFactory.getRole(2);
						String[] mDtSplt;
						if (!TextUtils.isEmpty(mDtState)) {
							mDtSplt = mDtState.split("-");
							if (mDtSplt[2].equals("0")) {
								popupMenu.getMenu().findItem(R.id.menu_notes_Delete).setVisible(false);
							}
						}

						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								DashboardActivity activity1 = (DashboardActivity) activity;

								int id = item.getItemId();
								switch (id) {
									// Print, email and delete each need a network connection and
									// show a toast instead when offline.
									case R.id.menu_notes_print:
										boolean isNetAvailable = ApiServiceFactory.isNetworkAvailable(activity);
										if(isNetAvailable) {
											ProfileAdapter.notesFragment.doPrint(notesId);
										}else{
											String message=activity.getString(R.string.msg_connect_internet);
											ApiServiceFactory.showToast(activity,message);
										}
										break;
									case R.id.menu_notes_Email:
										boolean isNetAvail = ApiServiceFactory.isNetworkAvailable(activity);
										if(isNetAvail) {
											ProfileAdapter.notesFragment.sendEmail(notesId);
										}else{
											String message=activity.getString(R.string.msg_connect_internet);
											ApiServiceFactory.showToast(activity,message);
										}
										break;
									case R.id.menu_notes_Delete:
										boolean isNetAvaila = ApiServiceFactory.isNetworkAvailable(activity);
										if(isNetAvaila) {
											ProfileAdapter.notesFragment.deleteNotes(notesId);
										}else{
											String message=activity.getString(R.string.msg_connect_internet);
											ApiServiceFactory.showToast(activity,message);
										}
										break;
									// Edit needs no network; it passes the whole model and stores
									// the position captured at bind time in updateSelectedPosi.
									case R.id.menu_notes_edit:
										ProfileAdapter.notesFragment.showEditNotes(notesModel);
										ProfileAdapter.notesFragment.updateSelectedPosi=position;
										break;
									default:
										break;
								}
								// Returning true marks every item click as handled, including
								// unknown ids.
								return true;
							}
						});

					}

				}
			});

		}else if (holder instanceof LoadingViewHolder) {
			LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
			// The loader's background shows only while a page request is pending.
			if (loading) {
				loadingViewHolder.lay_bg.setVisibility(View.VISIBLE);

			}else{
				loadingViewHolder.lay_bg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Null entries are loading placeholders; every other entry is a note card.
		return notesModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		// Placeholders are counted too, since each one occupies a position.
		return notesModels.size();
	}

	/**
	 * Caches a card's views; onBindViewHolder toggles the header and container layouts section by
	 * section.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{

		ImageView imgV_ellipsis;
		TextView txt_item_notes_date,txt_item_notes_name,txt_item_notes_header;
		LinearLayout lay_item_notes_complaints,lay_item_notes_comheader,lay_item_notes_findheader
				,lay_item_notes_diagheader,lay_item_notes_findings,lay_item_notes_diagnosis;

		public ViewHolder(View itemView) {
			super(itemView);

			imgV_ellipsis=itemView.findViewById(R.id.imgV_ellipsis);
			txt_item_notes_date=itemView.findViewById(R.id.txt_item_notes_date);
			txt_item_notes_name=itemView.findViewById(R.id.txt_item_notes_name);

			lay_item_notes_complaints=itemView.findViewById(R.id.lay_item_notes_complaints);
			lay_item_notes_comheader=itemView.findViewById(R.id.lay_item_notes_comheader);
			lay_item_notes_findheader=itemView.findViewById(R.id.lay_item_notes_findheader);
			lay_item_notes_diagheader=itemView.findViewById(R.id.lay_item_notes_diagheader);
			lay_item_notes_findings=itemView.findViewById(R.id.lay_item_notes_findings);
			lay_item_notes_diagnosis=itemView.findViewById(R.id.lay_item_notes_diagnosis);

		}
	}
	/**
	 * Holds the loader layout's background, which onBindViewHolder shows or hides by the loading
	 * flag.
	 */
	static class LoadingViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;
		public LinearLayout lay_bg;

		public LoadingViewHolder(View v1,Context activity) {
			super(v1);
			lay_bg=v1.findViewById(R.id.lay_loader_bg);
		}
	}
	/**
	 * Turns a yyyy-MM-dd date into dd MMM yyyy, with month names from the default locale; on any
	 * parse failure the input is returned unchanged.
	 */
	private String changeDateMonthString(String start_date) {
		String stringDate = "";
		String inputPattern = "yyyy-MM-dd";
		String outputPattern = "dd MMM yyyy";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
		Date date;
		try {
			date = inputFormat.parse(start_date);
			stringDate = outputFormat.format(date);
		} catch (Exception e) {
			stringDate = start_date;
		}
		return stringDate;

	}
}
