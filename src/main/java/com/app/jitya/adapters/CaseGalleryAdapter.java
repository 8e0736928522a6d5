/*
 * Binds a list of CasePhotos into gallery tiles and picks each image's source by network state.
 * With a network, a photo whose local URL is set is read from a file, and any other photo is
 * downloaded through a shared Picasso instance built on the SSL client. Offline, only the file
 * path is tried. When a load succeeds, the bitmap is stored in the ImageView's untagged slot and
 * the image name under R.id.section. A tile tap hands both to DashboardActivity and then asks the
 * static casePhotosFragment to edit that position. A tap on the info area opens the photo's
 * description in a dialog.
 */
package com.app.jitya.adapters;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.CasePhotos;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

public class CaseGalleryAdapter extends RecyclerView.Adapter<CaseGalleryAdapter.ViewHolder> implements View.OnTouchListener {
    int originalPosition;
    RelativeLayout.LayoutParams params;
    int width, height;
    Bitmap bitmap;
    ImageView imageView;
    private List<CasePhotos> mCasePhotos;
    private Context mContext;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    /**
     * Built on the first remote load and then reused for every later bind. Until it exists there
     * is no remote load to cancel, which is why the cancel in onBindViewHolder is guarded by a
     * null check.
     */
    private Picasso mSslPicasso;


    public CaseGalleryAdapter(Context mContext, List<CasePhotos> cameraPhotos) {
        this.mContext = mContext;
        this.mCasePhotos = cameraPhotos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View v = layoutInflater.inflate(R.layout.item_fragment_case_gallery, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder customViewHolder, int i) {
        // The index at bind time, captured for the click listener below. Because of that capture,
        // the edit call uses this index even if the list shifts before the tap.
        final int position = i;

        final CasePhotos casePhoto = mCasePhotos.get(i);
        // Drops the bitmap and pending loads left by an earlier row bound to this holder.
        customViewHolder.casePhoto.setTag(null);
        Picasso.with(mContext).cancelRequest(customViewHolder.casePhoto);
        if (mSslPicasso != null) {
            // Each holder owns one Target. Cancelling it stops a download started for the holder's
            // previous row from later writing its bitmap and tag into this recycled view.
            mSslPicasso.cancelRequest(customViewHolder.target);
        }
        if (ApiServiceFactory.isNetworkAvailable(mContext)) {

            if (casePhoto.getImgLocalUrl()!=null) {
                customViewHolder.progressBar.setVisibility(View.VISIBLE);
                // fit() scales the decoded image to the ImageView's laid-out size. fileCallback
                // hides the spinner on success or error and copies the bitmap into the tag on
                // success.
                Picasso.with(mContext).load(new File(casePhoto.getImgUrl())).fit().into(customViewHolder.casePhoto, customViewHolder.fileCallback);
            }

            else {
                OkHttpClient client = ApiServiceFactory.getSslHttpClient();
                if (mSslPicasso == null) {
                    mSslPicasso = new Picasso.Builder(mContext).downloader(new OkHttp3Downloader(client)).build();
                }
                // Loads into the holder's Target instead of the ImageView. onPrepareLoad shows the
                // spinner, and onBitmapLoaded sets both the image and the tag. The Target is a
                // holder field, so it stays reachable for as long as the holder does.
                mSslPicasso.load(casePhoto.getImgUrl()).into(customViewHolder.target);
            }

        } else {
            // When offline with no image URL, nothing is loaded and the tag stays null, so taps on
            // this tile are ignored.
            if (casePhoto.getImgUrl()!=null) {
                Picasso.with(mContext).load(new File(casePhoto.getImgUrl())).fit().into(customViewHolder.casePhoto, customViewHolder.fileCallback);
            }
        }
        // Uses a keyed tag so the name does not overwrite the bitmap kept in the untagged slot.
        customViewHolder.casePhoto.setTag(R.id.section, casePhoto.getImgname());
        customViewHolder.casePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untagged slot is set once a bitmap has loaded. Until a bitmap has arrived, a
                // tap does nothing.
                if (view.getTag() != null) {
                    DashboardActivity dashboardActivity = (DashboardActivity) mContext;
                    // The bitmap and the name are handed to the activity before EditCasePhoto
                    // runs, so the editor can read them. mContext must be a DashboardActivity or
                    // this cast throws.
                    dashboardActivity.setmPhoto_Url((Bitmap) view.getTag());
                    dashboardActivity.setCasePhotoName(view.getTag(R.id.section).toString());
                    ProfileAdapter.casePhotosFragment.EditCasePhoto(position);
                }
            }
        });
        customViewHolder.lay_imginfoDes.setTag(casePhoto.getDesc());
        customViewHolder.lay_imginfoDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = v.getTag().toString();
                // An empty description is replaced with a placeholder so the dialog never opens
                // blank.
                if (description.equals("")) {
                    description = "NO DESCRIPTION";
                }
                new MaterialDialog.Builder(mContext)
                        .backgroundColorRes(android.R.color.white)
                        .title("Discription")
                        .titleColor(Color.BLACK)
                        .content(description)
                        .contentColor(Color.BLACK)
                        .negativeText("OK")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        })
                        .build()
                        .show();

            }
        });

    }

    @Override
    public int getItemCount() {
        return mCasePhotos.size();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Does the same bitmap hand-off as a tile tap, but then calls updateDisplay(15) instead of
        // the editor. Returning false leaves the event unconsumed, so click handling still runs.
        if (v.getTag() != null) {
            DashboardActivity dashboardActivity = (DashboardActivity) mContext;
            dashboardActivity.setmPhoto_Url((Bitmap) v.getTag());
            dashboardActivity.updateDisplay(15);
        }
        return false;
    }

    public void getCaePhotoModel() {
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView caseName;
        public ImageView casePhoto;
        public LinearLayout textBackground,lay_imginfoDes;
        public ProgressBar progressBar = null;

        public ViewHolder(View view) {
            super(view);
            caseName = (TextView) view.findViewById(R.id.case_name);
            casePhoto = (ImageView) view.findViewById(R.id.case_photo);
            textBackground = (LinearLayout) view.findViewById(R.id.textBackground);
            lay_imginfoDes = (LinearLayout) view.findViewById(R.id.lay_imginfoDes);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        }

        /**
         * Only a BitmapDrawable exposes a bitmap. For any other drawable the tag stays null and
         * taps do nothing.
         */
        private Callback fileCallback = new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                Drawable drawable = casePhoto.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    casePhoto.setTag(((BitmapDrawable) drawable).getBitmap());
                }
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        };
        private Target target = new Target() {
            @Override
            public void onBitmapLoaded(android.graphics.Bitmap bitmap, Picasso.LoadedFrom from) {
                progressBar.setVisibility(View.GONE);
                casePhoto.setImageBitmap(bitmap);
                casePhoto.setTag(bitmap);
            }


            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                progressBar.setVisibility(View.VISIBLE);

            }

        };

    }
}
