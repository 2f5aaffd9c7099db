/*
 * Extends AddVesselHost with a raw entry list, and redeclares getVesselEntry to return
 * VesselEntry.
 */
package app.form;

import app.loadup.VesselEntry;
import app.vessel.AddVesselHost;

import java.util.List;

public interface ListListener extends AddVesselHost {
    List getEntries();

    @Override
    VesselEntry getVesselEntry();
}
