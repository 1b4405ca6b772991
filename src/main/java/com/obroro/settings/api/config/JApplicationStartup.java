/*
 * Reacts to Spring Boot's ApplicationReadyEvent by calling two injected services with the same
 * "auto-block" name: it disables that route on the PBX service, then enables secure international
 * calls.
 */
package com.obroro.settings.api.config;

import com.obroro.settings.api.service.IInternationalCallsService;
import com.obroro.settings.api.service.ILeucoPbxService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class JApplicationStartup implements ApplicationListener<ApplicationReadyEvent> {

    @Autowired
    private ILeucoPbxService leucoPbxService;

    @Autowired
    private IInternationalCallsService internationalCallsService;

    /**
     * Spring publishes ApplicationReadyEvent after the context is refreshed and startup runners
     * have finished, so both autowired fields are set here.
     */
    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        // The Spring beans, so the international-calls service has its config service injected.
        leucoPbxService.disableRoute("auto-block");
        // Runs after disableRoute returns, so any exception thrown there skips this call.
        internationalCallsService.enableSecureInternationalCalls("auto-block");
    }
}
