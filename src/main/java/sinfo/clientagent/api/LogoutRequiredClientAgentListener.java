/*
 * Listener callback telling a client agent user that logout is needed, with the error that caused
 * it.
 */
package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

public interface LogoutRequiredClientAgentListener extends ClientAgentListener
{
	public void onLogoutRequired(ClientAgent clientAgent, SystemException errorInfo);
}
