/*
 * Shows report sections in a vertical RecyclerView, each section a header title with a list of
 * item names, all built from fixed sample data. initViews installs the toolbar as action bar,
 * fills allSampleData through createDummyData and only then hands the list to the adapter.
 */
package com.app.jitya.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.adapters.RecyclerViewDataAdapter;
import com.app.jitya.models.SectionDataModel;
import com.app.jitya.models.SingleItemModel;

import java.util.ArrayList;

public class ReportsUIActivity extends AppCompatActivity {
    private Toolbar toolbar;
    ArrayList<SectionDataModel> allSampleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_ui);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        allSampleData = new ArrayList<SectionDataModel>();
        // The toolbar may be absent from the layout, so it is installed only when found; the title
        // is then set on whichever action bar the activity has.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("Reports");
        }
        getSupportActionBar().setTitle("Reports");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must run before the adapter is built so the adapter receives the filled list.
        createDummyData();

        RecyclerView my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);

        // Tells the RecyclerView its own size does not depend on adapter content, so item changes
        // do not relayout the view itself.
        my_recycler_view.setHasFixedSize(true);

        RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(this, allSampleData);

        my_recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        my_recycler_view.setAdapter(adapter);
    }


    private void createDummyData() {
        // The same dm object gets its title set six times and is added to the list twice, so the
        // first two entries are one object.
        SectionDataModel dm = new SectionDataModel();
        dm.setHeaderTitle("Single Day Income");
        dm.setHeaderTitle("Invoice");
        dm.setHeaderTitle("Appointments");
        dm.setHeaderTitle("Patient");
        dm.setHeaderTitle("Unpaid Invoice");
        dm.setHeaderTitle("Invoice");

        ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
        singleItem.add(new SingleItemModel("Summary", "", ""));
        dm.setAllItemsInSection(singleItem);

        allSampleData.add(dm);

        ArrayList<SingleItemModel> singleItem1 = new ArrayList<SingleItemModel>();
        singleItem1.add(new SingleItemModel("Summary", "", ""));
        singleItem1.add(new SingleItemModel("Daily", "", ""));
        singleItem1.add(new SingleItemModel("Monthly", "", ""));
        singleItem1.add(new SingleItemModel("Mode of Payment", "", ""));
        singleItem1.add(new SingleItemModel("Paytients Label", "", ""));
        // Whatever this sets on dm shows in both of the first two list entries, since they share
        // one object.
        dm.setAllItemsInSection(singleItem1);

        allSampleData.add(dm);


        // Appointments and Patient each get their own five-item list with the same item names.
        ArrayList<SingleItemModel> singleItem4 = new ArrayList<SingleItemModel>();
        SectionDataModel dm4 = new SectionDataModel();
        dm4.setHeaderTitle("Appointments");
        singleItem4.add(new SingleItemModel("Summary", "", ""));
        singleItem4.add(new SingleItemModel("Daily", "", ""));
        singleItem4.add(new SingleItemModel("Monthly", "", ""));
        singleItem4.add(new SingleItemModel("Mode of Payment", "", ""));
        singleItem4.add(new SingleItemModel("Paytients Label", "", ""));
        dm4.setAllItemsInSection(singleItem4);

        allSampleData.add(dm4);

        SectionDataModel dm5 = new SectionDataModel();
        ArrayList<SingleItemModel> singleItem5 = new ArrayList<SingleItemModel>();
        dm5.setHeaderTitle("Patient");
        singleItem5.add(new SingleItemModel("Summary", "", ""));
        singleItem5.add(new SingleItemModel("Daily", "", ""));
        singleItem5.add(new SingleItemModel("Monthly", "", ""));
        singleItem5.add(new SingleItemModel("Mode of Payment", "", ""));
        singleItem5.add(new SingleItemModel("Paytients Label", "", ""));
        dm5.setAllItemsInSection(singleItem5);

        allSampleData.add(dm5);
    }

}
