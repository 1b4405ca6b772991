/*
 * Carries one certificate file's details as a mutable bean: its directory, name, description,
 * type, a validity value and that value's formatted text. Besides the empty constructor and the
 * setters, two constructors fill fields directly. toString prints every field, including nulls,
 * for logging.
 */
package com.obroro.settings.api.dtos;

public class JCertificateDTO {

    private String directory;
    private String name;
    private String description;
    private String type;
    /**
     * In the listing built by JCertificatesService this is the millisecond clock at listing time.
     * There validateFormat holds that same day as yyyy-MM-dd text, not a date read from the
     * certificate.
     */
    private Long validate;
    private String validateFormat;

    public JCertificateDTO() {
    }

    public JCertificateDTO(String directory, String name, String description, String type, Long validate, String validateFormat) {
        this.directory = directory;
        this.name = name;
        this.description = description;
        this.type = type;
        this.validate = validate;
        this.validateFormat = validateFormat;
    }

    /**
     * The name doubles as the description, so a DTO built from "ca.pem" shows "ca.pem" in both;
     * directory, type and both validity fields stay null.
     */
    public JCertificateDTO(String name) {
        this.name = name;
        this.description = name;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getValidate() {
        return validate;
    }

    public void setValidate(Long validate) {
        this.validate = validate;
    }

    public String getValidateFormat() {
        return validateFormat;
    }

    public void setValidateFormat(String validateFormat) {
        this.validateFormat = validateFormat;
    }

    @Override
    public String toString() {
        return "JCertificateDTO{" +
                "directory=" + directory +
                ", name=" + name +
                ", description=" + description +
                ", type=" + type +
                ", validate=" + validate +
                ", validateFormat=" + validateFormat +
                '}';
    }
}
