/*
 * Singleton reached through INSTANCE. It keeps no state of its own, so each getValue call goes
 * back to CompatUtils.
 */
package app.platform;

import app.compat.CompatUtils;

public final class ValueProvider {
   public static final ValueProvider INSTANCE = new ValueProvider();

   /**
    * Delegates every call to CompatUtils.apiLevel.
    */
   public final int getValue() {
      return CompatUtils.apiLevel();
   }
}
