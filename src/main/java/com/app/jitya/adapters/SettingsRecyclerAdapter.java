/*
 * Drives a fixed settings screen in which each row's title, subtitle and widgets are chosen by its
 * position alone; the supplied string list only sets how many rows there are. Row taps go to the
 * click listener with the tapped position. Two rows carry checkboxes whose state is read from and
 * written back to stored preferences through ApiServiceFactory. Turning the caller ID row on also
 * asks for call-log and phone-state permissions, which needs the context to be an Activity. Rows
 * are recycled, so each bind clears the checkbox listener and sets both widget visibilities before
 * applying new state.
 */
package com.app.jitya.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsRecyclerAdapter extends RecyclerView.Adapter<SettingsRecyclerAdapter.ViewHolder> {

    /**
     * Only its size is read, by getItemCount. The empty default is replaced by the constructor's
     * list.
     */
    List<String> mSettingsList = Collections.emptyList();
    private Context mContext;
    CustomItemClickListener listener;
    private static final int REQUEST_CODE_FOR_PONESTATE = 2;
    /**
     * Filled from ApiServiceFactory.getRole(5) here and read again each time row 7 is bound, so a
     * later role change shows after a rebind.
     */
    private String  userRole;

    /**
     * The context is used for string lookups, toasts and preference access. In the caller ID row
     * it is also cast to Activity for permission requests, so that path needs it to be an
     * Activity.
     */
    public SettingsRecyclerAdapter(Context mContext, List<String> mSettingsList, CustomItemClickListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        this.mSettingsList = mSettingsList;
        userRole=ApiServiceFactory.getRole(5);
    }

    @Override
    public SettingsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // Inflated against the parent without attaching, so the RecyclerView adds the row itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_settings_parent, parent, false);
        final SettingsRecyclerAdapter.ViewHolder mViewHolder = new SettingsRecyclerAdapter.ViewHolder(rowView);
        // There is one click listener per created row. It reads the holder's position at click
        // time, so the reported index follows the row even after the view is reused.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, mViewHolder.getPosition());
            }
        });

        return mViewHolder;
    }

    /**
     * Every branch sets both the arrow and checkbox visibility, because a recycled row may still
     * show the widgets of the position it held before.
     */
    @Override
    public void onBindViewHolder(final SettingsRecyclerAdapter.ViewHolder holder, int position) {
        // Drop the listener of a recycled row so setChecked below does not trigger it
        holder.mSettingsCheckboxonoff.setOnCheckedChangeListener(null);
        // Positions 0 to 5 are plain navigation rows, each with a title, a subtitle, a visible
        // arrow and a hidden checkbox.
        if (position == 0) {
            holder.mSettingsTitleTextView.setText("List of Doctors");
            holder.mSettingsTitleDescTextView.setText("Add, View & Edit Doctor Profile");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.mSettingsTitleTextView.setText(mContext.getString(R.string.str_profileid_autogen));
            holder.mSettingsTitleDescTextView.setText("Add, View & Edit Profile Id");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 2) {
            holder.mSettingsTitleTextView.setText("Treatments");
            holder.mSettingsTitleDescTextView.setText("Add, View & Edit Treatments");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 3) {
            holder.mSettingsTitleTextView.setText("Medications");
            holder.mSettingsTitleDescTextView.setText("Add, View & Edit Medications");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 4) {
            holder.mSettingsTitleTextView.setText("Clinical Notes");
             holder.mSettingsTitleDescTextView.setText("Add, View & Edit Notes");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 5) {
            holder.mSettingsTitleTextView.setText("Prescription Template");
            holder.mSettingsTitleDescTextView.setText("Add, View & Edit");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 6) {
            holder.mSettingsTitleTextView.setText("Caller ID");
            holder.mSettingsTitleDescTextView.setText("Display Patients Info On Call");
            holder.mSettingsDropDownArrow.setVisibility(View.GONE);
            holder.mSettingsCheckboxonoff.setVisibility(View.VISIBLE);
            // A stored "ON" checks the box and any other stored value unchecks it. With nothing
            // stored, the box is unchecked.
            String callerid_status = ApiServiceFactory.getSettingPreferences(mContext);
            if (callerid_status != null) {
                if (callerid_status.equals("ON")) {
                    holder.mSettingsCheckboxonoff.setChecked(true);
                } else {
                    holder.mSettingsCheckboxonoff.setChecked(false);
                }
            } else {
                holder.mSettingsCheckboxonoff.setChecked(false);
            }
            // The listener is attached only after the stored state has been applied, so the
            // initial setChecked calls neither store a value nor show a toast.
            holder.mSettingsCheckboxonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Each toggle writes "ON" or "OFF" to storage at once and mirrors it as
                        // the checkbox label.
                        ApiServiceFactory.storeSettingPreferences("ON", mContext);
                        holder.mSettingsCheckboxonoff.setText("ON");

                        // On Android 6.0 and later, runtime permissions apply. Only the
                        // permissions not yet granted are gathered, so nothing is requested when
                        // both are already held.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                List<String> permissionsList = new ArrayList<String>();
                                if (ContextCompat.checkSelfPermission(mContext,
                                        android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                                    permissionsList.add(Manifest.permission.READ_CALL_LOG);
                                }
                                if (ContextCompat.checkSelfPermission(mContext,
                                        android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    permissionsList.add(Manifest.permission.READ_PHONE_STATE);
                                }

                                if (!permissionsList.isEmpty()) {
                                    // request permissions
                                    String permissions[] = permissionsList.toArray
                                            (new String[permissionsList.size()]);
                                    // Requests go through the context cast to Activity with
                                    // request code 0, so the result arrives in that Activity's
                                    // permission callback. The stored value stays "ON" whatever
                                    // the user answers.
                                    ActivityCompat.requestPermissions((Activity) mContext,
                                            permissions, 0);
                                }
                            }

                        // The toast appears as soon as the request is started, not after the user
                        // has answered it.
                        ApiServiceFactory.showToast(mContext, "CallerId Settings Updated");
                    } else {
                        ApiServiceFactory.storeSettingPreferences("OFF", mContext);
                        holder.mSettingsCheckboxonoff.setText("OFF");
                        ApiServiceFactory.showToast(mContext, "CallerId Settings Updated");
                    }
                }
            });

        } else if (position == 7) {
            // Row 7 depends on the role. "n" makes it the users list with an arrow, and any other
            // value makes it an information row showing the version text with no arrow.
            userRole=ApiServiceFactory.getRole(5);
            if (userRole.equals("n")) {
                holder.mSettingsTitleTextView.setText("List of Users");
                holder.mSettingsTitleDescTextView.setText("Add, View & Edit");
                holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
                holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
            } else {
                holder.mSettingsTitleTextView.setText("App Current Version");
                holder.mSettingsTitleDescTextView.setText("35.1");
                holder.mSettingsDropDownArrow.setVisibility(View.GONE);
                holder.mSettingsCheckboxonoff.setVisibility(View.GONE);

            }
        } else if (position == 8) {
            holder.mSettingsTitleTextView.setText("Print Settings");
            holder.mSettingsTitleDescTextView.setText("Add, View & Edit");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 9) {
            holder.mSettingsTitleTextView.setText("Sync Appointment (Google Calendar)");
            holder.mSettingsTitleDescTextView.setText("On , Off Calendar Settings");
            holder.mSettingsDropDownArrow.setVisibility(View.GONE);
            holder.mSettingsCheckboxonoff.setVisibility(View.VISIBLE);

            // As in the caller ID row, "ON" checks the box and other values uncheck it. Here,
            // null leaves it unchanged.
            String calendar_status = ApiServiceFactory.getCalendarSyncPref(mContext);
            if (calendar_status != null) {
                if (calendar_status.equals("ON")) {

                    holder.mSettingsCheckboxonoff.setChecked(true);
                } else {

                    holder.mSettingsCheckboxonoff.setChecked(false);
                }
            }

            // With nothing stored, the row defaults to on: the box is checked and "ON" is saved,
            // so later binds read a stored value. The listener was cleared at the top of this
            // method, so this setChecked shows no toast.
            if(ApiServiceFactory.getCalendarSyncPref(mContext)==null){
                holder.mSettingsCheckboxonoff.setChecked(true);
                ApiServiceFactory.storeCalendarSyncPref("ON",mContext);
            }

            // Same toggle handling as the caller ID row, without any permission request.
            holder.mSettingsCheckboxonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ApiServiceFactory.storeCalendarSyncPref("ON", mContext);
                        holder.mSettingsCheckboxonoff.setText("ON");
                        ApiServiceFactory.showToast(mContext, "Calendar Settings Updated");
                    } else {
                        ApiServiceFactory.storeCalendarSyncPref("OFF", mContext);
                        holder.mSettingsCheckboxonoff.setText("OFF");
                        ApiServiceFactory.showToast(mContext, "Calendar Settings Updated");
                    }
                }
            });
        } else if (position == 10) {
            holder.mSettingsTitleTextView.setText("Labels");
            holder.mSettingsTitleDescTextView.setText("Add, View & Edit");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        } else if (position == 11) {
            // Row 11 shows the version information row whatever the role.
            holder.mSettingsTitleTextView.setText("App Current Version");
            holder.mSettingsTitleDescTextView.setText("35.1");
            holder.mSettingsDropDownArrow.setVisibility(View.GONE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);

        } else if (position == 12) {
            // No branch handles positions above 12, so such rows get no new text or visibility
            // from this method.
            holder.mSettingsTitleTextView.setText("See terms and privacy");
            holder.mSettingsTitleDescTextView.setText("View");
            holder.mSettingsDropDownArrow.setVisibility(View.VISIBLE);
            holder.mSettingsCheckboxonoff.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the list size, separately from the 13 positions, 0 to 12,
        // handled in onBindViewHolder.
        return mSettingsList.size();
    }

    /**
     * Holds the views of one settings row. They are looked up once per created view, so binding
     * needs no further searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mSettingsTitleTextView;
        public ImageButton mSettingsDropDownArrow;
        public TextView mSettingsTitleDescTextView;
        public CheckBox mSettingsCheckboxonoff;
        public CardView cardView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.mSettingsTitleTextView = (TextView) itemView.findViewById(R.id.parent_list_item_settings_title_text_view);
            this.mSettingsDropDownArrow = (ImageButton) itemView.findViewById(R.id.parent_list_item_expand_arrow);
            this.mSettingsTitleDescTextView = (TextView) itemView.findViewById(R.id.parent_list_item_settings_titledes_text_view);
            this.mSettingsTitleDescTextView = (TextView) itemView.findViewById(R.id.parent_list_item_settings_titledes_text_view);
            this.mSettingsCheckboxonoff = (CheckBox) itemView.findViewById(R.id.parent_list_item_expand_chbonoff);
            this.cardView=itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Helper that requests a single permission only when it has not been granted. Its field casts
     * the adapter's context to DashboardActivity when an instance is created, which throws
     * ClassCastException for any other context.
     */
    public class PermissionManager {
        DashboardActivity dashboardActivity = (DashboardActivity) mContext;

        /**
         * Asks for the permission on the given activity with the caller's request code. When the
         * permission is already granted, nothing happens and the activity gets no callback.
         */
        public void check(DashboardActivity activity, String permission, int
                requestCode) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCode);
            }
        }
    }
}
