/*
 * Controls the LeucoPBX route through ILeucoPbxService: status, enable for a given duration, and
 * disable. Each endpoint takes the acting user from the username parameter. At construction a
 * background thread disables the route, so every start of the application begins with the route
 * off.
 */
package com.obroro.settings.api.controller;

import com.obroro.settings.api.enums.EStatus;
import com.obroro.settings.api.response.JResponseScript;
import com.obroro.settings.api.response.JResponseStatusBoolean;
import com.obroro.settings.api.service.ILeucoPbxService;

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
@RequestMapping("api/v1/leucopbx")
@CrossOrigin(origins = "*")
public class JLeucoPbxController {

	private static final Logger log = LoggerFactory.getLogger(JLeucoPbxController.class);
	
	@Autowired
	private volatile ILeucoPbxService service;
	
	/**
	 * Field injection fills service only after the constructor returns, so the thread waits five
	 * seconds before calling disableRoute under the user name auto-block. An interrupt only
	 * shortens the wait.
	 */
	public JLeucoPbxController() {
		new Thread(() -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			System.out.println("Desabilitando LeucoPBX na inicialização do Settings");
			service.disableRoute("auto-block");
		}).start();
	}
	
	@GetMapping("/status")
	public ResponseEntity<JResponseStatusBoolean> getStatus(){
		System.out.println("Executando Get Status do LeucoPBX");
		Boolean status = service.getStatus();
		return ResponseEntity.ok(new JResponseStatusBoolean(status));
	}
	
	@PostMapping("/enable")
	public ResponseEntity<JResponseScript> enableRoute(@RequestParam("username") String user, @RequestParam("duration") long duration) {
		System.out.println("Usuário " + user + " tentando habilitar LeucoPBX por " + duration + " ms");
        EStatus result = service.enableRoute(user, duration);
        // Sent with HTTP 200 whatever the EStatus value is, so the outcome must be read from the
        // body.
        return ResponseEntity.ok(new JResponseScript(result));
    }
	
	@PostMapping("/disable")
	public ResponseEntity<JResponseScript> disableRoute(@RequestParam("username") String user) {
		System.out.println("Usuário " + user + " tentando desabilitar o LeucoPBX");
		EStatus result = service.disableRoute(user);
		return ResponseEntity.ok(new JResponseScript(result));
    }
			
}
