package com.obroro.settings.api.config;

import com.obroro.settings.api.service.impl.JInternationalCallsServiceImpl;
import com.obroro.settings.api.service.impl.JLeucoPbxServiceImpl;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class JApplicationStartup implements ApplicationListener<ApplicationReadyEvent> {

    /**
     * Runs once the application is ready to serve, so both "auto-block" changes apply after
     * startup completes.
     */
    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        // Built with new, so Spring neither manages nor injects these instances.
        JLeucoPbxServiceImpl leucoPbxService = new JLeucoPbxServiceImpl();
        leucoPbxService.disableRoute("auto-block");
        JInternationalCallsServiceImpl disablePbxService = new JInternationalCallsServiceImpl();
        disablePbxService.enableSecureInternationalCalls("auto-block");
    }
}
