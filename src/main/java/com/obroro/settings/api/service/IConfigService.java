/*
 * Reads, saves and deletes JConfig entries by key; the two save methods take a user name, and the
 * delete does not.
 */
package com.obroro.settings.api.service;

import com.obroro.settings.api.entities.JConfig;

public interface IConfigService {

    JConfig readConfigByKey(String key);

    void saveAlias(JConfig config, String user);

    void save(JConfig config, String user);

    void deleteByKey(String key);
}
