package com.amazon.drive.task;

import android.os.SystemClock;
import android.util.Log;
import android.widget.EditText;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Loads a file's text into an EditText, or saves the EditText's text to the file, off the main
 * thread. Each instance performs exactly one operation.
 */
public class EditTextFileTask extends ListenableTask {
    private static final String TAG = EditTextFileTask.class.toString();
    private static final String METRICS_SOURCE_NAME = EditTextFileTask.class.getSimpleName();

    private final File mFile;
    private final EditText mEditText;
    private final FileOperation mOperation;
    private final MetricTimer mEditTextLoadTimer;
    private final MetricsReporter mMetricsReporter;

    /**
     * The result codes specific to {@link EditTextFileTask}.
     */
    public enum TaskResultCode {
        SUCCESS,
        FAILURE
    }

    public enum FileOperation {
        SAVE_TEXT_TO_FILE, LOAD_TEXT_FROM_FILE
    }

    /**
     * Encapsulates the result of a file load or save operation.
     */
    public static final class TaskResult {

        public FileOperation fileOperation;
        public TaskResultCode resultCode;
        public String fileContent;

        public TaskResult(final FileOperation fileOperation, final TaskResultCode resultCode,
                final String fileContent) {
            this.fileOperation = fileOperation;
            this.resultCode = resultCode;
            this.fileContent = fileContent;
        }
    }

    /**
     * Construct a new instance for loading text into or saving text from the EditText.
     * @param file file to read from or write to
     * @param textView textView to be set with loaded text or whose text is saved.
     * @param fileOperation Whether it is load or save.
     */
    public EditTextFileTask(final File file,
            final EditText textView,
            final FileOperation fileOperation) {
        mFile = file;
        mEditText = textView;
        mOperation = fileOperation;
        mEditTextLoadTimer = new MetricTimer();
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        TaskResult result = null;
        switch (mOperation) {
            case LOAD_TEXT_FROM_FILE:
                // Only loads are timed. The timer is stopped in onPostExecute after setText, so
                // the load metric covers both the file read and the UI update.
                mEditTextLoadTimer.startTimer(SystemClock.elapsedRealtime());
                Log.i(TAG, "LOAD TEXT FROM FILE invoked");
                result = loadTextIntoField();
                break;

            case SAVE_TEXT_TO_FILE:
                Log.i(TAG, "SAVE TEXT TO FILE invoked");
                result = saveTextFieldToFile();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onPostExecute(final Object object) {
        final TaskResult result = (TaskResult)object;
        switch (result.resultCode) {
            case SUCCESS:
                Log.i(TAG, "File operation background task successful");
                if (result.fileOperation == FileOperation.LOAD_TEXT_FROM_FILE) {
                    // measure the time taken for the Editable to set up on the EditText
                    final MetricTimer editableTimer = new MetricTimer();
                    editableTimer.startTimer(SystemClock.elapsedRealtime());
                    mEditText.setText(result.fileContent);
                    editableTimer.stop();
                    mEditTextLoadTimer.stop();
                    // Report load time.
                    mMetricsReporter.recordTiming(METRICS_SOURCE_NAME,
                            Metric.EDIT_TEXT_FILE_LOAD_TIME, mEditTextLoadTimer.getElapsedTime(),
                            TimeUnit.MILLISECONDS);
                    // Report Editable setup time.
                    mMetricsReporter.recordTiming(METRICS_SOURCE_NAME,
                            Metric.EDIT_TEXT_SET_TEXT_TIME, editableTimer.getElapsedTime(),
                            TimeUnit.MILLISECONDS);
                }
                break;
            case FAILURE:
                Log.e(TAG, "File operation background task failed");
                break;
        }
        super.onPostExecute(result);
    }

    /**
     * Loads the contents of the file line by line, joined with newlines.
     * @return A {@link TaskResult} containing the loaded text.
     */
    private TaskResult loadTextIntoField() {
        final StringBuilder stringBuilder = new StringBuilder();
        TaskResultCode resultCode = TaskResultCode.SUCCESS;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(mFile);
            final BufferedReader bufferedReader = new BufferedReader(fileReader);
            String nextLine = bufferedReader.readLine();
            // Lines are joined with "\n" and the final line terminator is dropped. readLine strips
            // "\n", "\r" and "\r\n", so "a\r\nb\n" loads as "a\nb". An empty file loads as "".
            while (nextLine != null) {
                stringBuilder.append(nextLine);
                nextLine = bufferedReader.readLine();
                if (nextLine != null) {
                    stringBuilder.append("\n");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException occurred while loading the TextView for editing", e);
            resultCode = TaskResultCode.FAILURE;
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception occurred", e);
        } finally {
            // Closing the FileReader also releases the source read through the BufferedReader.
            IOUtils.closeQuietly(fileReader);
        }
        return new TaskResult(FileOperation.LOAD_TEXT_FROM_FILE, resultCode,
                stringBuilder.toString());
    }

    /**
     * Writes the contents of the text view into the file specified line by line.
     * @return A {@link TaskResult} describing whether the write was successful.
     */
    private TaskResult saveTextFieldToFile() {
        TaskResultCode resultCode = TaskResultCode.SUCCESS;
        FileWriter fileWriter = null;
        try {
            // FileWriter truncates the existing file before anything is written.
            fileWriter = new FileWriter(mFile);
            final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            // split drops trailing empty strings, and every piece gets "\n" appended. So "a\nb"
            // and "a\n\n" are saved as "a\nb\n" and "a\n", and empty text is saved as "\n".
            final String[] textViewByLine = mEditText.getText().toString().split("\n");
            for (String line : textViewByLine) {
                bufferedWriter.write(line);
                bufferedWriter.write("\n");
            }
            // Closing the BufferedWriter flushes its buffer into the file. Closing only fileWriter
            // in the finally block would discard the buffered text.
            bufferedWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException occurred while saving the TextView", e);
            resultCode = TaskResultCode.FAILURE;
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception occurred", e);
        } finally {
            IOUtils.closeQuietly(fileWriter);
        }
        return new TaskResult(FileOperation.SAVE_TEXT_TO_FILE, resultCode, null);
    }
}
