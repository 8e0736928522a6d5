/*
 * Lets the user view and change print settings: top and left offsets in centimetres, paper size,
 * and whether a header is included. When the view is created, initViews reads the "printOffSet"
 * shared preferences, sets the radio buttons, turns the stored "top|left" pair into spinner
 * labels, then fills both spinners from cm_array and selects the matching labels. The menu's save
 * item calls savePrintSetting, which reads the widgets back, strips the " cm" unit and sends the
 * values with the session id. The preferences are rewritten only after the response parses as JSON
 * with a success_msg. The host must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;

import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrintOffSetFragment extends Fragment {
    private View mView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
private Context mContext;
    private OnFragmentInteractionListener mListener;

    /**
     * Assigned in the constructor, so it is ready before any lifecycle call; only savePrintSetting
     * uses it.
     */
    private ApiServiceFactory.ApiService apiService;
    private String sessionId;
    private Spinner spn_sett_left_off, spn_sett_top_off;
    private RadioGroup radioGroupInc, radioGroupPZ;
    private RadioButton radio_btn_inc_a4, radio_btn_inc_a5, radbtn_pz_a4, radbtn_pz_A5;

    /**
     * The offsets hold full spinner labels with the " cm" suffix; paperSize holds "a4" or "a5" and
     * incHeader holds "1" or "0". The save callback writes paperSize and incHeader as they were
     * when the callback ran.
     */
    private String topOffset, leftOffset, paperSize, incHeader;
    public PrintOffSetFragment() {
        apiService = ApiServiceFactory.getApiSerice();
        // Required empty public constructor
    }

    public static PrintOffSetFragment newInstance(String param1, String param2) {
        PrintOffSetFragment fragment = new PrintOffSetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the two strings that newInstance put in the arguments bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView= inflater.inflate(R.layout.fragment_print_off_set, container, false);
        initViews();
        return  mView;
    }

    private void sendAnalyticsEvent() {
        /*-------Analytics Event-----------*/
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Print Settings");
    }

    private void initViews( ) {
        sendAnalyticsEvent();
        // mContext must be set here, before the session id and preferences below are read through
        // it.
        mContext=getActivity();
        spn_sett_top_off = (Spinner) mView.findViewById(R.id.spn_sett_top_off);
        spn_sett_left_off = (Spinner) mView.findViewById(R.id.spn_sett_left_off);

        radioGroupInc = (RadioGroup) mView.findViewById(R.id.radioGroupInc);
        radioGroupPZ = (RadioGroup) mView.findViewById(R.id.radioGroupPZ);


        radio_btn_inc_a4 = (RadioButton) mView.findViewById(R.id.radio_btn_inc_a4);
        radio_btn_inc_a5 = (RadioButton) mView.findViewById(R.id.radio_btn_inc_a5);
        radbtn_pz_a4 = (RadioButton) mView.findViewById(R.id.radbtn_pz_a4);
        radbtn_pz_A5 = (RadioButton) mView.findViewById(R.id.radbtn_pz_A5);


        sessionId = ApiServiceFactory.getsessionId(mContext);
        final SharedPreferences get_pref_value = mContext.getSharedPreferences("printOffSet", Context.MODE_PRIVATE);

        paperSize = get_pref_value.getString("paper_size", null);
        // Any stored value other than "a4" checks A5; if the key is missing, the layout's default
        // checks are left as they are.
        if (paperSize != null && !TextUtils.isEmpty(paperSize)) {
            if (paperSize.equals("a4")) {
                radbtn_pz_a4.setChecked(true);
                radbtn_pz_A5.setChecked(false);
            } else {
                radbtn_pz_a4.setChecked(false);
                radbtn_pz_A5.setChecked(true);
            }
        }

        // Stored as "top|left" in cm
        String offSetPrs = get_pref_value.getString("prespoint", null);
        if (offSetPrs != null && !TextUtils.isEmpty(offSetPrs)) {
            // split takes a regex, so the pipe is escaped; a stored "1.5|2" gives the labels "1.5
            // cm" and "2 cm".
            String[] offSetSplit = offSetPrs.split("\\|");
            topOffset = offSetSplit[0] + " cm";
            leftOffset = offSetSplit[1] + " cm";
        }

        incHeader = get_pref_value.getString("incheader", null);

        // The spinners are filled only after the offsets are parsed, because the selection lookup
        // needs those labels.
        setSettingTopOffSet();
        setSettingLeftOffSet();

        if (incHeader != null) {
            // "1" checks radio_btn_inc_a4, which savePrintSetting maps back to "1"; any other
            // stored value checks the other button.
            if (incHeader.equals("1")) {
                radio_btn_inc_a4.setChecked(true);
                radio_btn_inc_a5.setChecked(false);
            } else {
                radio_btn_inc_a4.setChecked(false);
                radio_btn_inc_a5.setChecked(true);
            }
        }
    }

    private void setSettingLeftOffSet() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.cm_array));
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_sett_left_off.setAdapter(adapter);
        List<String> offsetList = Arrays.asList(getResources().getStringArray(R.array.cm_array));
        // indexOf needs the exact label, unit included, and returns -1 when leftOffset is null or
        // not found in cm_array.
        int pos = offsetList.indexOf(leftOffset);
        spn_sett_left_off.setSelection(pos);
    }

    private void setSettingTopOffSet() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.cm_array));

        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_sett_top_off.setAdapter(adapter);
        List<String> offsetList = Arrays.asList(getResources().getStringArray(R.array.cm_array));
        // Same lookup as for the left offset, using topOffset.
        int pos = offsetList.indexOf(topOffset);
        spn_sett_top_off.setSelection(pos);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated item item_add_medica_detail works as this screen's save action.
        inflater.inflate(R.menu.menu_add_medica_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The keyboard is hidden for every menu item, before the id is checked.
        ApiServiceFactory.hideKeyboard(getActivity());
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_add_medica_detail) {
            savePrintSetting();
        }

        return super.onOptionsItemSelected(item);
    }

    private void savePrintSetting(){

        // When offline, nothing is sent and the stored preferences stay unchanged.
        if (!ApiServiceFactory.isNetworkAvailable(mContext)) {
            ApiServiceFactory.showToast(mContext, getString(R.string.msg_connect_internet));
             return;
        }


        topOffset = spn_sett_top_off.getSelectedItem().toString();
        leftOffset = spn_sett_left_off.getSelectedItem().toString();

        String topset, leftset;

        // Keeps only the number: "1.5 cm" becomes "1.5", the same format that is stored in
        // "prespoint".
        topset = topOffset.split(" ")[0];
        leftset = leftOffset.split(" ")[0];

        int paperSizeId = radioGroupPZ.getCheckedRadioButtonId();
        int includeHeaderId = radioGroupInc.getCheckedRadioButtonId();

        // Any checked id other than radbtn_pz_a4, including -1 when nothing is checked, gives
        // "a5"; the header check below falls back to "0" the same way.
        if (paperSizeId == R.id.radbtn_pz_a4) {
            paperSize = "a4";
        } else {
            paperSize = "a5";
        }

        if (includeHeaderId == R.id.radio_btn_inc_a4) {
            incHeader = "1";
        } else {
            incHeader = "0";
        }


        // The offsets are sent as "top|left", the same shape that is saved locally.
        Call<ResponseBody> call = apiService.requestPrintOffset("printSettings", sessionId, topset + "|" + leftset, paperSize, incHeader);

        // A clone of the call is enqueued, so the callback runs asynchronously after the method
        // returns.
        call.clone().enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try {
                    // A missing body, invalid JSON or an absent success_msg throws into the catch
                    // below, so the preferences are not written.
                    String output = response.body().string().toString();
                    if (output != null) {
                        JSONObject json_list = new JSONObject(output);
                        ApiServiceFactory.showToast(mContext,json_list.getString("success_msg"));
                        final SharedPreferences put_pref_value = getActivity().getSharedPreferences("printOffSet", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = put_pref_value.edit();
                        // clear wipes every key in this preferences file before the three keys are
                        // written; commit writes them synchronously.
                        editor.clear();
                        editor.putString("paper_size", paperSize);
                        editor.putString("prespoint", topset + "|" + leftset);
                        editor.putString("incheader", incHeader);
                        editor.commit();
                    }
                } catch (Exception e) {
                    ApiServiceFactory.showToast(mContext,"Error During");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure only the toast is shown, and the stored settings keep
                // their old values.
                ApiServiceFactory.showToast(mContext,"Error During");

            }
        });
    }


    /**
     * Forwards the string to the host activity, and only while the fragment is attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference makes onButtonPressed do nothing after detach.
        mListener = null;
    }

    /**
     * The host activity implements this to receive strings passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
