package com.amazon.drive.task;

import android.os.AsyncTask;

import com.amazon.drive.util.Optional;

/**
 * AsyncTask with float progress and a single listener, which receives the result at most once.
 */
public abstract class ListenableTask<Result> extends AsyncTask<Void, Float, Result> {

  public interface TaskListener<Result> {
    void onProgress(float progress);

    void onResult(Result result);
  }

  /**
   * This stays absent until onPostExecute. A null result also stays absent, so a listener set
   * later gets no callback.
   */
  private Optional<Result> mResult = Optional.<Result>absent();
  public TaskListener<Result> mTaskListener;
  private boolean onResultCalled = false;

  @Override
  protected void onProgressUpdate(final Float... progress) {
    if (mTaskListener != null) {
      // Only the first value of each progress batch is forwarded.
      mTaskListener.onProgress(progress[0]);
    }
  }

  /**
   * Assign a listener for the task's result. If the task has already been completed, the listener will be notified
   * immediately.
   *
   * @param listener the listener to notify of progress and of the result
   */
  public final void setListener(final TaskListener<Result> listener) {
    mTaskListener = listener;
    // A listener set after completion is given the stored result immediately.
    if (mResult.mHasValue) {
      notifyListener(mResult.get());
    }
  }

  @Override
  public void onPostExecute(final Result result) {
    mResult = Optional.fromNullable(result);
    if (mTaskListener != null) {
      notifyListener(result);
    }
  }

  private void notifyListener(Result result) {
    // This guard makes the result delivery happen once. A listener swapped in after delivery never
    // receives onResult.
    if (!onResultCalled) {
      mTaskListener.onResult(result);
      onResultCalled = true;
    }
  }
}
