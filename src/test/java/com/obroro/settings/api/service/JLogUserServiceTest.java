/*
 * Checks that log entries written through the service's update and delete calls come back from
 * readByFilters narrowed by user, by action pattern and by time window. The actions helper reduces
 * each page to its action texts, such as "UPDATE - [porta 81]", so that each assertion compares
 * one ordered list. A trailing % in the action filter matches the rest of the text: "UPDATE%"
 * keeps only the update made by "filtro".
 */
package com.obroro.settings.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obroro.settings.api.JContextTest;
import com.obroro.settings.api.entities.JLogUser;
import com.obroro.settings.api.service.util.JLogUserService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

class JLogUserServiceTest extends JContextTest {

	@Autowired
	private JLogUserService service;

	/**
	 * The first page holds 100 entries sorted by id descending, so the newest entry comes first,
	 * and the expected lists are written in that order.
	 */
	private final PageRequest newestFirst = PageRequest.of(0, 100, Sort.Direction.DESC, "id");

	private List<String> actions(Date initialDate, Date finalDate, String action, String user) {
		return service.readByFilters(initialDate, finalDate, action, user, newestFirst).getContent().stream()
				.map(JLogUser::getAction).collect(Collectors.toList());
	}

	@Test
	void entriesAreFilteredByUserActionAndDate() throws Exception {
		Date before = new Date();
		// The pause puts the three writes strictly after before, so the window from the epoch to
		// before, checked below, excludes them.
		Thread.sleep(5);
		service.update("porta 81", "filtro");
		service.delete("porta 82", "filtro");
		service.update("porta 83", "outro");
		Date after = new Date();

		assertEquals(List.of("DELETE - [porta 82]", "UPDATE - [porta 81]"), actions(null, null, null, "filtro"));
		assertEquals(List.of("UPDATE - [porta 81]"), actions(null, null, "UPDATE%", "filtro"));
		assertEquals(List.of("UPDATE - [porta 83]", "DELETE - [porta 82]", "UPDATE - [porta 81]"),
				actions(before, after, null, null));
		// With only a start date, the filter is open-ended and keeps every later entry for the
		// user.
		assertEquals(List.of("DELETE - [porta 82]", "UPDATE - [porta 81]"), actions(before, null, null, "filtro"));
		assertEquals(List.of(), actions(new Date(0), before, null, "filtro"));
		// Without filters, other entries in the database also come back, so only the newest one is
		// pinned: the last write, to porta 83.
		assertEquals("UPDATE - [porta 83]", actions(null, null, null, null).get(0));
	}
}
