/*
 * Holds a message text and an integer value; toString returns only the text, and a null val throws
 * when it is unboxed.
 */
package com.brirato.faceswap;

public final class StatusMessage {
   public final String text;
   public final int value;
   public StatusMessage(String str, Integer val) {
      text = str;
      value = val;
   }

   @Override
   public final String toString() {
      return text;
   }
}
