/*
 * Serves the build version over GET on api/v1/system/version, open to requests from any origin.
 * Each call logs the build.version property with a build number fixed at 1, then returns that
 * property unchanged as the response body.
 */
package com.obroro.settings.api.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "api/v1/system/version")
@CrossOrigin(origins = "*")
public class JVersionController {

    @Value("${build.version}")
    private String version;

    private static final Logger log = LoggerFactory.getLogger(JVersionController.class);

    @GetMapping
    public ResponseEntity<String> version() {
        String buildNumber = "1";
        // The build number appears only in this log line; the response body carries the version
        // alone.
        log.info("Searching version " + version + "-" + buildNumber);
        return ResponseEntity.ok(version);
    }
}
