/*
 * Shows a rename dialog for a cloud drive node and, once the typed name passes validation while
 * the device is online, runs a background task that sends a PATCH for the node's metadata and
 * saves the returned node to the local store. The task maps each failure to a RenameNodeResult,
 * and onPostExecute then runs on the UI thread. On success it notifies the host activity, if that
 * activity implements RenameNodeListener. On a duplicate name it reopens a fresh copy of the
 * dialog with an error message and the user's text. Otherwise it shows a generic error dialog.
 * Node id, name, error text and typed text travel in the arguments Bundle, which onCreate reads
 * back, and onAttach decides whether a listener is present.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.ConflictError;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.RetryException;
import com.amazon.clouddrive.extended.model.UpdateNodeExtendedResponse;
import com.amazon.clouddrive.extended.model.deserializer.UpdateNodeExtendedResponseDeserializer;
import com.amazon.clouddrive.internal.CloudDriveBodyOperation;
import com.amazon.clouddrive.internal.OperationFactory;
import com.amazon.clouddrive.internal.RequestAssertUtils;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.internal.SinglePartPostRequestWriter;
import com.amazon.clouddrive.model.UpdateNodeRequest;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.serializer.UpdateNodeRequestSerializer;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.service.BusinessMetricsHelperService;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.ui.NodeNameInputDialog;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.persist.MixtapePersistClient;
import com.amazon.mixtape.sync.MetadataSyncException;

import java.util.Collections;

/**
 * A {@link DialogFragment} that shows a dialog that allows the user to rename a
 * file or a folder
 */
public class RenameDialogFragment extends DialogFragment {

    /**
     * Result of renameNode, passed from doInBackground to onPostExecute; only SUCCESS and
     * DUPLICATE_NAME get their own handling, and every other value falls through to the generic
     * error dialog.
     */
    private enum RenameNodeResult {
        SUCCESS,
        DUPLICATE_NAME,
        ERROR_4XX,
        ERROR_5XX,
        ERROR_INTERRUPTED,
        ERROR_OTHER
    }

    /**
     * A callback interface for updating the UI when a node renaming
     * operation has completed.
     */
    public interface RenameNodeListener {

        /**
         * Notifies the listener that the node rename was successful.
         *
         * @param nodeId
         *            the id of the renamed node
         */
        void onNodeRenamed(String nodeId);

        /**
         * Notifies the listener that the node rename operation has been
         * cancelled by the user.
         */
        void onNodeRenameCancelled();

        /**
         * Notifies the listener that the node rename operation had failed.
         */
        void onNodeRenameFailed();
    }

    /**
     * Class.toString prefixes "class " to the fully qualified name, so log lines are tagged with
     * that longer string, while metrics use only the simple class name.
     */
    private static final String TAG = RenameDialogFragment.class.toString();
    private static final String METRIC_TAG = RenameDialogFragment.class.getSimpleName();
    /**
     * Bundle keys; ARG_ERROR_MESSAGE and ARG_INPUT are only written by the private newInstance
     * used after a duplicate-name conflict, so on a first open both read back as null.
     */
    private static final String ARG_NODE_NAME = "node_name";
    private static final String ARG_NODE_ID = "node_id";
    private static final String ARG_INPUT = "input";
    private static final String ARG_ERROR_MESSAGE = "error_message";

    /**
     * An AsyncTask that asynchronously invokes CDS's update node
     * operation.
     */
    private final class RenameNodeAsyncTask extends AsyncTask<Void, Void, RenameNodeResult> {

        private final String mNewName;
        private final String mNodeId;
        /**
         * Set only in the ConflictError branch on the worker thread and read in onPostExecute,
         * which AsyncTask runs after doInBackground returns.
         */
        private String mNodeKind;

        public RenameNodeAsyncTask(final String newName, final String nodeId) {
            mNewName = newName;
            mNodeId = nodeId;
        }

        @Override
        protected final RenameNodeResult doInBackground(final Void[] params) {
            // Runs on the executor thread, so renameNode must not touch views; all UI work waits
            // for onPostExecute.
            return renameNode();
        }

