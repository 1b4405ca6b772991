/*
 * Names configuration keys, each carrying a fixed string that value() returns, such as
 * "changedPort" for CHANGED_PORT, which differs from the constant name.
 */
package com.obroro.settings.api.enums;

public enum EConfig {
    ALIAS_FLUX("ALIAS"),
    MIGRATION_FILE("migrationFile"),
    CHANGED_PORT("changedPort"),
    SECURE_INTERNATIONAL_CALLS("secureInternationalCalls");

    private final String value;

    EConfig(String v) {
        this.value = v;
    }

    public String value() {
        return this.value;
    }
}
