/*
 * Reads and writes the flux alias, stored as a JConfig entry keyed by EConfig.ALIAS_FLUX through
 * IConfigService. Reading returns the stored value in a JConfigDTO. Writing passes the submitted
 * alias through JClearAliasUtil.clear before saving it under the same key, together with the
 * requesting user.
 */
package com.obroro.settings.api.controller;

import com.obroro.settings.api.dtos.JConfigDTO;
import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.enums.EConfig;
import com.obroro.settings.api.response.JResponseStatus;
import com.obroro.settings.api.service.IConfigService;
import com.obroro.settings.api.service.util.JClearAliasUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/config")
@CrossOrigin(origins = "*")
public class JConfigController {

	@Autowired
	private IConfigService service;
	
	private static final Logger log = LoggerFactory.getLogger(JConfigController.class);
	
	@GetMapping("/alias")
	public ResponseEntity<JConfigDTO> readConfigAlias() {
		log.info("Searching config alias");
		JConfig config = service.readConfigByKey(EConfig.ALIAS_FLUX.value());
		if (config != null) {
			return ResponseEntity.ok(new JConfigDTO(config.getValue()));
		}
		// When no alias is stored, the answer is 400 with an empty body rather than an empty DTO.
		return ResponseEntity.badRequest().body(null);
	}
	
	@PostMapping("/alias")
	public ResponseEntity<JResponseStatus> saveConfigAlias(@RequestHeader("AuthorizationUser") String user, @RequestBody JConfigDTO configDTO) {
		log.info("Searching lastId");
		// Key and cleaned value are built here, so the service receives a ready JConfig and never
		// sees the raw alias.
		JConfig config = new JConfig(EConfig.ALIAS_FLUX.value(), JClearAliasUtil.clear(configDTO.getAlias()));
		service.saveAlias(config, user);
		return ResponseEntity.ok(new JResponseStatus("CONFIG_SAVED_WITH_SUCCESS"));
	}
		
}
