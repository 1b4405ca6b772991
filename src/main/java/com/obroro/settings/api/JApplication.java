/*
 * Boots the Spring application; component scanning from this package registers the license filter
 * and the controllers.
 */
package com.obroro.settings.api;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class JApplication {

	public static void main(String[] args) {
		SpringApplication.run(JApplication.class, args);
	}
	
}
