/*
 * Loads the session's clinic photos from the server into a vertical list of inflated rows, and
 * uploads new photos with one request each, reloading the list after every success. The add button
 * opens a three-choice dialog. The camera or picker is launched on the host activity, so
 * onActivityResult receives the returned thumbnail or picked content Uris, decodes them to
 * bitmaps, and passes each to uploadPhoto. uploadPhoto compresses to JPEG, Base64-encodes and
 * posts. The session id is read once when the view is created and is shared by the load and upload
 * calls.
 */
package com.app.jitya.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Clinic photo gallery of the public profile (screens 72 and 73): lists the uploaded photos and
 * uploads new ones from the camera (request 11) or the gallery (request 13, several at once).
 * Both are started from the activity, and DashboardActivity hands successful results to
 * onActivityResult here.
 */
public class ClinicGalleryFragment extends Fragment {

    /**
     * onActivityResult uses these codes to choose how to read the result, so they must match the
     * codes used in selectImage.
     */
    private static final int REQUEST_AddClinic_CAMERA = 11;
    private static final int INTENT_REQUEST_GET_IMAGES = 13;

    private View mView;
    private LinearLayout lay_gallery_photos;
    private TextView txt_gallery_empty;
    private String sessionId;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    public ClinicGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_clinic_gallery, container, false);
        // Read once per view; getGallery and uploadPhoto both send this value.
        sessionId = ApiServiceFactory.getsessionId(getActivity());
        lay_gallery_photos = (LinearLayout) mView.findViewById(R.id.lay_gallery_photos);
        txt_gallery_empty = (TextView) mView.findViewById(R.id.txt_gallery_empty);
        Button btn_gallery_add = (Button) mView.findViewById(R.id.btn_gallery_add);
        btn_gallery_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        // The list is loaded only here and after a successful upload, so without a network it
        // stays unloaded until the view is rebuilt.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            getGallery();
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
        return mView;
    }

    private void getGallery() {
        // enqueue runs on a copy, since a Retrofit Call can be executed only once.
        apiService.requestGetGallery("getgallery", sessionId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body must be an object with a "gallery" array. A missing key or
                    // unparsable body throws into the catch below and leaves the rows already
                    // shown in place.
                    JSONArray gallery = new JSONObject(response.body().string()).getJSONArray("gallery");
                    // Cleared first so a reload after an upload does not repeat photos.
                    lay_gallery_photos.removeAllViews();
                    for (int i = 0; i < gallery.length(); i++) {
                        JSONObject photo = gallery.getJSONObject(i);
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_gallery_image, null);
                        TextView txt_album_title = (TextView) view.findViewById(R.id.txt_album_title);
                        ImageView img_V_album = (ImageView) view.findViewById(R.id.img_V_album);
                        // optString gives "" for a missing description. A missing "imgurl" makes
                        // getString throw, which stops the loop with only the earlier rows added
                        // and leaves the empty text unchanged.
                        txt_album_title.setText(photo.optString("desc"));
                        // Picasso loads asynchronously, and fit() scales the image to the
                        // ImageView's measured size.
                        Picasso.with(getActivity()).load(photo.getString("imgurl")).fit().into(img_V_album);
                        lay_gallery_photos.addView(view);
                    }
                    // Example: an empty array shows the empty text, while three photos hide it.
                    txt_gallery_empty.setVisibility(gallery.length() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private void selectImage() {
        // The click handler compares against these exact strings, so renaming an item means
        // changing both places.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The permission result gates both choices. When it is false, neither intent is
                // started.
                boolean result = EditPateintProfileFragment.Utility.checkPermission(getActivity());
                if (items[item].equals("Take Photo")) {
                    if (result) {
                        getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                                REQUEST_AddClinic_CAMERA);
                    }
                } else if (items[item].equals("Choose from Library")) {
                    if (result) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        // With multiple selection the picker returns ClipData, which
                        // onActivityResult reads before falling back to getData.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"),
                                INTENT_REQUEST_GET_IMAGES);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent uploads nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            List<Bitmap> bitmaps = new ArrayList<>();
            if (requestCode == REQUEST_AddClinic_CAMERA) {
                // Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra.
                bitmaps.add((Bitmap) data.getExtras().get("data"));
            } else if (requestCode == INTENT_REQUEST_GET_IMAGES) {
                // Several picked photos arrive as clip data, a single one as the data Uri.
                List<Uri> uris = new ArrayList<>();
                // Example: picking three photos gives three clip items, three Uris, three bitmaps
                // and three uploads.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    // getBitmap decodes the full-size image. Uploads start only after every Uri
                    // has decoded, so one failing Uri sends the flow to the catch and no photo is
                    // uploaded.
                    bitmaps.add(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri));
                }
            }
            // Example: two bitmaps handled in the same millisecond T become gallery-T-0.jpg and
            // gallery-T-1.jpg, each in its own concurrent request.
            for (int i = 0; i < bitmaps.size(); i++) {
                // The index keeps the names of photos picked together apart.
                uploadPhoto(bitmaps.get(i), "gallery-" + System.currentTimeMillis() + "-" + i + ".jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadPhoto(Bitmap bitmap, String fileName) {
        // The check runs once per photo, so with no network each picked photo shows its own toast.
        if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compressed at quality 90 into memory. Base64.DEFAULT then wraps the text with line
        // breaks, and the string is about four thirds of the byte length.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        String imgBase64 = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        apiService.requestAddGalleryPhoto("uploadGalleryFotosForAndroid", sessionId, imgBase64, "", fileName)
                .clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Only the exact value "Success" counts as success. Any other value does
                    // nothing, and a missing key throws into the catch.
                    if (jsonObject.getString("success").equals("Success")) {
                        ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");
                        // Each successful upload reloads the whole list. With N uploads it is
                        // rebuilt N times, and the removeAllViews in getGallery keeps rows from
                        // repeating.
                        getGallery();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
