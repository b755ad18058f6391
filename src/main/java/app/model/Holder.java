/*
 * Wraps one payload. EMPTY is a shared instance holding null.
 */
package app.model;

import app.payload.Payload;

public final class Holder {
   public static final Holder EMPTY = new Holder(null);
   public final Object value;

   public Holder(Payload value) {
      this.value = value;
   }
}
