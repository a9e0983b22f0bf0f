/*
 * Strategy that displays one error on behalf of a manager and returns an int.
 */
package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

public interface ClientAgentErrorShower {
	int showError(ClientAgentErrorManager manager, SystemException e, ClientAgentErrorTypeEnum type, boolean isFatalError);
}
