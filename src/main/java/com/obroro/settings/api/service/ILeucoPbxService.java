package com.obroro.settings.api.service;

import com.obroro.settings.api.enums.EStatus;

public interface ILeucoPbxService {
    /**
     * Only enabling takes an id; disabling needs just the route.
     */
    EStatus enableRoute(String route, Long id);

    EStatus disableRoute(String route);

    boolean getStatus();
}