        @Override
        protected final void onPostExecute(final RenameNodeResult result) {
            // The screen closed while the rename was sent: no dialog is left to update.
            if (getActivity() == null) {
                return;
            }
            if (result == RenameNodeResult.SUCCESS) {
                // mListener is absent when the host activity does not implement
                // RenameNodeListener, so success is then only visible through the dismissal.
                if (mListener.mHasValue) {
                    mListener.get().onNodeRenamed(mNodeId);
                }
                dismiss();
            } else if (result == RenameNodeResult.DUPLICATE_NAME) {
                String errorMessage;
                // Any kind other than exactly "FOLDER", including null when the lookup finds
                // nothing, gets the file wording.
                if ("FOLDER".equals(mNodeKind)) {
                    errorMessage = getString(R.string.rename_duplicate_folder_error);
                } else {
                    errorMessage = getString(R.string.rename_duplicate_file_error);
                }

                // Rather than showing the error in place, this dialog is replaced by a new
                // instance. The new instance keeps the original name, carries the error, and
                // restores the rejected text as its placeholder; e.g. renaming "a.txt" to an
                // existing "b.txt" reopens with "b.txt" and the duplicate-file message.
                DialogFragment newDialog = RenameDialogFragment.newInstance(mNodeId, mOriginalNodeName, errorMessage,
                        mNodeNameInputDialog.getNodeName());
                // The replacement is shown through this fragment's manager before dismiss, while
                // this fragment is still attached.
                newDialog.show(RenameDialogFragment.this.getFragmentManager(), null);
                dismiss();
            } else {
                // Covers 4xx, 5xx, interrupted and other errors: the error dialog is shown through
                // the activity's manager, then this dialog closes, then the listener hears of the
                // failure.
                ErrorDialogFragment.newGenericErrorInstance().show(getActivity().getFragmentManager());
                dismiss();
                if (mListener.mHasValue) {
                    mListener.get().onNodeRenameFailed();
                }
            }
        }

