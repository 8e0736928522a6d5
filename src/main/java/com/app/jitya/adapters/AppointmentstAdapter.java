/*
 * Shows a day-grouped list of appointments and lets the user delete one. onBindViewHolder fills
 * each row from its Appointments model. It hides the date when the row above has the same raw
 * date, colours the status label by its text, and loads the patient image from the network or,
 * when offline, from the local database. removeItem asks for confirmation and then calls
 * deleteAppointment. On a "Success" reply, deleteAppointment removes the record from the local
 * database and from the shared list, then hands that list back to the dashboard's appointment
 * view.
 */
package com.app.jitya.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentstAdapter extends RecyclerView.Adapter<AppointmentstAdapter.MyViewHolder> {

    /**
     * The caller's list is kept as given, not copied. Rows read it by position, and a successful
     * delete removes entries from it.
     */
    List<Appointments> listArrayList;
    private final OnItemClickListener listener;
    private Context context;
    private String sessionId;
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private ProgressDialog progressDialog;
    private String appmntColor;

    /**
     * The session id comes from the "sessionid" preference and is null if it was never stored.
     * Every delete request sends it. One progress dialog is built here and reused for each delete.
     */
    public AppointmentstAdapter(List<Appointments> listArrayList, Context context, OnItemClickListener listener) {
        this.listArrayList = listArrayList;
        this.context = context;
        this.listener = listener;
        sessionId = ApiServiceFactory.getPreferences(context).getString("sessionid", null);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        appmntColor=appmntColor;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_appointments, parent, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The click handler is attached before any field is filled. A failure while binding it is
        // only printed, so the row still gets its text.
        try {
            holder.bind(listArrayList, listener, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Appointments model = listArrayList.get(position);
        // The first row always shows its date. A later row hides its date when the row above has
        // the same raw date, so each day's header shows once. A null row above, or any exception
        // here, leaves the date shown.
        holder.txt_appointmentDate.setVisibility(View.VISIBLE);
        if (position != 0) {
            try {
                Appointments previousModel = listArrayList.get(position - 1);
                if (previousModel != null)
                    if (previousModel.getRawdate().equals(model.getRawdate())) {
                        holder.txt_appointmentDate.setVisibility(View.GONE);

                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.txt_start_time.setText(model.getTime());
        holder.txt_end_time.setText(model.getEndTime());
        holder.txt_patient_Name.setText(model.getPname());
        holder.txt_Treatment.setText(model.getTreatments());
        holder.txt_docName.setText(model.getDocname());
        // The stripe takes the doctor's colour string as parsed by Color.parseColor, for example
        // "#FF0000". An empty value or one that fails to parse falls back to the blue resource.
        if (!TextUtils.isEmpty(model.getDocAppMntColor()))
            try {
                holder.v_appmntColor.setBackgroundColor(Color.parseColor(model.getDocAppMntColor()));
        } catch (Exception e) {
            holder.v_appmntColor.setBackgroundResource(R.color.color_blue);
            e.printStackTrace();
        }
        else
            holder.v_appmntColor.setBackgroundResource(R.color.color_blue);

        // Statuses are matched by prefix, so text after the keyword still picks the colour. A
        // status with no matching prefix gets no background.
        if (model.getStatus().startsWith("Check-in"))
            holder.txt_status.setBackgroundResource(R.color.color_blue);
        else if(model.getStatus().startsWith("Waiting"))
            holder.txt_status.setBackgroundResource(R.color.color_orange);
        else if(model.getStatus().startsWith("In-progress"))
            holder.txt_status.setBackgroundResource(R.color.color_green);
        else if(model.getStatus().startsWith("Check-out"))
            holder.txt_status.setBackgroundResource(R.color.color_red);
        else if(model.getStatus().startsWith("No show"))
            holder.txt_status.setBackgroundResource(android.R.color.black);
        else
            holder.txt_status.setBackgroundResource(0);
        holder.txt_status.setText(model.getStatus());
        try {

            // With a network and a non-empty URL, the image is loaded with a circular crop and the
            // default avatar as placeholder. With a network but no URL, the default avatar is set
            // at once. Offline, the bitmap stored for this appointment id is used.
            if ((ApiServiceFactory.isNetworkAvailable(context))) {
                if (model.getImageNewUrl() != null && !TextUtils.isEmpty(model.getImageNewUrl())) {
                    Picasso.with(context).invalidate("");
                    OkHttpClient okHttpClient = ApiServiceFactory.getSslHttpClient();
                    // A new Picasso instance is built on every bind, so its downloader uses the
                    // client returned by getSslHttpClient.
                    Picasso picasso = new Picasso.Builder(context)
                            .downloader(new OkHttp3Downloader(okHttpClient))
                            .build();
                    picasso.load(model.getImageNewUrl())
                            .transform(new ImageTrans_CircleTransform())
                            .placeholder(R.drawable.ic_avathar_user)
                            .into(holder.img_patient_avathar);
                } else {
                    holder.img_patient_avathar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_avathar_user));
                }
            } else {
                // Offline: use the image stored in the local database
                AppoinmentDbAdapter adapter = new AppoinmentDbAdapter();
                holder.img_patient_avathar.setImageBitmap(adapter.getProfileImage(model.getAppid()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The order of the date parts is reversed from yyyy-MM-dd to dd-MM-yyyy, so "0001-02-03"
     * becomes "03-02-0001". Input that does not parse is returned unchanged.
     */
    private String changeDateFormate(String dateString) {
        String convertedDate;
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = originalFormat.parse(dateString);
            convertedDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
        } catch (Exception e) {
            convertedDate = dateString;
        }
        return convertedDate;
    }




    @Override
    public int getItemCount() {
        return listArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Appointments item);
    }


    /**
     * Each holder looks up its row's views once, so later binds reuse them without searching
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_start_time, txt_end_time, txt_patient_Name, txt_status;
        public ImageView img_patient_avathar;
        public TextView txt_Treatment;
        public TextView txt_docName;
        public TextView txt_appointmentDate;
        public View v_appmntColor;

        public MyViewHolder(View view) {
            super(view);
            txt_start_time = (TextView) view.findViewById(R.id.txt_start_time);
            txt_end_time = (TextView) view.findViewById(R.id.txt_end_time);
            txt_patient_Name = (TextView) view.findViewById(R.id.txt_patient_Name);
            txt_status = (TextView) view.findViewById(R.id.txt_status);
            img_patient_avathar = (ImageView) view.findViewById(R.id.img_patient_avathar);
            txt_Treatment = (TextView) view.findViewById(R.id.txt_Treatment);
            txt_docName = (TextView) view.findViewById(R.id.txt_docName);
            txt_appointmentDate = (TextView) view.findViewById(R.id.txt_appointmentDate);
            v_appmntColor=view.findViewById(R.id.v_appmntColor);
        }

        /**
         * The click reports the item found at the position this row had when it was bound. That
         * index is read from the list at click time.
         */
        public void bind(final List<Appointments> listArrayList, final OnItemClickListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(listArrayList.get(position));


                }
            });

        }
    }

    /**
     * The appointment id is read before the dialog opens, so the request targets the row the user
     * swiped or picked. The dialog is handed on so that deleteAppointment can cancel it after
     * success. Choosing No only dismisses it.
     */
    public void removeItem(final int position) {
        final String appId = listArrayList.get(position).getAppid();
        new MaterialDialog.Builder(context).backgroundColorRes(android.R.color.white)
                .dividerColorRes(android.R.color.black)
                .dividerColorRes(android.R.color.black)
                .buttonRippleColorRes(android.R.color.black)
                .widgetColorRes(R.color.color_green)
                .contentColorRes(android.R.color.black)

                .content(context.getString(R.string.remove_appoint_question))
                .positiveText(context.getString(R.string.str_yes))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteAppointment(appId, dialog, position);
                    }
                })
                .negativeText(R.string.str_no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                    }
                })
                .build().show();

    }

    /**
     * Without a network only a toast is shown and nothing is sent. Otherwise the progress dialog
     * is shown, and a "delApps" request carrying the session id and appointment id is enqueued.
     */
    public void deleteAppointment(final String appid, final DialogInterface dialog, final int position) {
        if (ApiServiceFactory.isNetworkAvailable(context)) {
            final String[] result = new String[1];
            try {
                progressDialog.show();
                Call<ResponseBody> call = apiService.requestDeletAppointment("delApps", sessionId, appid);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The progress dialog is hidden before the body is read, so it closes even
                        // when parsing fails.
                        progressDialog.dismiss();
                        try {
                            result[0] = response.body().string().toString();

                            JSONObject object = new JSONObject(result[0]);
                            String status = object.get("status").toString();
                            // Only the exact status "Success" changes anything. Any other status
                            // leaves the dialog open and the list untouched.
                            if (status.equals("Success")) {
                                AppoinmentDbAdapter adapter = new AppoinmentDbAdapter();
                                adapter.deleteAppointment(appid);
                                ApiServiceFactory.showToast(context, "Appointment Deleted Successfully");
                                dialog.cancel();
                                // The local row is deleted before the list entry at position is
                                // removed. The dashboard then gets the shortened list. This relies
                                // on position still pointing at the same appointment when the
                                // reply arrives.
                                listArrayList.remove(position);
                                ((DashboardActivity) context).showAppointments.setAdapter(listArrayList);
                            }
                        } catch (Exception e) {
                            // A null body, JSON without "status", or a context that is not
                            // DashboardActivity all land here. The dashboard is then shown an
                            // empty list.
                            ApiServiceFactory.showToast(context, "Error During");
                            ((DashboardActivity) context).showAppointments.setAdapter(new ArrayList<Appointments>());
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only hides the progress dialog. The user gets no
                        // message and the confirmation dialog stays open.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                // If building or enqueueing the call throws, the code tries to show the "error"
                // field from result[0]. If that also fails, only the progress dialog is hidden.
                try {
                    JSONObject object = new JSONObject(result[0]);
                    ApiServiceFactory.showToast(context, object.get("error").toString());
                    ((DashboardActivity) context).showAppointments.setAdapter(new ArrayList<Appointments>());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception ee) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        } else {
            ApiServiceFactory.showToast(context, context.getString(R.string.msg_connect_internet));
        }
    }

    View.OnClickListener deleteAppmentLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The appointment id comes from the clicked view's tag, so the tag must be set before
            // this listener runs.
            String appmentId = v.getTag().toString();

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            // Because the dialog is not cancelable, back or an outside tap cannot close it. Only a
            // button can.
            dialog.setCancelable(false);
            dialog.setMessage("Are you sure to remove this appointment");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

}
