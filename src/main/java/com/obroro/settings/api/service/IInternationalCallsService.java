/*
 * Switches secure international calls on or off, given a user name, and reports through EStatus
 * whether anything changed.
 */
package com.obroro.settings.api.service;

import com.obroro.settings.api.enums.EStatus;

public interface IInternationalCallsService {
    EStatus enableSecureInternationalCalls(String user);

    EStatus disableSecureInternationalCalls(String user);

    boolean getStatus();
}
