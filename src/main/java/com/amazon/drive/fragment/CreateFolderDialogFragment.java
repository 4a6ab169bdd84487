/*
 * Shows a prompt for a new folder name, checks the name on the device, and when the name is valid
 * and a network is up, runs a background task that creates the folder on the server and saves the
 * returned node to the local metadata store. The nested task turns each kind of failure into a
 * CreateFolderResult and records a count metric for it. onPostExecute then acts on that result on
 * the main thread: success passes the new id and name to the hosting activity's listener, a
 * conflict reopens a fresh copy of this dialog with an error message, and any other result shows a
 * generic error. Nothing passes from the old dialog to its replacement except the arguments bundle
 * that onCreate reads.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.ConflictError;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.RetryException;
import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.model.CreateNodeRequest;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.ui.NodeNameInputDialog;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.mixtape.persist.MixtapePersistClient;
import com.amazon.mixtape.sync.MetadataSyncException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * DialogFragment that prompts users for folder names and creates new folders.
 */
public class CreateFolderDialogFragment extends DialogFragment {

    /**
     * Class.toString gives "class " followed by the fully qualified name, so log lines carry that
     * longer form while metrics use the simple name.
     */
    static final String TAG = CreateFolderDialogFragment.class.toString();
    static final String METRIC_TAG = CreateFolderDialogFragment.class.getSimpleName();

    /**
     * newInstance sets only the parent id, so ERROR_KEY and INPUT_KEY are present only on the copy
     * that onPostExecute builds after a conflict.
     */
    private static final String PARENT_NODE_ID_KEY = "PARENT_NODE_ID_KEY";
    private static final String ERROR_KEY = "ERROR_KEY";
    private static final String INPUT_KEY = "INPUT_KEY";

    /**
     * Assigned in onCreateDialog, then read by the positive-button listener and by the task's
     * onPostExecute.
     */
    NodeNameInputDialog mNodeNameInputDialog;
    MetricsReporter mMetricsReporter;
    BusinessMetricReporter mBusinessMetricReporter;

    /**
     * Set in onAttach by casting the host activity, so the host must implement
     * CreateFolderCallbackListener or attaching fails with ClassCastException.
     */
    private CreateFolderCallbackListener mListener;
    private MixtapePersistClient mCDSClient;
    private String mParentId;
    /**
     * Both stay null for a dialog made by newInstance and hold the duplicate-name message and the
     * rejected name after a conflict.
     */
    private String mError;
    private String mInitialInput;

    /**
     * Listener for the callback after creating the folder.
     */
    public interface CreateFolderCallbackListener {
        /**
         * Invoked after the folder was created.
         *
         * @param folderId the ID of the new folder.
         * @param folderName the name of the new folder.
         */
        void onFolderCreated(String folderId, String folderName);
    }

