/*
 * Gates every HTTP request on a license check. After construction, init registers a success
 * listener and a failure listener with the license service and schedules verification. The
 * listeners write licenseUnLocked and failureReason, and doFilterInternal reads those two fields
 * on each request. A request passes when the license is unlocked or the profile is dev or test;
 * otherwise it gets 402 Payment Required with the stored reason.
 */
package com.obroro.settings.api;

import com.obroro.licensesclient.ILicenseFailureListener;
import com.obroro.licensesclient.ILicenseSuccessListener;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;
import com.obroro.licensesclient.entity.JErrorResponse;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class JLicenseValidator extends OncePerRequestFilter{
	
	/**
	 * Starts false, so outside dev and test every request is refused until the success listener
	 * runs with a positive quantity.
	 */
	private boolean licenseUnLocked = false;
	
	private String failureReason;
	
	@Value("${profile}")
	private String profile;
	
	private static final Logger log = LoggerFactory.getLogger(JLicenseValidator.class);
	
	@PostConstruct
	private void init() {
		
		JLicenseAPI licenseApi = new JLicenseAPI();
		
		JLicenseService licenseService = licenseApi.getLicenseService("com.obroro.settings.api");
		
		ILicenseSuccessListener onSuccess = (license) -> {
			// A license with quantity 0 still logs success and clears the reason, but requests
			// stay blocked and get an empty message.
			this.licenseUnLocked = license.getQuantity() > 0;
			this.failureReason = "";
			log.info("License OK");
		};
		
		ILicenseFailureListener onFailure = (JErrorResponse details) -> {
			this.licenseUnLocked = false;
			this.failureReason = details.getDescription();
			log.info("License failure: {}", details.getDescription());
		};
		
		String swScode = "00027"; // the swcode of this software
		licenseService.scheduleVerification(swScode, onSuccess, onFailure);
		
		log.info("System key: {}", licenseService.getSerial());
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		try {
	        if (licenseUnLocked || profile.equalsIgnoreCase("dev") || profile.equalsIgnoreCase("test")) {
		    	filterChain.doFilter(request, response);
		    } else {
		    	// Before either listener has run, failureReason is still null, so the error
		    	// carries no message.
		    	response.sendError(HttpStatus.PAYMENT_REQUIRED.value(), failureReason);
		    }
		} catch (IOException | ServletException e) {
			log.warn("Internal HTTP filter error");
			throw e;
		}
	}
	
}
