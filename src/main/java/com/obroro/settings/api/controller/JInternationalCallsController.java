/*
 * Exposes status, enable and disable endpoints for the international-calls protection module. Each
 * delegates to IInternationalCallsService, with the username request parameter as the acting user.
 * At construction the class also starts a background thread that re-applies the protection
 * automatically when the service reports it active.
 */
package com.obroro.settings.api.controller;

import com.obroro.settings.api.enums.EStatus;
import com.obroro.settings.api.response.JResponseScript;
import com.obroro.settings.api.response.JResponseStatusBoolean;
import com.obroro.settings.api.service.IInternationalCallsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/international-calls")
@CrossOrigin(origins = "*")
public class JInternationalCallsController {

	private static final Logger log = LoggerFactory.getLogger(JInternationalCallsController.class);
	
	@Autowired
	private volatile IInternationalCallsService service;
	
	/**
	 * The service is field-injected, which happens only after the constructor returns, so the
	 * thread sleeps five seconds before using it. volatile makes the injected reference visible to
	 * that thread.
	 */
	public JInternationalCallsController() {
		new Thread(() -> {
			try {
				// An interrupt only cuts the wait short; the status check still runs.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			System.out.println("Verificando status da segurança de chamadas internacionais");
			// When the stored status is true, the protection is enabled again under the user name
			// auto-block; when it is false, nothing is done.
			if (service.getStatus()) {
				service.enableSecureInternationalCalls("auto-block");
			}
			
		}).start();
	}
	
	@GetMapping("/status")
	public ResponseEntity<JResponseStatusBoolean> getStatus(){
		System.out.println("Executando Get Status do módulo de proteção para chamadas internacionais");
		Boolean status = service.getStatus();
		return ResponseEntity.ok(new JResponseStatusBoolean(status));
	}
	
	@PostMapping("/enable")
	public ResponseEntity<JResponseScript> enableInternationalCalls(@RequestParam("username") String user) {
		System.out.println("Habilitando módulo de proteção para chamadas internacionais pelo usuário " + user);
		// The EStatus from the service is wrapped in a JResponseScript and always sent with HTTP
		// 200, so callers inspect the result rather than the HTTP code.
		EStatus result = service.enableSecureInternationalCalls(user);
		return ResponseEntity.ok(new JResponseScript(result));
    }
	
	@PostMapping("/disable")
	public ResponseEntity<JResponseScript> disableInternationalCalls(@RequestParam("username") String user) {
		System.out.println("Desabilitando módulo de proteção para chamadas internacionais pelo usuário " + user);
		EStatus result = service.disableSecureInternationalCalls(user);
		return ResponseEntity.ok(new JResponseScript(result));
    }
	
	public void autoEnableInternationalCalls() {
		service.enableSecureInternationalCalls("auto-block");
	}
			
}
