/*
 * Shows a full-screen progress indicator made of two windows: the ProgressDialog itself, with
 * layout_custom_progress_dialog as its content, and an AlertDialog built from a second inflation
 * of that layout in the full_screen_dialog style. onCreate runs initViews, which creates the
 * AlertDialog, and Dialog.show() runs onCreate on its first call, so show() must reach
 * super.show() before touching alertDialog. ctor returns an indeterminate instance that the back
 * key cannot cancel, and dismiss() closes both windows.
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

public class MyCustomProgressDialog extends ProgressDialog {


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
    public MyCustomProgressDialog(Context context) {


        super(context);
        mContext = context;



    }


    /**
     * This factory replaces direct construction. setCancelable(false) means the back key does not
     * close the dialog, so callers must dismiss it.
     */
    public static ProgressDialog ctor(Context context) {
        MyCustomProgressDialog dialog = new MyCustomProgressDialog(context);

        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_progress_dialog);

        initViews();
    }

    private void initViews() {
        try{
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int wt = metrics.widthPixels;
            int ht = metrics.heightPixels;
            // Width and height are the display size in pixels, e.g. 1080 by 2340, so the wrapper
            // added below fills the layout it joins.
            param = new LinearLayout.LayoutParams(wt, ht,
                    1.0f);

            LinearLayout wraper = new LinearLayout(mContext);

            wraper.setLayoutParams(param);
            dialogBuilder = new AlertDialog.Builder(mContext, R.style.full_screen_dialog);
            View view = getLayoutInflater().inflate(R.layout.layout_custom_progress_dialog, null);
            lay_bg = (LinearLayout) view.findViewById(R.id.lay_bg);

            lay_bg.addView(wraper);

            dialogBuilder.setView(view);
            // lay_bg and gifImageView now refer to views in this dialog's own content, set in
            // onCreate. The copy inflated above belongs to the AlertDialog.
            lay_bg = (LinearLayout) findViewById(R.id.lay_bg);
            gifImageView =  findViewById(R.id.animation);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();


            // Set the dialog width and height in pixels
            layoutParams.width = wt;
            layoutParams.height = ht;
            alertDialog = dialogBuilder.create();
            // The AlertDialog's window exists only after create(), and these attributes give it
            // the full display size.
            alertDialog.getWindow().setAttributes(layoutParams);
            alertDialog.setCanceledOnTouchOutside(false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void show() {
        // super.show() must run first: on the first call it triggers onCreate, which creates
        // alertDialog.
        super.show();
        alertDialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Both dialogs are closed, so neither window stays on screen. A dialog that was never
        // shown has no second dialog yet.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
