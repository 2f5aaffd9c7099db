/*
 * A single accessor, getDeliveryDocket, that returns a Receival.
 */
package app.form;

import app.receival.Receival;

public interface ServiceProvider {
    Receival getDeliveryDocket();
}
