/*
 * Triggers and reports the httpd configuration through JConfigHttpdService. A POST applies the
 * configuration on behalf of the user in the AuthorizationUser header, and GET /status returns the
 * service's status string wrapped in a JResponseStatus.
 */
package com.obroro.settings.api.controller;

import com.obroro.settings.api.response.JResponseStatus;
import com.obroro.settings.api.service.impl.JConfigHttpdService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/config/httpd")
@CrossOrigin(origins = "*")
public class JConfigHttpdController {

    private static final Logger log = LoggerFactory.getLogger(JConfigHttpdController.class);
    
    @Autowired
    private JConfigHttpdService service;

    @PostMapping
    public ResponseEntity<JResponseStatus> config(@RequestHeader("AuthorizationUser") String authorizationUser) {
        log.info("Config Httpd");
        service.applyConfig(authorizationUser);
        // The success text is fixed. It is sent whenever applyConfig returns without throwing, and
        // any exception propagates to Spring's error handling.
        return ResponseEntity.ok(new JResponseStatus("Config Httpd Success"));
    }
    
    @GetMapping("/status")
    public ResponseEntity<JResponseStatus> statusConfigHttpd() {
        log.info("Status Config Httpd");
        // The status string is passed through unchanged, so its possible values are defined
        // entirely by the service.
        String status = service.statusConfig();
        return ResponseEntity.ok(new JResponseStatus(status));
    }
    
}
