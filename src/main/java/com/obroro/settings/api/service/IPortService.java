/*
 * Reads JPort entries, either all of them or by type. Saves, updates and deletes them with a user
 * name, resets them to defaults, and checks whether a port string is taken by the system.
 */
package com.obroro.settings.api.service;

import com.obroro.settings.api.entities.JPort;

import java.util.List;

public interface IPortService {

    List<JPort> readPortsByType(String type);

    List<JPort> readPorts();

    void update(List<JPort> ports, String user);

    void save(JPort port, String user);

    int deleteByNumber(Integer number, String user);

    void restartToDefault();

    boolean portIsUsedBySystem(String port);
}
