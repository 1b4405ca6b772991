/*
 * Spring Data repository for JConfig entries keyed by a String, adding a native lookup by key
 * fragment and a delete by key.
 */
package com.obroro.settings.api.respository;

import com.obroro.settings.api.entities.JConfig;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface IConfigRepository extends JpaRepository<JConfig, String>, JpaSpecificationExecutor {

    @Transactional(readOnly = true)
    @Query(value = "SELECT * FROM config WHERE TRUE and (:key is null or config.key_ LIKE %:key%) limit 1", nativeQuery = true)
    JConfig readByKey(@Param("key") String key);

    void deleteByKey(String key);
}
