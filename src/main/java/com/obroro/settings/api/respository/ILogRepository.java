/*
 * Spring Data repository for JLogUser records keyed by Long, using only the inherited CRUD and
 * specification methods.
 */
package com.obroro.settings.api.respository;

import com.obroro.settings.api.entities.JLogUser;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface ILogRepository extends JpaRepository<JLogUser, Long>, JpaSpecificationExecutor {

}
