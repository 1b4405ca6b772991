/*
 * Immutable reply carrying one EStatus, fixed at construction because the field is final and has
 * no setter.
 */
package com.obroro.settings.api.response;

import com.obroro.settings.api.enums.EStatus;

public class JResponseScript {

    private final EStatus status;

    public JResponseScript(EStatus status) {
        this.status = status;
    }

    public EStatus getStatus() {
        return status;
    }
}
