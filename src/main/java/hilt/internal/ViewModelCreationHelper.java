package hilt.internal;

import androidx.lifecycle.K_2;

public final class ViewModelCreationHelper {
    private final boolean initialNull;
    private K_2 viewModel;
    private p2.a_2 creationExtras;

    ViewModelCreationHelper(p2.a_2 creationExtras) {
        this.initialNull = creationExtras == null;
        this.creationExtras = creationExtras;
    }

    public void clear(){
        this.creationExtras = null;
    }

    public boolean isCleared() {
        // True only when both the view model and the extras are null.
        return this.viewModel == null && this.creationExtras == null;
    }

    public void setCreationCallback(p2.a_2 extras) {
        // Once a view model is held, new extras are ignored.
        if (viewModel != null) {
            return;
        }
        this.creationExtras = extras;
    }
}
