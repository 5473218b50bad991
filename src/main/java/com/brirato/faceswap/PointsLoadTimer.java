/*
 * Delays the progress display for a PointsLoadTask: after 500 ms it shows progress on
 * ActivityLocatePoints, unless the activity is gone or finishing.
 */
package com.brirato.faceswap;

import android.os.CountDownTimer;

final class PointsLoadTimer extends CountDownTimer {
    final PointsLoadTask task;

    PointsLoadTimer(PointsLoadTask t) {
       super(500, 501);
       task = t;
    }

    @Override
    public final void onTick(long p1) {}

    @Override
    public final void onFinish() {
       final ActivityLocatePoints a = task.pointsActivityRef.get();
       if (a != null && !a.isFinishing()) {
          a.showProgress();
       }
    }
 }