    /**
     * Factory constructor to be used in place of public default constructor.
     *
     * @param newFolderParentId The id of the parent of the new folder.
     */
    public static CreateFolderDialogFragment newInstance(final String newFolderParentId) {
        // A null parent id is allowed: the task then resolves the root node and uses it as the
        // parent.
        CreateFolderDialogFragment f = new CreateFolderDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString(PARENT_NODE_ID_KEY, newFolderParentId);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Internal constructor. Can't be private to allow instantiation by the framework on rotation.
     */
    public CreateFolderDialogFragment() { }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getString returns null for a missing key, so absent values simply leave these
            // fields null.
            mParentId = arguments.getString(PARENT_NODE_ID_KEY);
            mError = arguments.getString(ERROR_KEY);
            mInitialInput = arguments.getString(INPUT_KEY);
        }
        ApplicationScope.getInstance();
        mCDSClient = ApplicationScope.getCloudDriveServiceClient();
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails with ClassCastException if the activity does not implement the callback interface.
        mListener = (CreateFolderCallbackListener) activity;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        NodeNameInputDialog.Builder builder = new NodeNameInputDialog.Builder(getActivity())
                .setTitle(R.string.create_folder_title)
                .setPositiveButton(R.string.create_folder_positive, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        String nodeName = mNodeNameInputDialog.getNodeName();

                        // An invalid name never reaches the network, and a valid name is sent only
                        // when the device reports a connection.
                        if (NodeNameInputDialog.isNodeNameValid(nodeName)) {
                            // perform async create folder request
                            if (NetworkConnectivityUtil.isConnected(getActivity())) {
                                // The loading UI is shown before the task starts.
                                // THREAD_POOL_EXECUTOR lets the task run alongside other
                                // AsyncTasks instead of waiting in the default serial queue.
                                mNodeNameInputDialog.showLoadingUi();
                                new CreateFolderAsyncTask(nodeName, mParentId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // When offline, this dialog stays open with the typed name, and a
                                // separate no-network dialog is shown over it.
                                NoNetworkDialogFragment dialogFragment = new NoNetworkDialogFragment();
                                dialogFragment.show(getActivity().getFragmentManager(), NoNetworkDialogFragment.FRAGMENT_TAG);
                            }
                        } else {
                            // An invalid name is counted in both metric systems with the reason
                            // "SpecialCharacters", and the error appears in place so the user can
                            // edit the name.
                            Log.d(TAG, "Invalid folder name: " + nodeName);

                            mMetricsReporter.recordCount(
                                    METRIC_TAG, Metric.CREATE_FOLDER_INVALID_NAME, 1L);
                            mBusinessMetricReporter.recordEvent(METRIC_TAG,
                                    BusinessMetric.FolderCreateInvalidInput,
                                    null, "SpecialCharacters");
                            // show error message
                            mNodeNameInputDialog.showErrorMessage(getString(R.string.create_folder_invalid_name));
                        }
                    }
                });
        builder.setMessage(builder.mContext.getString(R.string.create_folder_prompt));
        // The rejected name from a conflict is prefilled through INPUT_KEY, and the duplicate
        // message arrives through ERROR_KEY.
        mNodeNameInputDialog = builder.setNameInputPlaceholder(mInitialInput)
                .setErrorMessage(mError)
                .setProgressMessage(R.string.create_folder_progress)
                .setNegativeButton(R.string.create_folder_negative, null)
                .create();

        // The framework is given the platform AlertDialog held inside the MaterialDialog that
        // NodeNameInputDialog wraps.
        return mNodeNameInputDialog.mMaterialDialog.mAlertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Called when the user cancels, for example with back. It is not called for the dismiss()
        // calls in onPostExecute, so only user cancels are recorded.
        mBusinessMetricReporter.recordEvent(METRIC_TAG,
                BusinessMetric.FolderCreateCanceled);
    }

    /**
     * onPostExecute treats only SUCCESS and INVALID_NAME specially. ERROR_4XX, ERROR_5XX,
     * ERROR_INTERRUPTED and ERROR_OTHER all lead to the same generic error dialog.
     */
    private static enum CreateFolderResult {
        SUCCESS,
        INVALID_NAME,
        ERROR_4XX,
        ERROR_5XX,
        ERROR_INTERRUPTED,
        ERROR_OTHER,
    }

    /**
     * AsyncTask for creating a folder
     */
    private final class CreateFolderAsyncTask extends AsyncTask<Void, Void, CreateFolderResult> {

        /**
         * Name and parent are captured when the task is built. This mParentId hides the fragment
         * field of the same name and holds the same value.
         */
        private final String mName;
        private final String mParentId;

        /**
         * Assigned only when both the create and the save succeed, so it is non-null exactly when
         * createFolder returns SUCCESS.
         */
        private CreateNodeExtendedResponse response;

        public CreateFolderAsyncTask(String name, String parentId) {
            mName = name;
            mParentId = parentId;
        }

        private CreateFolderResult createFolder() {
            // The request carries the folder name and the node kind "FOLDER"; the parents list is
            // filled below.
            CreateNodeRequest request = new CreateNodeRequest(mName, "FOLDER");

            List<String> parents = new ArrayList<String>();
            // With no parent id, the root node's id is looked up through the content resolver. If
            // the root is missing, the task returns ERROR_5XX and records its own no-root metric.
            if (mParentId == null) {
                try {
                    String rootNodeId = ContentProviderUtil.getRootNodeID(getActivity().getContentResolver());
                    parents.add(rootNodeId);
                } catch (NoSuchElementException ex) {
                    Log.e(TAG, "Could not find root node", ex);
                    mMetricsReporter.recordCount(
                            METRIC_TAG, Metric.FOLDER_CREATE_FAIL_NO_ROOT, 1L);
                    return CreateFolderResult.ERROR_5XX;
                }
            } else {
                parents.add(mParentId);
            }
            // The request always has exactly one parent, either the given id or the root id.
            request.parents = parents;

            try {
                MixtapePersistClient client = mCDSClient;
                // The folder is created on the server first and then written locally. If the save
                // throws MetadataSyncException, the server folder exists but the result is
                // ERROR_OTHER.
                CreateNodeExtendedResponse node = client.createNodeExtended(request);
                client.mLazyCloudMetadataStore.get().saveNodes(Collections.singletonList(node)); // Save the new node in database
                response = node;
            } catch (ConflictError ex) {
                Log.e(TAG, "4xx error when creating folder", ex);
                mMetricsReporter.recordCount(
                        METRIC_TAG, Metric.CREATE_FOLDER_INVALID_NAME, 1L);
                return CreateFolderResult.INVALID_NAME;
            } catch (NoRetryException ex) { // Catch 4xx error, except ConflictError
                Log.e(TAG, "4xx error when creating folder", ex);
                mMetricsReporter.recordCount(
                        METRIC_TAG, Metric.FOLDER_CREATE_FAIL_400, 1L);
                return CreateFolderResult.ERROR_4XX;
            } catch (RetryException ex) {
                Log.e(TAG, "5xx error when creating folder", ex);
                mMetricsReporter.recordCount(
                        METRIC_TAG, Metric.FOLDER_CREATE_FAIL_500, 1L);
                return CreateFolderResult.ERROR_5XX;
            } catch (CloudDriveException ex) {
                Log.e(TAG, "Generic error when creating folder", ex);
                mMetricsReporter.recordCount(
                        METRIC_TAG, Metric.FOLDER_CREATE_FAIL_GENERIC, 1L);
                return CreateFolderResult.ERROR_OTHER;
            } catch (InterruptedException ex) {
                Log.e(TAG, "InterruptedException when creating folder", ex);
                mMetricsReporter.recordCount(
                        METRIC_TAG, Metric.FOLDER_CREATE_FAIL_INTERRUPTED, 1L);
                return CreateFolderResult.ERROR_INTERRUPTED;
            } catch (MetadataSyncException ex) {
                Log.e(TAG, "Error saving node when creating folder", ex);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.FOLDER_CREATE_FAIL_SYNC, 1L);
                return CreateFolderResult.ERROR_OTHER;
            }
            // Success metrics are recorded only after both the server call and the local save have
            // completed.
            mMetricsReporter.recordCount(
                    METRIC_TAG, Metric.FOLDER_CREATE_SUCCESSFUL, 1L);
            mBusinessMetricReporter.recordEvent(METRIC_TAG,
                    BusinessMetric.FolderCreateSuccess);
            return CreateFolderResult.SUCCESS;
        }

        /**
         * Calls CDS create folder.
         *
         * @return the result of the create folder request.
         *
         * @see AsyncTask#doInBackground(Object[])
         */
        @Override
        protected final CreateFolderResult doInBackground(final Void... params) {
            // Runs on a pool thread; its result goes to onPostExecute on the main thread.
            return createFolder();
        }

        /**
         * Callback to be invoked on the main thread, after the async operation is completed on the background thread.
         *
         * @param result the result of the create folder request.
         *
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected final void onPostExecute(final CreateFolderResult result) {
            // The screen closed while the folder was sent: no dialog is left to update.
            if (getActivity() == null) {
                return;
            }
            if (result == CreateFolderResult.SUCCESS) {
                // response is non-null here because it is set just before SUCCESS is returned.
                mListener.onFolderCreated(response.id, response.name);
                CreateFolderDialogFragment.this.dismiss();
            } else if (result == CreateFolderResult.INVALID_NAME) {
                // On a conflict, a new dialog replaces this one instead of updating it in place.
                // It is built directly rather than through newInstance because it also needs
                // ERROR_KEY and INPUT_KEY.
                String error = getString(R.string.create_folder_duplicate_error);

                CreateFolderDialogFragment f = new CreateFolderDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString(PARENT_NODE_ID_KEY, mParentId);
                bundle.putString(ERROR_KEY, error);
                // The typed name is read from this dialog before dismiss, so the replacement opens
                // with the same text.
                bundle.putString(INPUT_KEY, mNodeNameInputDialog.getNodeName());
                f.setArguments(bundle);

                // The replacement is shown before this dialog is dismissed, using the same
                // fragment manager and no tag.
                f.show(CreateFolderDialogFragment.this.getFragmentManager(), null);
                CreateFolderDialogFragment.this.dismiss();
            } else { // network, server or other error
                //show general error
                ErrorDialogFragment.newGenericErrorInstance().show(getActivity().getFragmentManager());
                // Every other result shows a generic error, and this dialog is closed.
                CreateFolderDialogFragment.this.dismiss();
            }
        }

    }
}
