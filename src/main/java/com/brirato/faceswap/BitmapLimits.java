/*
 * Returns the largest bitmap size in bytes, taken from a device memory figure, logged, and capped
 * at 5,000,000.
 */
package com.brirato.faceswap;

import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.DeviceInfo;

public final class BitmapLimits {
   public static int maxBitmapBytes() {
      final int maxMem = 5000000;
      int m2 = DeviceInfo.memoryLimitBytes(.1875f * 32f);
      if (m2 > maxMem) {
         m2 = maxMem;
      }

      DebugLog.log("maxbytes", m2);

      return m2;
   }
}
