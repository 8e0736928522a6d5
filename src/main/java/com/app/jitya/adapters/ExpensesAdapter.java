/*
 * Lists expenses with date, category, bill number and notes, amount and name, and requests another
 * page when the user scrolls within three rows of the end. Each bind sends a payment-history
 * request for its expense. When the reply arrives, the row is labelled Paid, Paid in Advance or
 * UnPaid by comparing the summed payments with the expense amount. The row menu hands the expense
 * to DashboardActivity for editing, adding a payment or viewing history, or asks ExpensesFragment
 * to delete it. The loading flag set by the scroll listener blocks further page requests and also
 * decides whether a loader row's background shows.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.fragments.ExpensesFragment;
import com.app.jitya.models.ExpensesModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpensesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_LOADING = 1;
    private final int VIEW_TYPE_ITEM = 0;
    private FragmentActivity mContext;
    private List<ExpensesModel> expensesModels;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * A page is requested once the last visible position plus 3 reaches the item count.
     */
    private int visibleThreshold = 3;
    /**
     * Shared by every bind; each payment-history call is cloned before it is enqueued.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Read once in the constructor and sent with every payment-history request.
     */
    private String sessionId;

    public ExpensesAdapter(FragmentActivity mContext, List<ExpensesModel> expensesModels, RecyclerView recycleview) {
        this.sessionId = ApiServiceFactory.getsessionId(mContext);
        this.mContext = mContext;
        this.expensesModels = expensesModels;

        // Without a LinearLayoutManager no scroll listener is added and no paging happens.
        if (recycleview.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycleview.getLayoutManager();
            recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Example: with 10 items, last visible position 7 gives 10 <= 10 and requests
                    // more; position 6 does not. Once loading is true nothing more fires, even
                    // when no listener is registered.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType is not overridden, so every row has type 0 and goes through the
        // VIEW_TYPE_ITEM branch.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expenses, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_jithya_gitloader, parent, false);
            return new LoadingViewHolder(v, mContext);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final ExpensesModel expensesModel = expensesModels.get(position);
            // Only the part before the first space is kept, so a value like "yyyy-MM-dd HH:mm:ss"
            // becomes the date alone. getDate must not return null here.
            String date = expensesModel.getDate().split(" ")[0];

            viewHolder.txt_item_expense_date.setText(changeDateMonthString(date));
            viewHolder.txt_item_expense_category.setText(expensesModel.getCategory());
            // Bill number and notes share one view, separated by "/"; a null value appears as the
            // text null.
            viewHolder.txt_item_expenses_billno.setText(expensesModel.getBillno() + "/" + expensesModel.getNotes());
            viewHolder.txt_item_expense_amount.setText(expensesModel.getAmount());
            viewHolder.txt_item_expense_name.setText(expensesModel.getName());
            viewHolder.imgV_expense_ellipsis.setTag(expensesModel.getIde());
            // Cleared first, so a recycled row shows no status until this expense's response
            // arrives.
            viewHolder.txt_item_expenses_status.setText("");
            // The tag records which expense the row now shows. The callback compares it by
            // identity to drop answers for an expense the row no longer displays.
            viewHolder.txt_item_expenses_status.setTag(expensesModel);

            try {
                // clone() gives a fresh Call because a Retrofit Call can be enqueued only once.
                // One request is made per bind, so scrolling back over a row asks again.
                apiService.requestPaymentHistory("payhistory", sessionId, expensesModel.getIde())
                        .clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Example: a row bound to expense A is scrolled away and rebound to B
                        // before A's response returns; the tag is now B, so A's result is ignored.
                        if (viewHolder.txt_item_expenses_status.getTag() != expensesModel) {
                            return;
                        }
                        try {
                            // A null body throws here; the catch below logs it and the status
                            // stays empty.
                            String results = response.body().string().toString();
                            if (results != null) {
                                List<ExpensesModel> expensesModelList;
                                Type listType = new TypeToken<List<ExpensesModel>>() {
                                }.getType();
                                expensesModelList = new Gson().fromJson(results, listType);

                                // Inside the loop, the variable expensesModel shadows the captured
                                // expense and means one payment. After the loop, the name again
                                // refers to the expense being shown.
                                int totalAmount = 0;
                                for (ExpensesModel expensesModel : expensesModelList) {
                                    try {
                                        // Amounts that are null or not whole numbers, such as
                                        // "150.50", are skipped and add nothing to the total.
                                        totalAmount += Integer.parseInt(expensesModel.getAmount());
                                    } catch (Exception e) {

                                    }
                                }

                                // Example: an expense of 500 with payments of 200 and 300 totals
                                // 500 and shows Paid; payments totalling 600 show Paid in Advance;
                                // 200 shows UnPaid. A non-integer expense amount throws and leaves
                                // the status blank.
                                if (totalAmount > Integer.parseInt(expensesModel.getAmount())) {
                                    viewHolder.txt_item_expenses_status.setText("Paid in Advance");
                                } else if (totalAmount == Integer.parseInt(expensesModel.getAmount())) {
                                    viewHolder.txt_item_expenses_status.setText("Paid");
                                } else {
                                    viewHolder.txt_item_expenses_status.setText("UnPaid");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On a failed request the status text stays empty.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Replaced on every bind, so the menu always acts on the expense now shown in this
            // row.
            viewHolder.imgV_expense_ellipsis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {

                        case R.id.imgV_expense_ellipsis:
                            // The themed wrapper applies the PopupMenu style to the menu.
                            ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                            final PopupMenu menu = new PopupMenu(ctw, v, Gravity.CENTER);
                            menu.getMenuInflater().inflate(R.menu.expense_clipboard_popup, menu.getMenu());
                            // Calling show() before setting the listener works because menu clicks
                            // arrive later, on the main thread.
                            menu.show();

                            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // mContext must be the DashboardActivity, and for Delete its
                                    // current fragment must be an ExpensesFragment, or the casts
                                    // throw.
                                    DashboardActivity mainActivity = (DashboardActivity) mContext;

                                    switch (menuItem.getItemId()) {
                                        case R.id.menu_expense_Edit:
                                            // Edit, Add Payment and Pay History each store the
                                            // expense on the activity first, then call
                                            // updateDisplay with their own code.
                                            mainActivity.setExpenseDetail(expensesModel);
                                            mainActivity.updateDisplay(69);
                                            break;
                                        case R.id.menu_expense_Delete:
                                            ExpensesFragment expensesFragment = (ExpensesFragment) mainActivity.fragment;
                                            expensesFragment.deleteExpense(expensesModel);
                                            break;
                                        case R.id.menu_expense_AddPayment:
                                            mainActivity.setExpenseDetail(expensesModel);
                                            mainActivity.updateDisplay(58);
                                            break;
                                        case R.id.menu_expense_PayHistory:
                                            mainActivity.setExpenseDetail(expensesModel);
                                            mainActivity.updateDisplay(59);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Returns true for every item, including unknown ones, marking
                                    // the click as handled.
                                    return true;
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            // The loader background shows only while a page request is outstanding.
            if (loading) {
                ((LoadingViewHolder) holder).lay_bg.setVisibility(View.VISIBLE);
            } else {
                ((LoadingViewHolder) holder).lay_bg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // No extra row is counted for the loader.
        return expensesModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lay_item_expense_billnum;
        public ImageView imgV_expense_ellipsis;

        public TextView txt_item_expense_date;
        public TextView txt_item_expense_name;
        public TextView txt_item_expense_amount;
        public TextView txt_item_expense_category;
        public TextView txt_item_expenses_billno;
        public TextView txt_item_expenses_status;

        public ViewHolder(View itemView) {
            super(itemView);
            imgV_expense_ellipsis = (ImageView) itemView.findViewById(R.id.imgV_expense_ellipsis);
            txt_item_expense_date = itemView.findViewById(R.id.txt_item_expense_date);
            txt_item_expense_name = itemView.findViewById(R.id.txt_item_expense_name);
            txt_item_expense_amount = itemView.findViewById(R.id.txt_item_expense_amount);
            txt_item_expense_category = itemView.findViewById(R.id.txt_item_expense_category);
            txt_item_expenses_billno = itemView.findViewById(R.id.txt_item_expenses_billno);
            txt_item_expenses_status = itemView.findViewById(R.id.txt_item_expenses_status);
        }
    }

    /**
     * Holds the background view of the loader layout, whose visibility onBindViewHolder toggles.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LinearLayout lay_bg;

        public LoadingViewHolder(View view, Context context) {
            super(view);
            lay_bg = (LinearLayout) view.findViewById(R.id.lay_loader_bg);
        }
    }

    // Converts "yyyy-MM-dd" to "dd MMM yyyy"; returns the input unchanged if it cannot be parsed
    private String changeDateMonthString(String dateTime) {
        String dd_MMM_yy = dateTime;
        // Both formats use the default locale, so month abbreviations follow the device language.
        // parse reads only the leading date, so trailing text after it does not cause a failure.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

        try {
            Date date = inputFormat.parse(dateTime);
            dd_MMM_yy = outputFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dd_MMM_yy;
    }
}
