/*
 * Contract for tracking and presenting client agent errors: error flags per type and component
 * code, error code lookups, network-failure checks, and showing an error, which returns an int.
 */
package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

public interface ClientAgentErrorManager {
	void setErrorOfType(ClientAgentErrorTypeEnum type, int componentCode);

	void clearErrorForAllComponents(ClientAgentErrorTypeEnum type);
	
	void clearErrorOfType(ClientAgentErrorTypeEnum type, int componentCode);

	boolean hasErrorOfType(ClientAgentErrorTypeEnum type, int componentCode);
	
	String getInternalErrorCode(SystemException e);
	
	int getErrorDomainCode(String domainName);

	int showError(SystemException e, boolean isFatalError);
	
	boolean isNetworkFailure(SystemException e);
	
	void notifyErrorAlertDismissed(SystemException e);
}
