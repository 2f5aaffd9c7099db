/*
 * Enum pairing each toolbar action with two Android resource ids passed to the constructor: an
 * R.id value, read back by getTextResId, and an R.string description, read by getDescriptionResId.
 */
package com.ixrozo.norvano;

public enum ToolbarAction {
    TextDone(R.id.doneBtn, R.string.done_description),
    TextCancel(R.id.cancelBtn, R.string.cancel_description),
    Edit(R.id.editBtn, R.string.edit_description),
    Info(R.id.infoBtn, R.string.info_description),
    Add(R.id.addBtn, R.string.add_description),
    Filters(R.id.filtersBtn, R.string.filter_description);

    private final int textResId;
    private final int descriptionResId;

    public final int getTextResId() {
        return textResId;
    }

    public final int getDescriptionResId() {
        return descriptionResId;
    }

    ToolbarAction(int textResId, int descriptionResId) {
        this.textResId = textResId;
        this.descriptionResId = descriptionResId;
    }
}
