/*
 * Builds a reports screen holding an expandable list of report sections and two charts filled with
 * fixed sample values. initViews sets up the toolbar, fills allSampleData with five sections for
 * the list adapter and feeds five labelled values to the pie chart. The line chart gets data only
 * when its menu item is picked. Menu items swap which of the list, pie chart and line chart is
 * visible. A loader layout starts hidden and is toggled by the public showProgress and
 * hideProgress methods.
 */
package com.app.jitya.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.adapters.ListAdapterExpandible;
import com.app.jitya.models.SectionDataModel;
import com.app.jitya.models.SingleItemModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportsActivity extends AppCompatActivity {
    /**
     * Sections shown by the expandable list adapter, in insertion order; its size also bounds the
     * collapse loop in the expand listener.
     */
    ArrayList<SectionDataModel> allSampleData;
    /**
     * Pie values, paired by position with PieEntryLabels.
     */
    ArrayList<Entry> entries;
    ArrayList<String> PieEntryLabels;
    /**
     * Header names used as keys in childArrayList; all three headers point at one shared child
     * list.
     */
    ArrayList<String> headersArrayList = new ArrayList<>();
    HashMap<String, ArrayList<String>> childArrayList = new HashMap<>();
    PieChart pieChart;
    LineChart linechart;
    PieDataSet pieDataSet;
    PieData pieData;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private ExpandableListView expListView;
    private ListAdapterExpandible adapter;
    private Context mContext;
    private LinearLayout layProgressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        initViews();
    }

    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(this, "Reports");
    }

    private void initViews() {
        // Logs a "Reports" analytics event each time the views are set up.
        sendAnalyticsEvent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The toolbar has to become the action bar before getSupportActionBar can return it for
        // the title and up arrow below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Reports");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expListView = (ExpandableListView) findViewById(R.id.expListView);
        mContext = ReportsActivity.this;
        layProgressbar =(LinearLayout)findViewById(R.id.lay_loader_bg);
        // Loader starts hidden; showProgress and hideProgress toggle it later.
        layProgressbar.setVisibility(View.GONE);

        allSampleData = new ArrayList<SectionDataModel>();
        headersArrayList.add("Invoice");
        headersArrayList.add("Appointments");
        headersArrayList.add("Patients");

        ArrayList<String> childList = new ArrayList<>();
        childList.add("Summary");
        childList.add("Daily");
        childList.add("Monthly");
        childList.add("Patients Label");
        childList.add("Treatment");
        childList.add("Treatment Per Day");
        childList.add("Doctor");

        // All three keys hold the same list instance, so changing it changes the children of every
        // header.
        childArrayList.put(headersArrayList.get(0), childList);
        childArrayList.put(headersArrayList.get(1), childList);
        childArrayList.put(headersArrayList.get(2), childList);

        SectionDataModel dm1 = new SectionDataModel();
        dm1.setHeaderTitle("Income (Single Day)");

        ArrayList<SingleItemModel> singleItem1 = new ArrayList<SingleItemModel>();
        // Each section gets a single item; these first three have all-empty fields, while
        // Appointments and Unpaid Invoice below get "Monthly" and "Summary" as first value.
        singleItem1.add(new SingleItemModel("", "", ""));
        dm1.setAllItemsInSection(singleItem1);

        allSampleData.add(dm1);

        SectionDataModel dm2 = new SectionDataModel();
        dm2.setHeaderTitle("Income");

        ArrayList<SingleItemModel> singleItem2 = new ArrayList<SingleItemModel>();
        singleItem2.add(new SingleItemModel("", "", ""));
        dm2.setAllItemsInSection(singleItem2);

        allSampleData.add(dm2);

        ArrayList<SingleItemModel> singleItem3 = new ArrayList<SingleItemModel>();
        SectionDataModel dm3 = new SectionDataModel();
        dm3.setHeaderTitle("Invoice");
        singleItem3.add(new SingleItemModel("", "", ""));
        dm3.setAllItemsInSection(singleItem3);

        allSampleData.add(dm3);

        ArrayList<SingleItemModel> singleItem4 = new ArrayList<SingleItemModel>();
        SectionDataModel dm4 = new SectionDataModel();
        dm4.setHeaderTitle("Appointments");
        singleItem4.add(new SingleItemModel("Monthly", "", ""));
        dm4.setAllItemsInSection(singleItem4);

        allSampleData.add(dm4);

        SectionDataModel dm5 = new SectionDataModel();

        ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
        dm5.setHeaderTitle("Unpaid Invoice");
        singleItem.add(new SingleItemModel("Summary", "", ""));
        dm5.setAllItemsInSection(singleItem);

        allSampleData.add(dm5);
        // The adapter is built after all five sections are added, so it starts with Income (Single
        // Day), Income, Invoice, Appointments and Unpaid Invoice in that order.
        adapter = new ListAdapterExpandible(this, allSampleData);

        expListView.setAdapter(adapter);

        pieChart = (PieChart) findViewById(R.id.pieChart);
        linechart = (LineChart) findViewById(R.id.linechart);
        entries = new ArrayList<>();
        PieEntryLabels = new ArrayList<String>();
        // Entries and labels must be filled before the data set and PieData are built below, since
        // both lists are passed to their constructors.
        AddValuesToPIEENTRY();

        AddValuesToPieEntryLabels();

        pieDataSet = new PieDataSet(entries, "");

        // Labels and entries pair by index: the entry with value 8 at index 3 becomes the "Bridge"
        // slice, 8 of the total 27, about 30 percent of the circle.
        pieData = new PieData(PieEntryLabels, pieDataSet);

        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        pieChart.setData(pieData);

        // Animates the pie along the Y axis over 3000 milliseconds.
        pieChart.animateY(3000);

        // Keep only one group expanded at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just expanded.
                for (int i = 0; i < allSampleData.size(); i++) {
                    if (i == groupPosition) {
                        System.out.println("Nothing");
                    } else {
                        expListView.collapseGroup(i);
                    }
                }
            }
        });


    }

    /**
     * Adds five labels whose order must match the x indices 0 to 4 used in AddValuesToPIEENTRY.
     */
    private void AddValuesToPieEntryLabels() {

        PieEntryLabels.add("Braces");
        PieEntryLabels.add("Consultation");
        PieEntryLabels.add("Crown Fixing");
        PieEntryLabels.add("Bridge");
        PieEntryLabels.add("Crown preparation");

    }

    private void AddValuesToPIEENTRY() {

        // BarEntry is an Entry subclass, so it fits the Entry list; the second argument is the x
        // index that ties the value to a label.
        entries.add(new BarEntry(2f, 0));
        entries.add(new BarEntry(4f, 1));
        entries.add(new BarEntry(6f, 2));
        entries.add(new BarEntry(8f, 3));
        entries.add(new BarEntry(7f, 4));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Only makes the list visible again; neither chart is hidden here.
            case R.id.item2:
                loadBartChart();
                return true;
            case R.id.item3:
                // Hides the list and pie chart before filling the line chart, so only the line
                // chart shows.
                expListView.setVisibility(View.GONE);
                pieChart.setVisibility(View.GONE);
                linechart.setVisibility(View.VISIBLE);
                loadLineChart();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one black line data set from fixed values and sets it on the chart; each call
     * replaces the chart's data with a fresh LineData.
     */
    private void loadLineChart() {
        ArrayList<String> xAxis = setXAxisValues();
        ArrayList<Entry> yAxis = setYAxisValues();
        LineDataSet lineDataSet1 = new LineDataSet(yAxis, "DataSet 1");
        // With setDrawFilled(true) the area under the line is filled at alpha 110 out of 255.
        lineDataSet1.setFillAlpha(110);
        lineDataSet1.setColor(Color.BLACK);
        lineDataSet1.setCircleColor(Color.BLACK);
        lineDataSet1.setLineWidth(1f);
        lineDataSet1.setCircleRadius(3f);
        lineDataSet1.setDrawCircleHole(false);
        lineDataSet1.setValueTextSize(9f);
        lineDataSet1.setDrawFilled(true);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet1);

        // X labels pair with entries by index, so the point 70.5 at index 2 sits under the label
        // "30".
        LineData lineData = new LineData(xAxis, lineDataSets);
        linechart.setData(lineData);
    }

    private ArrayList<String> setXAxisValues() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("10");
        xVals.add("20");
        xVals.add("30");
        // Labels are plain text, so "30.5" is just the category at index 3 and the points stay
        // evenly spaced.
        xVals.add("30.5");
        xVals.add("40");

        return xVals;
    }

    private ArrayList<Entry> setYAxisValues() {
        ArrayList<Entry> yVals = new ArrayList<>();
        // Each Entry is a value and an x index; indices 0 to 4 must match the five labels from
        // setXAxisValues.
        yVals.add(new Entry(60, 0));
        yVals.add(new Entry(48, 1));
        yVals.add(new Entry(70.5f, 2));
        yVals.add(new Entry(100, 3));
        yVals.add(new Entry(180.9f, 4));

        return yVals;
    }

    private void loadBartChart() {
        expListView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list and line chart, shows the pie chart and reruns initViews, which rebuilds the
     * sections and chart data and appends the three headers again.
     */
    private void loadPieChart() {
        expListView.setVisibility(View.GONE);
        linechart.setVisibility(View.GONE);
        pieChart.setVisibility(View.VISIBLE);
        initViews();
    }

    /**
     * Public so code holding this activity can show the loader.
     */
    public void showProgress() {
        layProgressbar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        layProgressbar.setVisibility(View.GONE);
    }

}
