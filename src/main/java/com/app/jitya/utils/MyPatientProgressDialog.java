/*
 * Shows a full-screen progress indicator for patient screens using two windows: this
 * ProgressDialog, with layout_mypatient_progress_dialog as its content, and an AlertDialog built
 * from a second inflation of that layout. The AlertDialog is created in initViews, which onCreate
 * calls during the first show(), so show() and dismiss() work on both windows only after that
 * first show.
 */
package com.app.jitya.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.app.jitya.R;

import pl.droidsonroids.gif.GifImageView;

public class MyPatientProgressDialog extends ProgressDialog {


    private AnimationDrawable animation;
    int Measuredwidth = 0;
    int Measuredheight = 0;
    private LinearLayout.LayoutParams param;
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    WindowManager w; LinearLayout lay_bg;
    Point size = new Point();
    GifImageView gifImageView;

    private android.content.Context mContext;
    public MyPatientProgressDialog(Context context) {


        super(context);
        mContext = context;


    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mypatient_progress_dialog);

        initViews();
    }

    private void initViews() {
        try{
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int wt = metrics.widthPixels;
            int ht = metrics.heightPixels;
            param = new LinearLayout.LayoutParams(wt, ht,
                    1.0f);

            LinearLayout wraper = new LinearLayout(mContext);

            wraper.setLayoutParams(param);
            dialogBuilder = new AlertDialog.Builder(mContext, R.style.full_screen_dialog);
            // The layout is inflated a second time as the AlertDialog's view. Adding the
            // screen-sized wrapper to its lay_bg leaves this dialog's own content unchanged.
            View view = getLayoutInflater().inflate(R.layout.layout_mypatient_progress_dialog, null);
            lay_bg = (LinearLayout) view.findViewById(R.id.lay_bg);

            lay_bg.addView(wraper);

            dialogBuilder.setView(view);
            lay_bg = (LinearLayout) findViewById(R.id.lay_bg);
            // gifImageView is looked up in this dialog's content and is a different view from the
            // one inside the AlertDialog copy.
            gifImageView =  findViewById(R.id.gifV_patientProogress);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();


            // Set the dialog width and height in pixels
            layoutParams.width = wt;
            layoutParams.height = ht;
            alertDialog = dialogBuilder.create();
            alertDialog.getWindow().setAttributes(layoutParams);
            alertDialog.setCanceledOnTouchOutside(false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void show() {
        super.show();
        // super.show() must come first, because on the first call it runs onCreate, which creates
        // alertDialog.
        alertDialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // alertDialog is created during the first show(), so this line relies on show() having
        // been called before dismiss().
        alertDialog.dismiss();
    }

}
