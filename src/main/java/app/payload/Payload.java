package app.payload;

/** The value type an app.model.Holder carries. */
public class Payload {
}
