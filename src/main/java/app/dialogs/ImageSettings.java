/*
 * Immutable value of six integers whose equality, hashing and text all come from the one array
 * built by getValues(), so two instances holding the same six numbers are equal and hash alike.
 */
package app.dialogs;

import java.util.Arrays;

public final class ImageSettings {
   public final int left;
   public final int top;
   public final int right;
   public final int bottom;
   public final int startX;
   public final int endY;

   public ImageSettings(int left, int top, int right, int bottom, int startX, int endY) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.startX = startX;
      this.endY = endY;
   }

   public final Object[] getValues() {
      return new Object[]{this.left, this.top, this.right, this.bottom, this.startX, this.endY};
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = false;
      if (other != null) {
         Class otherClass = other.getClass();
         Class ownClass = ImageSettings.class;
         // The exact-class test rejects null and any other type before the cast, so the cast
         // cannot fail.
         if (ownClass == otherClass) {
            equal = Arrays.equals(this.getValues(), ((ImageSettings)other).getValues());
         }
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      int valuesHash = Arrays.hashCode(this.getValues());
      // Multiplying by 31 and adding the class hash only offsets the array hash, so equal values
      // still give equal hashes.
      return valuesHash * 31 + ImageSettings.class.hashCode();
   }

   @Override
   public final String toString() {
      Object[] values = this.getValues();
      // Component names in the same order as getValues()
      String names = "b;c;d;e;f;g";
      // An empty names string gives no parts. The loop then runs zero times, and the output is the
      // class name followed by empty brackets.
      int index = names.length();
      String[] parts;
      if (index == 0) {
         parts = new String[0];
      } else {
         parts = names.split(";");
      }

      StringBuilder builder = new StringBuilder();
      Class<? extends ImageSettings> ownClass = ImageSettings.class;
      String simpleName = ownClass.getSimpleName();
      builder.append(simpleName);
      builder.append("[");
      index = 0;

      // Names and values pair by position. Example: values 1 to 6 print as ImageSettings[b=1, c=2,
      // d=3, e=4, f=5, g=6], with no separator after the last pair.
      while (index < parts.length) {
         builder.append(parts[index]);
         builder.append("=");
         builder.append(values[index]);
         if (index != parts.length - 1) {
            builder.append(", ");
         }

         ++index;
      }

      builder.append("]");
      return builder.toString();
   }
}
