/*
 * Base class of the integration tests. Each subclass runs on a Spring Boot context with MockMvc
 * and profile test, and Spring caches and shares that context among classes with the same
 * configuration, so database rows and files persist between tests. The class also puts a fresh
 * httpd.conf in place and reads it back. Before each test it waits until the program's delayed
 * start-up work has run.
 */
package com.obroro.settings.api;

import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.enums.EConfig;
import com.obroro.settings.api.service.IConfigService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program as it starts in profile test, on an in-memory database, with the stand-ins of the
 * appliance's scripts in place.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class JContextTest {

	@Autowired
	protected MockMvc mvc;

	@Autowired
	private ApplicationContext context;

	@Autowired
	private IConfigService configService;

	@Value("${httpd.conf}")
	protected String httpdConf;

	/**
	 * The LeucoPBX and international-calls controllers act 5 s after they are made: wait for them,
	 * so that they don't change the route in the middle of a test.
	 */
	@BeforeEach
	void awaitControllersStartup() throws InterruptedException {
		// Example: a context that started at 10 000 ms with a test starting at 11 500 ms gives 10
		// 000 + 6000 − 11 500 = 4500 ms of sleep. The 6 s wait leaves 1 s of margin over the 5 s
		// delay; once that time has passed, no sleep happens.
		long wait = context.getStartupDate() + 6000 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
	}

	/**
	 * A new httpd.conf, to be migrated by the next apply, as after a start in prod.
	 */
	protected void writeHttpdConf(String resource) throws IOException {
		// The resource comes from the test classpath and overwrites the configured httpd.conf.
		// REPLACE_EXISTING is needed because the file is already there.
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			Files.copy(in, Paths.get(httpdConf), StandardCopyOption.REPLACE_EXISTING);
		}
		// Clearing the migration flag, saved as user SYSTEM, is what makes the next apply migrate
		// this file.
		configService.save(new JConfig(EConfig.MIGRATION_FILE.value(), "false"), "SYSTEM");
	}

	protected List<String> readHttpdConf() throws IOException {
		// Lines come without terminators, so tests compare whole lines, leading and trailing
		// spaces included.
		return Files.readAllLines(Path.of(httpdConf));
	}
}
