package sinfo.clientagent.api;

import sinfo.clientagent.impl.SimplePropertySet;

/**
 * Settings given to ClientAgent.initialize. Null names or values are rejected.
 */
public class ClientAgentConfig extends SimplePropertySet {
}
