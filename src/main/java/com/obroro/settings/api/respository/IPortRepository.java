/*
 * Spring Data repository for JPort rows keyed by Integer, adding native queries by type and by
 * number and a delete by number.
 */
package com.obroro.settings.api.respository;

import com.obroro.settings.api.entities.JPort;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface IPortRepository extends JpaRepository<JPort, Integer>, JpaSpecificationExecutor {

    @Transactional(readOnly = true)
    @Query(value = "SELECT * FROM ports WHERE TRUE and (:type is null or ports._type = :type) order by _type,_number", nativeQuery = true)
    List<JPort> readByType(@Param("type") String type);

    @Transactional(readOnly = true)
    @Query(value = "SELECT * FROM ports WHERE TRUE and (:number is null or ports._number = :number) limit 1", nativeQuery = true)
    JPort readByNumber(@Param("number") Integer number);

    @Transactional
    Long deleteByNumber(Integer number);
}
