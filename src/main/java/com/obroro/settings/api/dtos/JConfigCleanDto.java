/*
 * Holds cleanup settings (a percentage, an email, a language and a time limit) with Bean
 * Validation constraints that apply when a validator checks the bean. The constructor gives every
 * field a default that passes those checks, so a bean created empty and only partly filled stays
 * valid.
 */
package com.obroro.settings.api.dtos;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JConfigCleanDto {
    /**
     * Both bounds are inclusive, so 0 and 100 pass and 101 fails; these two annotations alone do
     * not reject a null percentage.
     */
    @Min(value = 0, message = "Percentage between 0 e 100")
    @Max(value = 100, message = "Percentage between 0 e 100")
    private Integer percentage;
    /**
     * Only null is rejected, so the empty default "" passes.
     */
    @NotNull(message = "Email can't be null")
    private String email;
    @NotNull(message = "Language can't be null")
    @NotEmpty(message = "Language can't be empty")
    private String language;
    /**
     * No constraint applies, so null or negative values pass validation.
     */
    private Integer maxTimeRunClear;

    public JConfigCleanDto() {
        this.email = "";
        this.percentage = 0;
        this.maxTimeRunClear = 60;
        this.language = "PT";
    }

    public Integer getPercentage() {
        return percentage;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getMaxTimeRunClear() {
        return maxTimeRunClear;
    }

    public void setMaxTimeRunClear(Integer maxTimeRunClear) {
        this.maxTimeRunClear = maxTimeRunClear;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        // The text labels itself JConfigDto, so log lines show that name rather than the class
        // name.
        return "JConfigDto{" +
                " percentage=" + percentage +
                ", email=" + email +
                ", language=" + language +
                ", maxTimeRunClear=" + maxTimeRunClear +
                '}';
    }
}
