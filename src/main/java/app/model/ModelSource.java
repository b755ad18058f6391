/*
 * Marker interface that extends BaseModel and adds no members.
 */
package app.model;

import app.base.BaseModel;

public abstract interface ModelSource extends BaseModel {
}
