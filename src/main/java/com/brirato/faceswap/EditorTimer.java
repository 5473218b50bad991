/*
 * Delays the progress display for a FaceSwapTask: after 500 ms it shows the editor's progress,
 * unless the editor is gone or finishing.
 */
package com.brirato.faceswap;

import android.os.CountDownTimer;

final class EditorTimer extends CountDownTimer {
    final FaceSwapTask editorTask;

    EditorTimer(FaceSwapTask t) {
       super(500, 501);
       editorTask = t;
    }

    @Override public final void onTick(long p1) {}

    @Override
    public final void onFinish() {
       final ActivityEditor a = editorTask.editorRef.get();
       if (a != null && !a.isFinishing()) {
          ActivityEditor.showProgress(a);
       }
    }
 }