        /**
         * Builds an update request carrying only the new name, sends it as a PATCH to "nodes/<id>"
         * on the metadata endpoint, stores the response locally, and turns each checked exception
         * into a result plus a metric.
         */
        private RenameNodeResult renameNode() {
            final UpdateNodeRequest updateNodeRequest = new UpdateNodeRequest(mNodeId);
            updateNodeRequest.mName = com.amazon.clouddrive.utils.Optional.of(mNewName);

            try {
                final MixtapePersistClient client = mCDSClient;
                final OperationFactory operationFactory = client.mOperationFactory;
                final JsonDeserializer deserializer = UpdateNodeExtendedResponseDeserializer.INSTANCE;
                // Checked before the path is built, so an empty id never yields a bare "nodes/"
                // request.
                RequestAssertUtils.assertNotNull(updateNodeRequest, "The request cannot be null.");
                RequestAssertUtils.assertNotNullOrEmpty(updateNodeRequest.mId, "The node id must be provided.");
                final RequestPathGenerator.RequestPath path = operationFactory.mRequestPathGenerator
                        .createMetaDataEndpointRequestPath("nodes/" + updateNodeRequest.mId);
                OperationFactory.appendResourceVersion(path);
                // call() blocks this worker thread until the service answers; the catch clauses
                // below map its exceptions.
                final UpdateNodeExtendedResponse response = (UpdateNodeExtendedResponse) new CloudDriveBodyOperation<>(
                        operationFactory, operationFactory.mClientConfiguration,
                        operationFactory.mAccountConfiguration, operationFactory.mSourceInfoGenerator,
                        new SinglePartPostRequestWriter<>(updateNodeRequest, UpdateNodeRequestSerializer.INSTANCE),
                        deserializer, path, "PATCH", "updateNode", operationFactory.mMetricListener,
                        updateNodeRequest.getClass()).call();
                // Store the updated node locally
                client.mLazyCloudMetadataStore.get().saveNodes(Collections.singletonList(response));
            } catch (ConflictError e) {
                // A conflict is treated as a duplicate name and gets its own metric; the node kind
                // is looked up here, off the UI thread, so onPostExecute can choose folder or file
                // wording.
                Log.e(TAG, "4xx error when renaming node", e);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_DUPLICATE_NAME, 1);
                mNodeKind = ContentProviderUtil.getKind(mNodeId);
                return RenameNodeResult.DUPLICATE_NAME;
            } catch (NoRetryException e) {
                Log.e(TAG, "4xx error when reanming node", e);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_FAIL_400, 1);
                return RenameNodeResult.ERROR_4XX;
            } catch (RetryException e) {
                Log.e(TAG, "5xx error when reanming node", e);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_FAIL_500, 1);
                return RenameNodeResult.ERROR_5XX;
            } catch (CloudDriveException e) {
                Log.e(TAG, "Generic error when renaming node", e);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_FAIL_GENERIC, 1);
                return RenameNodeResult.ERROR_OTHER;
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException when renaming node", e);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_FAIL_INTERRUPTED, 1);
                return RenameNodeResult.ERROR_INTERRUPTED;
            } catch (MetadataSyncException e) {
                Log.e(TAG, "Error saving response when renaming a node", e);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_FAIL_GENERIC, 1);
                return RenameNodeResult.ERROR_OTHER;
            }
            // Post an analytics event
            mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_SUCCESSFUL, 1);
            // Post to beacon/firehose
            final Intent intent = BusinessMetricsHelperService.newRenameSuccessIntent(ApplicationScope.mContext, mNodeId);
            // Started with the application context, so the success event does not depend on the
            // activity still existing.
            ApplicationScope.mContext.startService(intent);
            return RenameNodeResult.SUCCESS;
        }
    }

    /**
     * Creates a {@link RenameDialogFragment} for renaming
     * a folder or a file
     *
     * @param nodeId
     *        the id of the node (required)
     * @param nodeName
     *        the name of the node (required)
     * @return
     *        the newly created and configured dialog
     */
    public static RenameDialogFragment newInstance(final String nodeId, final String nodeName) {
        // Public entry point; only id and name are set, so the dialog opens with the current name
        // as its placeholder and no error.
        RenameDialogFragment dialog = new RenameDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NODE_NAME, nodeName);
        args.putString(ARG_NODE_ID, nodeId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Used only from the duplicate-name path to rebuild the dialog with an error and the user's
     * last input.
     */
    private static RenameDialogFragment newInstance(final String nodeId, final String name,
                                                    final String errorMessage, final String input) {
        RenameDialogFragment dialog = new RenameDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NODE_NAME, name);
        args.putString(ARG_NODE_ID, nodeId);
        args.putString(ARG_ERROR_MESSAGE, errorMessage);
        args.putString(ARG_INPUT, input);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Built in onCreateDialog and kept so the click handlers and the task can read the input and
     * switch the dialog to its loading UI.
     */
    private NodeNameInputDialog mNodeNameInputDialog;
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateDialog, so it is set whenever
     * the handlers below run.
     */
    private Optional<RenameNodeListener> mListener;
    private MixtapePersistClient mCDSClient;
    private String mOriginalNodeName;
    private String mNodeId;
    private String mErrorMessage;
    private String mInitialInput;
    private MetricsReporter mMetricsReporter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mNodeId = args.getString(ARG_NODE_ID);
        mOriginalNodeName = args.getString(ARG_NODE_NAME);
        mInitialInput = args.getString(ARG_INPUT);
        mErrorMessage = args.getString(ARG_ERROR_MESSAGE);

        ApplicationScope.getInstance();
        mCDSClient = ApplicationScope.getCloudDriveServiceClient();
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Callbacks reach the activity only through this interface check; there is no other
        // registration path.
        if (activity instanceof RenameNodeListener) {
            mListener = Optional.of((RenameNodeListener) activity);
        } else {
            mListener = Optional.absent();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The placeholder uses the user's previous input when reopening after a conflict,
        // otherwise the original name; the error message is null on a first open.
        mNodeNameInputDialog = new NodeNameInputDialog.Builder(getActivity())
                .setTitle(R.string.rename_title)
                .setPositiveButton(R.string.rename_positive_button, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final String nodeNameInput = mNodeNameInputDialog.getNodeName();
                        // An invalid name keeps the dialog open with an error and sends no
                        // request.
                        if (NodeNameInputDialog.isNodeNameValid(nodeNameInput)) {
                            // Node name is valid
                            if (NetworkConnectivityUtil.isConnected(getActivity())) {
                                // The loading UI is shown before the task starts.
                                // THREAD_POOL_EXECUTOR lets the rename run without queuing behind
                                // other AsyncTasks on the default serial executor.
                                mNodeNameInputDialog.showLoadingUi();
                                new RenameNodeAsyncTask(nodeNameInput, mNodeId).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // Offline, the rename dialog stays open with its input, and the
                                // no-network dialog is shown on top.
                                NoNetworkDialogFragment dialog = new NoNetworkDialogFragment();
                                dialog.show(getActivity().getFragmentManager(),
                                        NoNetworkDialogFragment.FRAGMENT_TAG);
                            }
                        } else {
                            // Node name is invalid
                            Log.d(TAG, "Invalid folder name: " + nodeNameInput);
                            mMetricsReporter.recordCount(METRIC_TAG, Metric.RENAME_INVALID_NAME, 1);
                            mNodeNameInputDialog.showErrorMessage(getString(
                                    R.string.rename_invalid_name));
                        }
                    }
                })
                .setNegativeButton(R.string.rename_negative_button, new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // Cancel closes the dialog, notifies the listener, then records the cancel
                        // through a business-metrics service.
                        dismiss();
                        if (mListener.mHasValue) {
                            mListener.get().onNodeRenameCancelled();
                        }
                        Intent intent = BusinessMetricsHelperService.newRenameCancelledIntent(getActivity(),
                                mNodeId);
                        getActivity().startService(intent);

                    }
                })
                .setProgressMessage(R.string.rename_progress)
                .setNameInputPlaceholder(mInitialInput == null ? mOriginalNodeName : mInitialInput)
                .setNameInputPlaceholderHighlighted()
                .setErrorMessage(mErrorMessage)
                .create();

        // The DialogFragment manages the AlertDialog wrapped inside the builder's material dialog;
        // the wrapper stays in mNodeNameInputDialog for the input and loading helpers.
        return mNodeNameInputDialog.mMaterialDialog.mAlertDialog;
    }
}
