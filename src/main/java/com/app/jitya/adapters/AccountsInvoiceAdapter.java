/*
 * Binds invoices to rows in a paged RecyclerView. A null list entry renders as a loading row. A
 * scroll listener asks OnLoadMoreListener for more data when the user nears the end. It then
 * blocks further requests until setLoaded clears the loading flag. Each bound row shows the
 * invoice number and date, the amount due after any discount, and a status label. That label is
 * derived from the paid amounts in the model and from payments stored locally.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.PaymentsDbAdapter;
import com.app.jitya.models.InvoiceModel;
import com.app.jitya.models.PaymentsModel;

import java.util.List;

public class AccountsInvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    private List<InvoiceModel> invoiceModels;
    private OnLoadMoreListener onLoadMoreListener;
    CustomItemClickListener listener;
    private boolean isMoreDataAvailable = true;

    private int totalItemCount;
    private boolean loading;
    private final int VIEW_ITEM = 1;
    /**
     * The threshold is counted in items: loading starts once no more than ten rows remain past the
     * last visible one.
     */
    private int lastVisibleItem, visibleThreshold = 10;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public AccountsInvoiceAdapter(FragmentActivity activity, List<InvoiceModel> invoiceList, final CustomItemClickListener listener, RecyclerView recyclerView) {
        this.mContext = activity;
        this.invoiceModels = invoiceList;
        this.listener = listener;


        // Paging only works with a LinearLayoutManager. Other layout managers get no scroll
        // listener, so load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Example: with 30 items and last visible position 20, 30 <= 20 + 10 holds and
                    // a load starts. The loading flag then suppresses repeat calls on every later
                    // scroll event.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is attached. The owner must call
                        // setLoaded after appending data, or paging stops for good.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Must be called once each page has been added, so the next scroll near the end can trigger
     * another load.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_accounts_invoice, parent, false);
            final ViewHolder mViewHolder = new ViewHolder(mView);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, mViewHolder.getPosition());
                }
            });
            return mViewHolder;
        } else if (viewType == VIEW_TYPE_LOADING) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jithya_gitloader, parent, false);
            return new LoadingViewHolder(mView, mContext);
        }
        // getItemViewType only returns the two types above, so this line is reached only for an
        // unknown type.
        return null;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The owner marks the loading slot by adding a null entry to the list. This adapter does
        // not add or remove that entry itself.
        return invoiceModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder mHolder = (ViewHolder) holder;
            InvoiceModel item = invoiceModels.get(position);
            mHolder.txt_item_acinvoice_number.setText("# " + String.valueOf(item.getBillno()));

            double payamt = 0, balance = 0;
            String date = ApiServiceFactory.changeDateMonthStringPresc(item.getInvoicedate());
            mHolder.txt_item_acinvoice_date.setText(date);

            // A leading "Rs." is removed before parsing: "Rs.450" becomes 450.0 and is shown as
            // "Rs.450.0".
            if (item.getGrandTotalAmt() != null && !TextUtils.isEmpty(item.getGrandTotalAmt())) {
                if (item.getGrandTotalAmt().contains("Rs.")) {
                    payamt = Double.parseDouble(item.getGrandTotalAmt().replace("Rs.",""));
                } else {
                    payamt = Double.parseDouble(item.getGrandTotalAmt());
                }
                mHolder.txt_item_acinvoice_amount.setText("Rs." + String.valueOf(payamt));
            } else {
                mHolder.txt_item_acinvoice_amount.setText("0");
            }
            mHolder.txt_item_acinvoice_status.setText("");

            String paidAmt = item.getPaidPayment();

            // Paid amounts may be stored as several values separated by '|'
            int i = 0;
            // Counts the '|' separators to tell a single paid amount from a list of several.
            for (int id = 0; id < paidAmt.length(); id++) {
                char s = paidAmt.charAt(id);
                if (s == '|') {
                    i++;
                }
            }

            String paymentAmount = null;
            if (i > 0) {
                String[] myString = paidAmt.split("\\|");
                // Adds the parts as integers, so "100|200|50" gives 350. A part that does not
                // parse as an integer leaves the running total as it was.
                for (int j = 0; j <= i; j++) {
                    if (j == 0) {
                        paymentAmount = myString[j];
                    } else {
                        try {
                            paymentAmount = String.valueOf(Integer.valueOf(paymentAmount) + Integer.valueOf(myString[j]));
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                paymentAmount = item.getPaidPayment();
            }
            int sum = 0;
            double amountPaid = 0;
            PaymentsDbAdapter paymentsDbAdapter = new PaymentsDbAdapter();
            List<PaymentsModel> list = paymentsDbAdapter.getpPaymentsList(item.getBillno());
            // Sums locally stored payments for this bill number. Entries with no payment id are
            // always added. Entries with an id are added only when this invoice has a different,
            // non-null id.
            for (PaymentsModel paymentsModel : list) {
                if (TextUtils.isEmpty(paymentsModel.getPayid())) {
                    if (sum == 0) {
                        if (paymentsModel.getPaidPayment().equals("")) {
                            continue;
                        }
                        sum += Integer.valueOf(paymentsModel.getPaidPayment());
                    } else {
                        if (paymentsModel.getPaidPayment() != null) {
                            if (paymentsModel.getPaidPayment().length() > 0) {
                                if (paymentsModel.getPaidPayment().equals("")) {
                                    continue;
                                }
                                sum += Integer.valueOf(paymentsModel.getPaidPayment());
                            }
                        }
                    }
                } else {
                    if (item.getPayid() == null || item.getPayid().equals(paymentsModel.getPayid())) {

                    } else {
                        if (sum == 0) {
                            sum += Integer.valueOf(paymentsModel.getPaidPayment());
                        } else {
                            if (paymentsModel.getPaidPayment() != null) {
                                if (paymentsModel.getPaidPayment().length() > 0)
                                    sum += Integer.valueOf(paymentsModel.getPaidPayment());
                            }
                        }
                    }
                }
            }
            if (!paymentAmount.equals("")) {
                if (sum == 0) {
                    try {
                        int add = Integer.valueOf(paymentAmount);
                    } catch (Exception e) {

                    }
                } else {
                    paymentAmount = String.valueOf(paymentAmount);
                }
            }

            // The outstanding balance is the grand total minus the amount paid; for
            // example, 500 - 300 = 200. A leading "Rs." is stripped as above.
            double finalAmt;
            try {

                // When the paid text is empty, the full grand total counts as outstanding. A parse
                // error sets the balance to 0 and falls back to the grand total.
                if (paymentAmount != null && paymentAmount.length() > 0) {
                    amountPaid = Double.parseDouble(paymentAmount);
                    finalAmt = Double.parseDouble(item.getGrandTotalAmt().replace("Rs.", ""));

                } else {
                    amountPaid = 0;
                    finalAmt = payamt;
                }
                balance = finalAmt - amountPaid;
            } catch (Exception e) {
                e.printStackTrace();
                balance = 0;
                finalAmt = payamt;
            }

            // With a discount, the amount due becomes the pre-discount total minus the discount.
            // For example, a total of 1000 and a discount of 100 give 900. A payment of 900 then
            // gives a round-off of 0.
            Double discountValue = Double.parseDouble(item.getDiscount_Oll());
            int roundOffAmt = 0;
            if (discountValue > 0) {
                if (item.getTotal().contains("Rs.")) {
                    payamt = Double.parseDouble(item.getTotal().replace("Rs.", ""));
                } else {
                    payamt = Double.parseDouble(item.getTotal());
                }
                if (discountValue > 0) {
                    finalAmt = payamt - discountValue;
                } else {
                    finalAmt = payamt;
                }
                // The paid amount is truncated to an int before subtracting. The difference is
                // truncated again, so fractions of a rupee are dropped.
                roundOffAmt = (int) ((int) amountPaid - finalAmt);
                // When nothing has been paid, the balance is forced to 0 on this discounted path.
                if (amountPaid == 0 || amountPaid < 1) {
                    balance = 0;
                }
            }

            mHolder.txt_item_acinvoice_amount.setText("Rs." + String.valueOf(finalAmt));
            // The first matching branch sets the label, so the order decides the status. Example:
            // amount due 500 and paid 600 gives balance -100 and "Paid in Advance". Paid 300 gives
            // "Partly Paid".
            if (amountPaid == 0 && discountValue != payamt) {
                mHolder.txt_item_acinvoice_status.setText("Unpaid");
                mHolder.txt_item_acinvoice_status.setBackgroundResource(R.color.color_red);
                mHolder.txt_item_acinvoice_status.setTextColor(Color.WHITE);
            } else if (balance == 0 && roundOffAmt == 0) {
                mHolder.txt_item_acinvoice_status.setText("Paid");
                mHolder.txt_item_acinvoice_status.setBackgroundResource(R.color.color_green);
                mHolder.txt_item_acinvoice_status.setTextColor(Color.WHITE);
            } else if (balance == 0 && roundOffAmt == 0 && discountValue == payamt) {
                mHolder.txt_item_acinvoice_status.setText("Paid");
                mHolder.txt_item_acinvoice_status.setBackgroundResource(R.color.color_green);
                mHolder.txt_item_acinvoice_status.setTextColor(Color.WHITE);
            } else if (amountPaid > finalAmt) {
                mHolder.txt_item_acinvoice_status.setText("Paid in Advance");
                mHolder.txt_item_acinvoice_status.setBackgroundResource(R.color.color_green);
                mHolder.txt_item_acinvoice_status.setTextColor(Color.WHITE);
            } else if (amountPaid <= finalAmt) {
                mHolder.txt_item_acinvoice_status.setText("Partly Paid");
                mHolder.txt_item_acinvoice_status.setBackgroundResource(R.color.color_orange);
                mHolder.txt_item_acinvoice_status.setTextColor(Color.WHITE);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The loader's background shows only while a page request is in progress.
            if (loading == true) {
                loadingViewHolder.lay_bg.setVisibility(View.VISIBLE);
            } else {
                loadingViewHolder.lay_bg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return invoiceModels.size();
    }

    /**
     * Holds the loader row. Only lay_bg is looked up from the inflated view.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LinearLayout lay_bg;

        public LoadingViewHolder(View view, Context context) {
            super(view);
            lay_bg = (LinearLayout) view.findViewById(R.id.lay_loader_bg);
        }
    }

    /**
     * Caches the four text views of an invoice row so onBindViewHolder does not repeat the
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_item_acinvoice_number;
        public TextView txt_item_acinvoice_date;
        public TextView txt_item_acinvoice_amount;
        public TextView txt_item_acinvoice_status;

        public ViewHolder(View itemView) {
            super(itemView);

            txt_item_acinvoice_number = (TextView) itemView.findViewById(R.id.txt_item_acinvoice_number);
            txt_item_acinvoice_date = (TextView) itemView.findViewById(R.id.txt_item_acinvoice_date);
            txt_item_acinvoice_amount = (TextView) itemView.findViewById(R.id.txt_item_acinvoice_amount);
            txt_item_acinvoice_status = (TextView) itemView.findViewById(R.id.txt_item_acinvoice_status);
        }
    }

}
