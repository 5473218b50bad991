/*
 * Delays the progress display for a FaceDetectTask: after 500 ms it shows progress on
 * ActivityLocateFaces, unless the activity is gone or finishing.
 */
package com.brirato.faceswap;

import android.os.CountDownTimer;

final class FaceDetectTimer extends CountDownTimer {
    final FaceDetectTask task;

    FaceDetectTimer(FaceDetectTask t) {
       super(500, 501);
       task = t;
    }

    @Override
    public final void onTick(long p1) {}

    @Override
    public final void onFinish() {
       final ActivityLocateFaces a = task.activityRef.get();
       if (a != null && !a.isFinishing()) {
          a.showProgress();
       }
    }
 }
