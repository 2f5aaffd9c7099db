/*
 * Holds the CreationExtras for a retained component next to a SavedStateHandle slot. clear drops
 * the extras, and isCleared is true only when both the handle and the extras are null.
 * setCreationCallback replaces the extras only while no handle is set.
 */
package hilt.internal;

import androidx.lifecycle.SavedStateHandle;

public final class ViewModelCreationHelper {
    private final boolean initialNull;
    private SavedStateHandle viewModel;
    private androidx.lifecycle.viewmodel.CreationExtras creationExtras;

    ViewModelCreationHelper(androidx.lifecycle.viewmodel.CreationExtras creationExtras) {
        this.initialNull = creationExtras == null;
        this.creationExtras = creationExtras;
    }

    public void clear(){
        this.creationExtras = null;
    }

    public boolean isCleared() {
        return this.viewModel == null && this.creationExtras == null;
    }

    public void setCreationCallback(androidx.lifecycle.viewmodel.CreationExtras extras) {
        if (viewModel != null) {
            return;
        }
        this.creationExtras = extras;
    }
}
