/*
 * Holds five static int arrays of attribute resource ids, grouped by field name, with no logic;
 * the class is abstract, so it cannot be instantiated directly.
 */
package app.styleable;

public abstract class StyleableIds {
  /**
   * Ids in each array are listed in ascending order; inserting or reordering entries shifts the
   * index of every later id.
   */
  public static final int[] frameAttrs = new int[] {
      16843173,
      16843551,
      16844359,
      2130903090,
      2130903720
    };

  public static final int[] colorAttrs = new int[] {
      2130903613,
      2130903614,
      2130903615,
      2130903616,
      2130903617,
      2130903618,
      2130903619
    };

  public static final int[] textAttrs = new int[] {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130903611,
      2130903620,
      2130903621,
      2130903622,
      2130904358
    };

  public static final int[] layoutAttrs = new int[] {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
    };

  /**
   * Its first id also opens frameAttrs, so one id can sit in more than one array.
   */
  public static final int[] sizeAttrs = new int[] {
      16843173,
      16844052
    };
}
