/*
 * Records user actions as log entries through the repository and reads them back one page at a
 * time, with optional filters. readByFilters builds a JPA criteria specification from whichever
 * filters are non-null and joins them with AND. Each write method builds a JLogUser from a text
 * made of a fixed verb prefix plus the action, and a user name, then saves it.
 */
package com.obroro.settings.api.service.util;

import com.obroro.settings.api.entities.JLogUser;
import com.obroro.settings.api.respository.ILogRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class JLogUserService {

	@Autowired
	private ILogRepository repository;

	public Page<JLogUser> readByFilters(Date initialDate, Date finalDate, String action, String user, PageRequest pageRequest) {

		return repository.findAll(new Specification<JLogUser>() {

			@Override
			public Predicate toPredicate(Root<JLogUser> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

				List<Predicate> predicates = new ArrayList<>();

				if (initialDate != null) {

					Path<Date> dateEntryPath = root.<Date>get("date");

					// The range is added only when initialDate is set. between includes both ends;
					// a null finalDate leaves the range open at the end.
					predicates.add(finalDate != null ? cb.between(dateEntryPath, initialDate, finalDate)
							: cb.greaterThanOrEqualTo(dateEntryPath, initialDate));
				}

				if (action != null) {
					// The action is passed to like as the whole pattern, with no wildcards added,
					// so "SAVE%" matches "SAVE - [x]" but plain "SAVE" matches only that exact
					// text.
					predicates.add(cb.like(root.<String>get("action"), action));
				}

				if (user != null) {
					predicates.add(cb.equal(root.<String>get("user"), user));
				}

				// With every filter null the array is empty, and an AND of no predicates is true,
				// so every entry is returned, paged by pageRequest.
				return cb.and(predicates.toArray(new Predicate[0]));
			}

		}, pageRequest);
	}

	public void save(String action) {

		// Puts "API-SETTINGS" where the other save puts the user, so save("route") stores "SAVE -
		// [route]" under that name.
		this.repository.save(new JLogUser("SAVE - [" + action + "]", "API-SETTINGS"));

	}

	public void save(String action, String user) {

		this.repository.save(new JLogUser("SAVE - [" + action + "]", user));

	}

	public void update(String action, String user) {
		this.repository.save(new JLogUser("UPDATE - [" + action + "]", user));

	}

	public void delete(String action, String user) {
		this.repository.save(new JLogUser("DELETE - [" + action + "]", user));

	}

	public void upload(String action, String user) {
		this.repository.save(new JLogUser("UPLOAD CERTIFICATE - [" + action + "]", user));
	}

	public void deleteCertificate(String action, String user) {
		this.repository.save(new JLogUser("DELETE CERTIFICATE - [" + action + "]", user));
	}

	/**
	 * Takes no action, so the stored text is the same on every call.
	 */
	public void deleteAllCertificateEnables(String user) {
		this.repository.save(new JLogUser("DELETE ALL CERTIFICATES ENABLES ", user));
	}

	public void saveCertificateEnable(String action, String user) {
		this.repository.save(new JLogUser("SAVE CERTICATE ENABLE - [" + action + "]", user));
	}

}
