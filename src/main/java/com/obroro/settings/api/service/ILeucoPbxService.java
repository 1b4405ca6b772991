package com.obroro.settings.api.service;

import com.obroro.settings.api.enums.EStatus;

public interface ILeucoPbxService {
    /**
     * Only enabling takes a duration, in ms, after which the route is blocked again.
     */
    EStatus enableRoute(String user, Long duration);

    EStatus disableRoute(String user);

    boolean getStatus();
}
