/*
 * Spring Data repository for JCertificate rows keyed by Long, adding a sorted name query and a
 * delete by name.
 */
package com.obroro.settings.api.respository;

import com.obroro.settings.api.entities.JCertificate;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ICertificateRepository extends JpaRepository<JCertificate, Long>, JpaSpecificationExecutor {

    @Transactional(readOnly = true)
    @Query(value = "SELECT _name FROM certificate WHERE TRUE order by _name", nativeQuery = true)
    List<String> readOrderByName();

    @Transactional
    Long deleteByName(String name);

}
