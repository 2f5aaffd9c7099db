package app.model2;

import app.labels.ListType;
import java.util.Date;

/**
 * A screen that runs an operation, as the step timer sees it: which operation, when it started,
 * and the step the user is on.
 */
public interface OperationDataHolder {
    OperationType getOperationType();

    Date getStartDate();

    ListType getCurrentStep();

    int getStepNumber();
}
