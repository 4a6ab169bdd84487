/*
 * Offers a choice dialog for adding files to the parent folder whose id and name come from the
 * fragment arguments. The camera, video and device-media options first check the storage write
 * permission. If it is missing, they request it with a per-option code that
 * onRequestPermissionsResult maps back to the same action. Each action launches an activity for
 * result and records a metric. onActivityResult turns returned files into an upload fragment for
 * the parent folder or reports an error, then closes the dialog.
 */
package com.amazon.drive.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.SimpleChoiceDialog;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.picker.external.LocalMediaPickerActivity;
import com.amazon.drive.task.UploadTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.util.PermissionsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddFilesFragment extends DialogFragment{
    private static final String TAG = AddFilesFragment.class.toString();
    private static final String METRIC_SOURCE = AddFilesFragment.class.getSimpleName();
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    /**
     * Resolved once, when the class loads, from the public Pictures directory plus the app name
     * string, so ApplicationScope.mContext must already be set by then.
     */
    private static final File MEDIA_DIRECTORY =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    ApplicationScope.mContext.getResources().getString(R.string.app_name));

    private MetricsReporter mMetricsReporter;
    private BusinessMetricReporter mBusinessMetricReporter;
    private String mParentNodeId;
    private String mParentNodeName;
    /**
     * Target of the current photo or video capture, set just before the camera app starts and read
     * in onActivityResult. That may run in a recreated fragment, hence the save and restore under
     * the media_uri key.
     */
    private Uri mMediaUri;

    public static AddFilesFragment newInstance(final String parentNodeId, final String parentNodeName) {
        AddFilesFragment fragment = new AddFilesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parentNodeId", parentNodeId);
        bundle.putString("parentNodeName", parentNodeName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        this.mBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();

        final Bundle argument = getArguments();

        mParentNodeId = argument.getString("parentNodeId");
        mParentNodeName = argument.getString("parentNodeName");

        // Only a recreated fragment has saved state; on first creation mMediaUri stays null until
        // a capture starts.
        if(savedInstance != null) {
            mMediaUri = savedInstance.getParcelable("media_uri");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity());
        dialog.mTitle = getString(R.string.upload_dialog_title);

        // Every choice is added with auto-dismiss false, so the list stays open while permission
        // prompts and launched activities run. It is closed by dismiss in
        // onRequestPermissionsResult or onActivityResult.
        dialog.addChoice(getString(R.string.upload_dialog_photo_option), false, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(@NonNull final DialogInterface dialog, final int which) {
                // upon option selection, check if permission has been previously granted
                if (PermissionsUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startPhotoCapture();
                }
                else {
                    PermissionsUtil.requestPermission(AddFilesFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 85);
                }
            }
        });

        dialog.addChoice(getString(R.string.upload_dialog_video_option), false, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(@NonNull final DialogInterface dialog, final int which) {
                if (PermissionsUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startVideoCapture();
                }
                else {
                    PermissionsUtil.requestPermission(AddFilesFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 84);
                }
            }
        });

        dialog.addChoice(getString(R.string.upload_dialog_files_option), false, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(@NonNull final DialogInterface dialog, final int which) {
                // Opening documents needs no storage permission here, so the system picker starts
                // straight away and allows several openable files of any type.
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                mBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AddFilesStorageFramework);
                AddFilesFragment.this.startActivityForResult(intent, 46);
            }
        });

        dialog.addChoice(getString(R.string.add_photos_and_videos_setting),false ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@Nullable final DialogInterface dialog, final int which) {
                if (PermissionsUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startAddPhotosAndVideo();
                }
                else {
                    PermissionsUtil.requestPermission(AddFilesFragment.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            86);
                }
            }
        });
        return dialog;
    }

    /**
     * This method tries to ensure a folder for media is available.
     *
     * @return True if the folder exists or is successfully created, false if the folder does not exist
     * and can't be created
     */
    private static boolean createMediaFolder() {
        if (MEDIA_DIRECTORY.exists()) {
            return true;
        }
        return MEDIA_DIRECTORY.mkdirs();
    }

    private void startVideoCapture() {
        if(!createMediaFolder()) {
            Log.e(TAG, "startVideoCapture: error creating media directory");
            ErrorDialogFragment.newGenericErrorInstance().show(getActivity().getFragmentManager());
        }
        else {
            // The output file is only named here, not created; the capture app writes to the URI
            // given in EXTRA_OUTPUT. onActivityResult then takes the file from mMediaUri, not from
            // the returned Intent.
            final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // create the file handler
            mMediaUri = Uri.fromFile(getOutputMediaFile(".mp4"));

            // pass the file target uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);

            // request high video quality
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            mBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AddFilesVideo);
            startActivityForResult(intent, 45);
        }
    }

    private void startPhotoCapture() {
        if(!createMediaFolder()) {
            Log.e(TAG, "startPhotoCapture: error creating media directory");
            // Show generic error when we can't create media folder.
            ErrorDialogFragment.newGenericErrorInstance().show(getActivity().getFragmentManager());
        }
        else {
            // Same flow as startVideoCapture, with a .jpg target and no quality extra.
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // create the file handler
            mMediaUri = Uri.fromFile(getOutputMediaFile(".jpg"));

            // pass the file target uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
            mBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AddFilesPhoto);
            startActivityForResult(intent, 44);
        }
    }

    private void startAddPhotosAndVideo() {
        // The picker gets the parent folder id and name directly. onActivityResult reads only a
        // count from its result and shows no upload fragment for it.
        final Intent intent = new Intent(getActivity(), LocalMediaPickerActivity.class)
                .putExtra("current_node_id_extra_key", mParentNodeId)
                .putExtra("current_node_name_extra_key", mParentNodeName);
        mBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AddFilesDevicePhotos);
        startActivityForResult(intent, 47);
    }

    /**
     * getOutputMediaFile(".jpg") gives <Pictures>/<app_name>/AMZN_yyyy-MM-dd_HH-mm-ss.jpg.
     */
    private static File getOutputMediaFile(final String extension) {
        // Names have one-second resolution, so two captures with the same extension in the same
        // second map to the same path.
        final String timeStamp = TIMESTAMP_FORMAT.format(new Date());
        return new File(MEDIA_DIRECTORY.getPath() + File.separator + "AMZN_" + timeStamp + extension);
    }

    /**
     * Any denial, whatever the request code, records a metric and dismisses the whole dialog. A
     * grant records a metric and resumes the action tied to the request code.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        // check if permission has been granted
        if(PermissionsUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
            // record
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.WRITE_EXTERNAL_STORAGE_PERMISSION_ACCEPTED, 1L);

            // permission has been granted
            switch(requestCode) {
                case 84:
                    // capture video
                    startVideoCapture();
                    break;

                case 85:
                    // capture image
                    startPhotoCapture();
                    break;

                case 86:
                    startAddPhotosAndVideo();
                    break;

                // A grant under any other code starts nothing and leaves the dialog open.
                default:
                    break;
            }
        }
        else {
            // record
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.WRITE_EXTERNAL_STORAGE_PERMISSION_DENIED, 1L);
            // permission was denied
            dismiss();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            String destinationParentNodeId = mParentNodeId;
            List<Uri> uris = null;
            // -1 means the picked-files count is not known yet. Case 46 sets it from the URI list,
            // and case 47 reads it from the picker's extra, defaulting to 0 when the extra is
            // absent.
            int uploadedSize = -1;
            switch (requestCode) {
                case 44:
                // Photo and video share one path: the file at mMediaUri is made known to the media
                // provider and becomes the only upload item. No picked-files count is recorded for
                // captures.
                case 45:
                    // notify media scanner to make the captured file available in the media provider
                    MediaScannerConnection.scanFile(ApplicationScope.mContext,
                            new String[]{mMediaUri.getPath()},
                            null,
                            null);
                    uris = new ArrayList<Uri>();
                    uris.add(mMediaUri);
                    break;
                case 46:
                    uris = UploadTask.getUrisFromIntent(data);
                    // For example, three picked documents give uploadedSize 3, which the
                    // fall-through into case 47 records as the picked count, and a three-item
                    // upload follows.
                    uploadedSize = uris.size();
                    // falls through to record the number of picked files
                case 47:
                    if (uploadedSize == -1) {
                        uploadedSize = data.getIntExtra(LocalMediaPickerActivity.UPLOADED_NUMBER, 0);
                    }
                    if (uploadedSize > 0) {
                        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.MANUAL_UPLOAD_NUM_FILES_PICKED, uploadedSize);
                    }
                break;
            }

            // Any non-empty URI list starts an upload into the parent folder. An empty or null
            // list is reported as an error, except for request 47, where uris is always null.
            if (uris != null && uris.size() > 0) {
                final DialogFragment uploadFileTaskFragment = UploadTaskFragment.newInstance(new ArrayList<Uri>(uris), destinationParentNodeId, false);
                uploadFileTaskFragment.show(getFragmentManager(), "add_files_upload_fragment_tag");
            }
            else if (requestCode != 47) {
                Log.e(TAG, "No uris returned from activity result. RequestCode:" + requestCode);
                ErrorDialogFragment.newGenericErrorInstance().show(getActivity().getFragmentManager());
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera or picker counts as a cancel of this dialog; any other non-OK
            // result is recorded as an error.
            this.recordCancelMetric();
        }
        else {
            mBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AddFilesError);
        }
        // Reached for every result code, so the choice dialog always closes once a launched
        // activity returns.
        dismiss();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the capture target lets a fragment recreated while the camera app runs still find
        // the captured file.
        outState.putParcelable("media_uri", mMediaUri);
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // Runs when the choice dialog itself is cancelled, for example with the back key, and
        // records the same metric as a cancelled activity result.
        this.recordCancelMetric();
    }

    private void recordCancelMetric() {
        mBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AddFilesCancelled);
    }
}
