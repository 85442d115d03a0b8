package com.calrovia.ble.protocol.flow;

/**
 * One step of a connection's flow.
 */
public interface WorkingFlowStep {

    /**
     * The PairingFlow entry that this step carries out.
     */
    PairingFlow getFlow();
}
