/*
 * Outcomes of an enable or disable request, telling whether the state changed or was already set.
 */
package com.obroro.settings.api.enums;

public enum EStatus {
    ALREADY_DISABLED,
    SUCCESSFULLY_DISABLED,
    ALREADY_ENABLED,
    SUCCESSFULLY_ENABLED
}
