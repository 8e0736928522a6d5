/*
 * Shows the bitmap held by the hosting DashboardActivity in a TouchImageView and turns on zooming.
 * onAttach requires a host that implements the listener interface, and the reference is kept until
 * onDetach.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.utils.TouchImageView;

/**
 * Screen 15: one case photo full screen, with pinch zoom. The photo is the bitmap the gallery
 * handed to DashboardActivity.setmPhoto_Url before switching here; with none the view stays empty.
 */
public class CasePhotoViewFragment extends Fragment {

    private View mView;
    private OnFragmentInteractionListener mListener;

    public CasePhotoViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_case_photo_view, container, false);
        TouchImageView imgCasePhoto = (TouchImageView) mView.findViewById(R.id.img_case_photo_view);
        // The cast requires a DashboardActivity host. The bitmap is read once, when the view is
        // created.
        Bitmap bitmap = ((DashboardActivity) getActivity()).getmPhoto_Url();
        if (bitmap != null) {
            imgCasePhoto.setImageBitmap(bitmap);
        }
        // Zooming is enabled even when no bitmap was set.
        imgCasePhoto.setZooming();
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail with the exception
        // below.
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
