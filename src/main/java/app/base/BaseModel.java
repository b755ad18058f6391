package app.base;

/** Base type of app.model.ModelSource. */
public interface BaseModel {
}
