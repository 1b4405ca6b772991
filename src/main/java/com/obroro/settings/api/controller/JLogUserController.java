/*
 * Serves a paged, sorted search over user action log entries through JLogUserService, and is
 * hidden from the Swagger documentation. The optional date range, user and action filters are
 * turned into Date objects and a PageRequest, and the resulting Page is returned in a JResponse.
 */
package com.obroro.settings.api.controller;

import com.obroro.settings.api.entities.JLogUser;
import com.obroro.settings.api.response.JResponse;
import com.obroro.settings.api.service.util.JLogUserService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@ApiIgnore(value = "Used only development, to search changes by user")
@RestController
@RequestMapping("api/v1/log/user")
@CrossOrigin(origins = "*")
public class JLogUserController {
	
	@Autowired
	private JLogUserService logService;
	
	/**
	 * Page size comes from configuration; callers choose only the page index, through pag.
	 */
	@Value("${page.size}")
	private int pageSize;
	
	private static final Logger logger = LoggerFactory.getLogger(JLogUserController.class);
	
	@ApiIgnore
	@GetMapping
	public ResponseEntity<JResponse<Page>> read(@RequestParam(value = "initialDate", required = false) Long initialDate,
												@RequestParam(value = "finalDate", required = false) Long finalDate,
												@RequestParam(value = "user", required = false) String user,
												@RequestParam(value = "action", required = false) String action,
												@RequestParam(value = "pag", defaultValue = "0") int pag,
												@RequestParam(value = "dir", defaultValue = "DESC") String dir) {
		Date iDate = null;
		Date fDate = null;
		// The date range applies only when both bounds are given, as epoch milliseconds. If either
		// bound is missing, both stay null; for example, initialDate alone means no date filter.
		if (initialDate != null && finalDate != null) {
			iDate = new Date(initialDate);
			fDate = new Date(finalDate);
		}
		// Results are always sorted by id. dir is upper-cased so that asc or desc both work, and a
		// value that is not a Sort.Direction name makes valueOf throw before the try block is
		// reached.
		PageRequest pageRequest = PageRequest.of(pag, pageSize, Sort.Direction.valueOf(dir.toUpperCase()), new String[] { "id" });
		logger.info("Searching log user by filters:\ncallDate between {} and {}.\nuser: {}\naction: {}\npag: {}\ndirection: {}", iDate, fDate, user, action, pag, dir.toUpperCase());
		Page<JLogUser> page = null;
		try {
			// Any exception from the search is printed and answered with 500 and no body.
			page = logService.readByFilters(iDate, fDate, action, user, pageRequest);
		} catch (Exception e) {
			e.printStackTrace();
			return ResponseEntity.internalServerError().build();
		}
		JResponse<Page> response = new JResponse<Page>();
		response.setData(page);
		return ResponseEntity.ok(response);
	}
			
}
