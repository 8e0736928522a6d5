/*
 * Builds an expandable report screen. Each group header shows a section title from the
 * SectionDataModel list, and each group has exactly one child card, which is inflated from one
 * shared layout and set up by its group index: groups 0 and 1 show income by payment mode, 2 shows
 * invoice summary tiles, 3 shows appointment counts and 4 shows unpaid invoices. A fill method
 * loads each card. It runs an HttpPost request with the session id and a date range, waits for the
 * result, parses the JSON with Gson and writes tiles, a pie chart or a table into the card's
 * ItemRowHolder. Tapping a date field opens a picker whose listener writes the date back and calls
 * the matching fill method again, so the card reloads in place.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.ReportsActivity;
import com.app.jitya.models.Income;
import com.app.jitya.models.InvoiceReportModel;
import com.app.jitya.models.RepIncomeModel;
import com.app.jitya.models.ReportAppModel;
import com.app.jitya.models.ReportAppModelList;
import com.app.jitya.models.ReportUnpaidModel;
import com.app.jitya.models.ReportUnpaidModelList;
import com.app.jitya.models.SectionDataModel;
import com.app.jitya.utils.HttpPost;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ListAdapterExpandible extends BaseExpandableListAdapter {

    /**
     * Read once, when the adapter is built. Every date picker opens at this day, not at the date
     * already shown in the field.
     */
    private Calendar now;
    private Context context;
    private List<String> headerArray;
    private HashMap<String, ArrayList<String>> childArray;
    private LayoutInflater infalInflater;
    /**
     * The position of each section in this list decides which card getChildView builds for it, so
     * the first five entries must be in the order income (single day), income (range), invoice
     * summary, appointments, unpaid.
     */
    private ArrayList<SectionDataModel> dataList;
    /**
     * Passed as the second argument of every HttpPost request made by the fill methods.
     */
    private String sessionId;
    /**
     * Holds the views of one child card, plus the chart labels, entries and data that fillIncome
     * and fillAppointments rebuild on each load. It is not bound through a RecyclerView adapter.
     * Each card creates its own holder and stores it as the tag of its date fields, so a picker
     * listener can find the card again.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView txt_sub_title;
        LinearLayout lay_chart,lay_tiles,lay_recyclerview,lay_table_view,lay_singleday_income,lay_dateincome;
        TableLayout tableLayout;
        Button btn_tile1,btn_tile2,btn_tile3,btn_tile4;
        Button btn_sendReport;
        EditText edt_str_date,edt_end_date,edt_single_date;
        public PieChart chart1;
        PieData pieData;
        PieDataSet pieDataSet;
        ArrayList<String> PieEntryLabels ;
        protected RecyclerView recyclerViewTable;
        ArrayList<Entry> entries;

        /**
         * Looks up every widget of the child_signle_card layout once, so the fill methods and
         * listeners can change visibility and text without searching the view again.
         */
        public ItemRowHolder(View view) {
            super(view);
            this.recyclerViewTable = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            this.txt_sub_title =  (TextView)view.findViewById(R.id.txt_sub_title);
            this.chart1 =  (PieChart) view.findViewById(R.id.chart1);
            this.lay_chart =  (LinearLayout)view.findViewById(R.id.child_lay_table_view);
            this.lay_tiles =  (LinearLayout)view.findViewById(R.id.lay_tiles);
            this.lay_recyclerview =  (LinearLayout)view.findViewById(R.id.lay_recyclerview);
            this.lay_table_view =  (LinearLayout)view.findViewById(R.id.lay_table_view);
            this.tableLayout =  (TableLayout)view.findViewById(R.id.table);
            this.btn_tile1 =  (Button)view.findViewById(R.id.btn_tile1);
            this.btn_tile2 =  (Button)view.findViewById(R.id.btn_tile2);
            this.btn_tile3 =  (Button)view.findViewById(R.id.btn_tile3);
            this.btn_tile4 =  (Button)view.findViewById(R.id.btn_tile4);
            this.btn_sendReport =  (Button)view.findViewById(R.id.btn_sendReport);
            this.edt_str_date =  (EditText)view.findViewById(R.id.edt_str_date);
            this.edt_end_date =  (EditText)view.findViewById(R.id.edt_end_date);
            this.edt_single_date =  (EditText) view.findViewById(R.id.edt_single_date);
            this.lay_singleday_income =  (LinearLayout)view.findViewById(R.id.lay_singleday_income);
            this.lay_dateincome =  (LinearLayout)view.findViewById(R.id.lay_dateincome);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    private ApiServiceFactory.ApiService apiService;

    /**
     * The context is later cast to ReportsActivity in getChildView and in every fill method, so it
     * must be that activity or those casts throw ClassCastException.
     */
    public ListAdapterExpandible(final Context context, ArrayList<SectionDataModel> dataList) {
        this.apiService = ApiServiceFactory.getApiSerice();
        this.context = context;
        this.headerArray = headerArray;
        this.dataList = dataList;
        infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sessionId = ApiServiceFactory.getsessionId(context);
        // The picker's starting date is fixed at this moment and is not refreshed later.
        now = Calendar.getInstance();
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every section holds exactly one child, the report card for that section, whatever
        // getAllItemsInSection contains.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition).getHeaderTitle();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, only childPosition 0 is ever requested, so this returns the
        // section's first item.
        return dataList.get(groupPosition).getAllItemsInSection().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0. Because hasStableIds returns false, the list does not rely on these ids
        // to track rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        // Header views are recycled: a view is inflated only when the list has none to reuse, and
        // the title is rewritten on every call.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }

        TextView txtHeader = (TextView) convertView.findViewById(R.id.textViewHeader);
        txtHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The cast must succeed before the picker and progress calls in the listeners below can
        // work.
        final ReportsActivity activity = (ReportsActivity) context;

        // Each branch inflates a new card and ignores convertView, so every call rebuilds the card
        // and runs a new request through its fill method.
        if(groupPosition == 0){

            View view = infalInflater.inflate(R.layout.child_signle_card,null);
            ItemRowHolder holder = new ItemRowHolder(view);
            // Every card starts with the range from getBeforDaysDate() to getCurrentDate(), and
            // its fill method writes those two dates into its fields.
            String endDate = ApiServiceFactory.getCurrentDate();
            String strDate = ApiServiceFactory.getBeforDaysDate();

            // The empty flag makes fillIncome write the range into the start and end fields rather
            // than the single date field.
            fillIncome(holder,strDate,endDate,"");

            holder.txt_sub_title.setText("Mode Of Payment");
            holder.btn_tile1.setVisibility(View.GONE);
            // This card shows the single date field and hides the start and end pair, while its
            // first load still covers the whole default range.
            holder.lay_singleday_income.setVisibility(View.VISIBLE);
            holder.lay_dateincome.setVisibility(View.GONE);
            // The holder is stored as the tag so the click handler gets this card's holder back
            // from the tapped view.
            holder.edt_single_date.setTag(holder);
            holder.edt_single_date.setText(strDate);
            holder.edt_single_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 1 with group 0 makes SingleDateListener reload this card through
                    // fillIncome for the chosen day.
                    showSingleDateLisnter(activity,(ItemRowHolder) v.getTag(), 1 ,groupPosition);
                }
            });

            holder.btn_tile4.setVisibility(View.GONE);
            holder.btn_tile3.setVisibility(View.GONE);

            holder.btn_tile2.setGravity(Gravity.CENTER);
            holder.btn_tile2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 4 with match_parent width lets the received amount tile fill the tile row
            // alone, since tiles 1, 3 and 4 are hidden.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = (float) 4.0;
            holder.btn_tile2.setLayoutParams(params);
            holder.lay_table_view.setVisibility(View.GONE);
            holder.lay_recyclerview.setVisibility(View.GONE);

            holder.edt_str_date.setTag(holder);
            holder.edt_str_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 1 targets the start field and mode 2 the end field. Both then reload
                    // the card for the updated range.
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 1 ,groupPosition);
                }
            });

            holder.edt_end_date.setTag(holder);
            holder.edt_end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 2,groupPosition );
                }
            });

            return view;
        }else if(groupPosition == 1){

            View view = infalInflater.inflate(R.layout.child_signle_card,null);
            ItemRowHolder holder = new ItemRowHolder(view);
            String endDate = ApiServiceFactory.getCurrentDate();
            String strDate = ApiServiceFactory.getBeforDaysDate();

            fillIncome(holder,strDate,endDate,"");
            holder.txt_sub_title.setText("Mode Of Payment");
            holder.btn_tile1.setVisibility(View.GONE);
            holder.lay_singleday_income.setVisibility(View.GONE);
            // This card shows the start and end pair instead of the single date field. Its
            // listeners pass group 0, so DateListener still reloads it through fillIncome.
            holder.lay_dateincome.setVisibility(View.VISIBLE);

            holder.edt_single_date.setTag(holder);
            holder.edt_single_date.setText(strDate);
            holder.edt_single_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSingleDateLisnter(activity,(ItemRowHolder) v.getTag(), 1 , 0);
                }
            });

            holder.btn_tile4.setVisibility(View.GONE);
            holder.btn_tile3.setVisibility(View.GONE);
            holder.btn_tile2.setGravity(Gravity.CENTER);
            holder.btn_tile2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = (float) 4.0;
            holder.btn_tile2.setLayoutParams(params);
            holder.lay_table_view.setVisibility(View.GONE);
            holder.lay_recyclerview.setVisibility(View.GONE);

            holder.edt_str_date.setTag(holder);
            holder.edt_str_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 1 ,0);
                }
            });

            holder.edt_end_date.setTag(holder);
            holder.edt_end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 2 ,0);
                }
            });

            return view;

        }else if(groupPosition == 2){

            // All four tiles stay visible here, and fillInvoice fills each of them from the
            // server's totals.
            View view = infalInflater.inflate(R.layout.child_signle_card,null);
            ItemRowHolder holder = new ItemRowHolder(view);
            holder.txt_sub_title.setText("Summary");
            holder.lay_tiles.setVisibility(View.VISIBLE);
            holder.lay_chart.setVisibility(View.GONE);
            holder.lay_table_view.setVisibility(View.GONE);
            holder.lay_recyclerview.setVisibility(View.GONE);

            String endDate = ApiServiceFactory.getCurrentDate();
            String strDate = ApiServiceFactory.getBeforDaysDate();
            // fillInvoice writes the date fields after its request finishes, unlike the other fill
            // methods, which write them first.
            fillInvoice(holder,strDate,endDate);

            holder.edt_str_date.setTag(holder);
            holder.edt_str_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 1,groupPosition );
                }
            });

            holder.edt_end_date.setTag(holder);
            holder.edt_end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 2, groupPosition );
                }
            });

            return view;
        }else if(groupPosition == 3){
            // This card keeps the pie chart and hides the tiles and the table, and
            // fillAppointments fills the chart with one slice per returned date.
            View view = infalInflater.inflate(R.layout.child_signle_card,null);
            ItemRowHolder holder = new ItemRowHolder(view);
            holder.txt_sub_title.setText("Monthly");
            holder.lay_tiles.setVisibility(View.GONE);
            holder.lay_table_view.setVisibility(View.GONE);
            holder.lay_recyclerview.setVisibility(View.GONE);
            // fillAppointments creates a new list again when data arrives, so this one stays only
            // when the request returns nothing.
            holder.PieEntryLabels = new ArrayList<String>();

            String endDate = ApiServiceFactory.getCurrentDate();
            String strDate = ApiServiceFactory.getBeforDaysDate();
            fillAppointments(holder,strDate,endDate);
            holder.edt_str_date.setTag(holder);
            holder.edt_str_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 1,groupPosition );
                }
            });

            holder.edt_end_date.setTag(holder);
            holder.edt_end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 2, groupPosition );
                }
            });

            return view;
        }else if(groupPosition == 4){

            View view = infalInflater.inflate(R.layout.child_signle_card,null);
            ItemRowHolder holder = new ItemRowHolder(view);
            holder.txt_sub_title.setText("Summary");
            // The chart is hidden and only the due amount tile is shown. The table's RecyclerView
            // stays visible, and fillUnpaidInvoice fills it.
            holder.lay_chart.setVisibility(View.GONE);
            holder.btn_tile1.setVisibility(View.GONE);
            holder.btn_tile2.setVisibility(View.GONE);
            holder.btn_tile3.setVisibility(View.GONE);
            holder.btn_tile4.setGravity(Gravity.CENTER);
            holder.btn_tile4.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = (float) 4.0;
            holder.btn_tile4.setLayoutParams(params);
            holder.lay_table_view.setVisibility(View.GONE);

            String endDate = ApiServiceFactory.getCurrentDate();
            String strDate = ApiServiceFactory.getBeforDaysDate();
            // This card shows the due amount worked out here from per-row totals, not a total sent
            // by the server.
            fillUnpaidInvoice(holder,strDate,endDate);

            holder.edt_str_date.setTag(holder);
            holder.edt_str_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 1,groupPosition );
                }
            });

            holder.edt_end_date.setTag(holder);
            holder.edt_end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLisnter(activity,(ItemRowHolder) v.getTag(), 2, groupPosition );
                }
            });
            return view;
        }

        // For a group index above 4, no card is built and the view passed in is returned as it
        // came.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Cards handle their own clicks on date fields, so the child row as a whole cannot be
        // selected.
        return false;
    }

    private void fillUnpaidInvoice(final ItemRowHolder holder, final String strDate,final String endDate) {

        final ReportsActivity activity = (ReportsActivity) context;
        // The dates are written before the request, so the fields show the range even if loading
        // fails.
        holder.edt_str_date.setText(strDate);
        holder.edt_end_date.setText(endDate);
        String result = null;
        try {
            // get() returns only once the request has finished, so the card is filled on this
            // thread right after. A failed call leaves result null, and the card is then
            // cleared with a notice.
            result = new HttpPost().execute("unpaid",sessionId,strDate,endDate).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result hides the send button and the table, resets the due amount and shows a
        // notice.
        if (result != null) {

            Gson gson = new Gson();
            // The response must parse to a list object. If getUnpaidModels() returned null, the
            // size call would throw, because only a null result string is checked.
            ReportUnpaidModelList list = gson.fromJson(result,ReportUnpaidModelList.class);
            int size = list.getUnpaidModels().size();

            if (size > 0) {
                holder.btn_sendReport.setVisibility(View.VISIBLE);
                holder.btn_sendReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Both sums start at 0. The first branch of each check below gives the same result
                // as adding, so these are plain totals over the rows.
                int totalCount = 0;
                int amtrcvd = 0;
                for (ReportUnpaidModel model : list.getUnpaidModels()) {

                    // A blank count is skipped, not treated as 0. Thousands separators are removed
                    // before parsing, so "1,250" becomes 1250. A value with decimals such as
                    // "12.50" would make Integer.valueOf throw NumberFormatException, which
                    // nothing here catches.
                    if (!TextUtils.isEmpty(model.getTotalcount())) {
                        String tempTotalcount ="";
                        if(model.getTotalcount().contains(",")){
                            tempTotalcount = model.getTotalcount().replace(",","");
                        }else{
                            tempTotalcount = model.getTotalcount();
                        }
                        int tempcount = Integer.valueOf((tempTotalcount));
                        if (totalCount == 0) {
                            totalCount = tempcount;
                        } else {
                            totalCount += tempcount;
                        }
                    }

                    // The received amounts are parsed the same way as the counts, with commas
                    // removed, and a blank value adds nothing.
                    if (!TextUtils.isEmpty(model.getAmtrcvd())) {
                        String tempAmtrcvd ="";
                        if(model.getAmtrcvd().contains(",")){
                            tempAmtrcvd = model.getAmtrcvd().replace(",","");
                        }else{
                            tempAmtrcvd = model.getAmtrcvd();
                        }
                        int tempAmount = Integer.valueOf((tempAmtrcvd));
                        if (amtrcvd == 0) {
                            amtrcvd = tempAmount;
                        } else {
                            amtrcvd += tempAmount;
                        }
                    }
                }

                // More received than invoiced leaves nothing due. A total of 200 against 300
                // received shows 0, and 300 against 200 shows 100.
                String strDueAmount = String.valueOf(totalCount - amtrcvd);
                if(strDueAmount.contains("-")){
                    strDueAmount = "0";
                }
                holder.btn_tile4.setText("Total Due Amount \n "+ strDueAmount);
                // The table shows the parsed rows as they are, in the order the server sent them.
                TableViewAdapter adapter = new TableViewAdapter(context, list.getUnpaidModels());
                holder.recyclerViewTable.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                holder.recyclerViewTable.setVisibility(View.VISIBLE);
                holder.recyclerViewTable.setAdapter(adapter);

            } else {
                // An empty list gives the same card as a failed request, except that no notice is
                // shown.
                holder.btn_sendReport.setVisibility(View.GONE);
                holder.recyclerViewTable.setVisibility(View.GONE);
                holder.btn_tile4.setText("Total Due Amount \n 0");
            }
        } else {
            holder.btn_sendReport.setVisibility(View.GONE);
            holder.recyclerViewTable.setVisibility(View.GONE);
            holder.btn_tile4.setText("Total Due Amount \n 0");
            Toast.makeText(context, "Unable to load report", Toast.LENGTH_SHORT).show();
        }
    }

    private void fillAppointments(final ItemRowHolder holder, final String strDate,final String endDate) {

        final ReportsActivity activity = (ReportsActivity) context;
        holder.edt_str_date.setText(strDate);
        holder.edt_end_date.setText(endDate);
        String result = null;
        try {
            // Sends the "apps" report type. get() blocks until the task ends, so the chart is
            // built right after on the same thread.
            result = new HttpPost().execute("apps",sessionId,strDate,endDate).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null) {

            Gson gson = new Gson();
            // A null result skips parsing and only clears the chart and shows a notice.
            ReportAppModelList list = gson.fromJson(result,ReportAppModelList.class);
            int size = list.getApps().size();

            if (size > 0) {
                holder.btn_sendReport.setVisibility(View.VISIBLE);
                holder.btn_sendReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The labels and entries are rebuilt on each load, so data from an earlier range
                // never stays in the chart.
                holder.PieEntryLabels = new ArrayList<String>();
                holder.entries = new ArrayList<>();

                int i = 0;
                for (ReportAppModel model : list.getApps()) {

                    // Each slice is labeled with the row's date, at the same index as its entry.
                    holder.PieEntryLabels.add(model.getDate());
                    String tempCount ="";
                    // Commas are removed so that "1,200" parses as 1200. A row with no count would
                    // make contains throw, because only a comma is checked.
                    if(model.getTotalcount().contains(",")){
                        tempCount = model.getTotalcount().replace(",","").trim();
                    }else{
                        tempCount = (model.getTotalcount());
                    }

                    // The second argument is the slice index, which pairs this value with the
                    // label added at the same position above.
                    holder.entries.add(new BarEntry(Float.parseFloat((tempCount)), i));
                    i++;
                }

                holder.pieDataSet = new PieDataSet(holder.entries, "");

                // This PieData constructor takes the labels as a separate list, matched to the
                // entries by index.
                holder.pieData = new PieData(holder.PieEntryLabels, holder.pieDataSet);
                holder.pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                holder.chart1.setData(holder.pieData);
                holder.chart1.animateY(3000);

            } else {
                holder.btn_sendReport.setVisibility(View.GONE);
                if (holder.chart1 != null)
                    holder.chart1.clear();
            }
        } else {
            holder.btn_sendReport.setVisibility(View.GONE);
            if (holder.chart1 != null)
                holder.chart1.clear();
            Toast.makeText(context, "Unable to load report", Toast.LENGTH_SHORT).show();
        }
    }

    private void fillInvoice(final ItemRowHolder holder, final String strDate,final String endDate) {

        final ReportsActivity activity = (ReportsActivity) context;
        String result = null;
        try {
            // A failed or interrupted request is caught and leaves result null, and then all four
            // tiles show 0.
            result = new HttpPost().execute("invoice",sessionId,strDate,endDate).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.edt_str_date.setText(strDate);
        holder.edt_end_date.setText(endDate);

        if (result != null) {

            Gson gson = new Gson();
            holder.btn_sendReport.setVisibility(View.VISIBLE);
            holder.btn_sendReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The four totals are shown as the server formatted them, with no parsing or
            // arithmetic here.
            InvoiceReportModel model = gson.fromJson(result,InvoiceReportModel.class);

            holder.btn_tile1.setText("Total Invoiced Amount \n" + model.getTotalinv());
            holder.btn_tile2.setText("Total Received Amount \n" + model.getTotalrcv());
            holder.btn_tile3.setText("Total Discount Amount \n" + model.getTotaldis());
            holder.btn_tile4.setText("Total Due Amount \n " + model.getTotaldue());

        } else {
            // A failed request resets the tiles to 0 without showing a notice, unlike the other
            // fill methods.
            holder.btn_sendReport.setVisibility(View.GONE);
            holder.btn_tile1.setText("Total Invoiced Amount \n0");
            holder.btn_tile2.setText("Total Received Amount \n0");
            holder.btn_tile3.setText("Total Discount Amount \n0");
            holder.btn_tile4.setText("Total Due Amount \n 0");
        }
    }

    private void fillIncome(final ItemRowHolder holder, final String strDate,final String endDate, String flag) {

        final ReportsActivity activity = (ReportsActivity) context;
        String result = null;
        try {
            // The progress indicator wraps the blocking request. The catch block hides it too, so
            // a failed request does not leave it showing.
            activity.showProgress();
            result = new HttpPost().execute("income",sessionId,strDate,endDate).get();
            activity.hideProgress();
        } catch (Exception e) {
            activity.hideProgress();
            e.printStackTrace();
        }

        // TextUtils.isEmpty also covers the null flag that DateListener passes. Only "singleDate"
        // writes the single field, and anything else writes the range fields.
        if(!TextUtils.isEmpty(flag) && flag.equals("singleDate")){
            holder.edt_single_date.setText(strDate );
        }else{
            holder.edt_str_date.setText(strDate);
            holder.edt_end_date.setText(endDate);
        }


        if (result != null) {
            Gson gson = new Gson();
            RepIncomeModel list = gson.fromJson(result,RepIncomeModel.class);
            int size = list.getIncome().size();

            // The lists are replaced before the size check, so an empty response also drops any
            // earlier entries from the holder.
            holder.PieEntryLabels = new ArrayList<String>();
            holder.entries = new ArrayList<>();

            int total = 0;
            if (size > 0) {
                holder.btn_sendReport.setVisibility(View.VISIBLE);
                holder.btn_sendReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                int i = 0;
                for (Income model : list.getIncome()) {
                    // Rows whose mode is "0" or the text "mode of payment" in any case are
                    // skipped. Because i only grows for kept rows, slice indexes stay in order
                    // with no gaps.
                    if(model.getMode().equals("0") || model.getMode().equalsIgnoreCase("mode of payment"))
                        continue;

                    holder.PieEntryLabels.add(model.getMode());
                    String tempAmt;
                    if(model.getAmount().contains(",")){
                        tempAmt = model.getAmount().replace(",","").trim();
                    }else{
                        tempAmt = model.getAmount();
                    }
                    // The same cleaned string feeds both the chart, as a float, and the total, as
                    // an int. Rows Cash "1,000" and Card "500" give entries (1000, 0) and (500,
                    // 1), labels [Cash, Card] and a total of 1500. A decimal amount passes
                    // parseFloat but makes Integer.valueOf throw NumberFormatException.
                    holder.entries.add(new BarEntry(Float.parseFloat((tempAmt)), i));

                    if (total == 0) {
                        total = Integer.valueOf(tempAmt);
                    } else {
                        total += Integer.valueOf(tempAmt);
                    }

                    i++;
                }

                holder.pieDataSet = new PieDataSet(holder.entries, "");
                holder.pieData = new PieData(holder.PieEntryLabels, holder.pieDataSet);
                holder.pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                holder.chart1.setData(holder.pieData);
                holder.chart1.animateY(3000);
                // Only the received amount tile is set, and it is the one tile the income cards
                // leave visible.
                holder.btn_tile2.setText("Total Received Amount \n " + total);
            } else {
                // When a response has rows but all of them are skipped, the size check above still
                // passes, so an empty chart and a total of 0 are shown instead of this branch.
                holder.btn_sendReport.setVisibility(View.GONE);

                if (holder.chart1 != null)
                    holder.chart1.clear();
                holder.btn_tile2.setText("Total Received Amount \n 0");
            }
        } else {
            holder.btn_sendReport.setVisibility(View.GONE);
            if (holder.chart1 != null)
                holder.chart1.clear();
            holder.btn_tile2.setText("Total Received Amount \n 0");
            Toast.makeText(context, "Unable to load report", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a picker at the adapter's stored date. The chosen date is passed to a
     * SingleDateListener that holds this card's holder, mode and group.
     */
    public void showSingleDateLisnter(ReportsActivity activity, ItemRowHolder holder, int toStrDate, int groupPosition) {

        DatePickerDialog dpd = DatePickerDialog.newInstance(new SingleDateListener(holder,toStrDate, groupPosition),   //set listener
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        // The library's DatePickerDialog is shown with the activity's framework fragment manager,
        // so the activity must still be active.
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Writes the picked day into the single date field and reloads the card with that day as both
     * start and end, so the request covers one day.
     */
    public class SingleDateListener implements DatePickerDialog.OnDateSetListener {
        ItemRowHolder holder;
        int mode ;
        int groupPosition;

        public SingleDateListener(ItemRowHolder holder, int mode,  int groupPosition) {
            this.holder = holder;
            this.mode = mode;
            this.groupPosition = groupPosition;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker gives months from 0, so 1 is added before formatting. Day 5 with month
            // index 2 becomes "05" and "03", and the field reads "05-03-" followed by the year.
            monthOfYear = monthOfYear + 1;

            String day = null;
            if (dayOfMonth < 10) {
                DecimalFormat formatter = new DecimalFormat("00");
                day = formatter.format(dayOfMonth);
            } else {
                day = String.valueOf(dayOfMonth);
            }

            String month = null;
            if (monthOfYear < 10) {
                DecimalFormat formatter1 = new DecimalFormat("00");
                month = formatter1.format(monthOfYear);
            } else {
                month = String.valueOf(monthOfYear);
            }

            // Either mode writes the same single date field.
            if(mode == 0){
                holder.edt_single_date.setText(day + "-" + month + "-" + String.valueOf(year));
            }else {
                holder.edt_single_date.setText(day + "-" + month + "-" + String.valueOf(year));
            }

            // The reload reads the date back from the field just written. Group 0 calls fillIncome
            // with the "singleDate" flag, so the range fields stay unchanged.
            if (groupPosition == 0) {
                fillIncome(holder,holder.edt_single_date.getText().toString(), holder.edt_single_date.getText().toString(),"singleDate");
            }
            else if (groupPosition == 1) {
                fillInvoice(holder,holder.edt_single_date.getText().toString(),holder.edt_single_date.getText().toString());
            } else if (groupPosition == 2) {
                fillAppointments(holder,holder.edt_single_date.getText().toString(),holder.edt_single_date.getText().toString());
            } else if (groupPosition == 3) {
                fillUnpaidInvoice(holder,holder.edt_single_date.getText().toString(),holder.edt_single_date.getText().toString());
            }
        }
    }

    /**
     * Works like showSingleDateLisnter, but the picked date goes to the start field or the end
     * field.
     */
    public void showDateLisnter(ReportsActivity activity, ItemRowHolder holder, int toStrDate,int groupPosition) {

        DatePickerDialog dpd = DatePickerDialog.newInstance(new DateListener(holder,toStrDate, groupPosition),   //set listener
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Updates one end of the range and reloads the card with both fields' current text. The other
     * end keeps whatever the field showed before.
     */
    public class DateListener implements DatePickerDialog.OnDateSetListener {
        ItemRowHolder holder;
        int mode ;
        int groupPosition;

        public DateListener(ItemRowHolder holder, int mode,  int groupPosition) {
            this.holder = holder;
            this.mode = mode;
            this.groupPosition = groupPosition;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // Months are padded the same way as in SingleDateListener, giving dd-MM-yyyy text such
            // as "09-11-" followed by the year.
            monthOfYear = monthOfYear + 1;

            String day = null;
            if (dayOfMonth < 10) {
                DecimalFormat formatter = new DecimalFormat("00");
                day = formatter.format(dayOfMonth);
            } else {
                day = String.valueOf(dayOfMonth);
            }

            String month = null;
            if (monthOfYear < 10) {
                DecimalFormat formatter1 = new DecimalFormat("00");
                month = formatter1.format(monthOfYear);
            } else {
                month = String.valueOf(monthOfYear);
            }

            // Mode 1 sets the start field. Every other mode, including the 2 used by the end field
            // listeners, sets the end field.
            if(mode == 1){
                holder.edt_str_date.setText(day + "-" + month + "-" + String.valueOf(year));
            }else {
                holder.edt_end_date.setText(day + "-" + month + "-" + String.valueOf(year));
            }

            // Groups 0 and 1 both reload with fillIncome and a null flag, so the start and end
            // fields are rewritten. Groups 2, 3 and 4 call the fill method that getChildView used
            // for that card.
            if (groupPosition == 0) {
                fillIncome(holder,holder.edt_str_date.getText().toString(), holder.edt_end_date.getText().toString(),null);
            }
            else if (groupPosition == 1) {
                fillIncome(holder,holder.edt_str_date.getText().toString(), holder.edt_end_date.getText().toString(),null);
            } else if (groupPosition == 2) {
                fillInvoice(holder,holder.edt_str_date.getText().toString(),holder.edt_end_date.getText().toString());
            } else if (groupPosition == 3) {
                fillAppointments(holder,holder.edt_str_date.getText().toString(),holder.edt_end_date.getText().toString());
            } else if (groupPosition == 4) {
                fillUnpaidInvoice(holder,holder.edt_str_date.getText().toString(),holder.edt_end_date.getText().toString());
            }
        }
    }

}
