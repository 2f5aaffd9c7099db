/*
 * Extends AddVesselHost with one accessor that returns a BlockRecord.
 */
package app.form;

import app.vessel.AddVesselHost;
import norvano.block.BlockRecord;

public interface StatefulListener extends AddVesselHost {
    BlockRecord getBlockRecord();
}
