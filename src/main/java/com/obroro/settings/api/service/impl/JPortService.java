/*
 * Manages stored port entries and records each change through JLogUserService. At startup insertDB
 * seeds ports 80 and 8989 as "http" and 443 and 4433 as "https", each only if no row with that
 * number exists. save and deleteByNumber also set the CHANGED_PORT configuration flag to "true";
 * update and restartToDefault do not. portIsUsedBySystem checks whether a numeric port shows up as
 * a local listening address in netstat output run through JShellUtil.
 */
package com.obroro.settings.api.service.impl;

import com.obroro.settings.api.entities.JCommand;
import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.entities.JPort;
import com.obroro.settings.api.enums.EConfig;
import com.obroro.settings.api.respository.IPortRepository;
import com.obroro.settings.api.service.IConfigService;
import com.obroro.settings.api.service.IPortService;
import com.obroro.settings.api.service.util.JLogUserService;
import com.obroro.settings.api.service.util.JShellUtil;

import java.io.IOException;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPortService implements IPortService {

  @Autowired
  private IPortRepository portRepository;
  @Autowired
  private JLogUserService logService;
  @Autowired
  private IConfigService serviceConfig;

  /**
   * Each number is checked separately, so only missing ports are recreated: a deleted default port
   * comes back on the next start, while existing rows keep their values.
   */
  @PostConstruct
  public void insertDB() {
    JPort port = this.portRepository.readByNumber(80);
    if (port == null) {
      JPort jPort = new JPort(80, "http", true);
      this.portRepository.save(jPort);
      // Uses the log overload without a user, since no request is involved at startup.
      this.logService.save(jPort.toString());
    }
    port = this.portRepository.readByNumber(8989);
    if (port == null) {
      JPort jPort = new JPort(8989, "http", true);
      this.portRepository.save(jPort);
      this.logService.save(jPort.toString());
    }

    port = this.portRepository.readByNumber(443);
    if (port == null) {
      JPort jPort = new JPort(443, "https", false);
      this.portRepository.save(jPort);
      this.logService.save(jPort.toString());
    }

    port = this.portRepository.readByNumber(4433);
    if (port == null) {
      JPort jPort = new JPort(4433, "https", false);
      this.portRepository.save(jPort);
      this.logService.save(jPort.toString());
    }
  }

  @Override
  public List<JPort> readPortsByType(String type) {
    return this.portRepository.readByType(type);
  }

  @Override
  public List<JPort> readPorts() {
    return this.portRepository.readByType(null);
  }

  @Override
  public void update(List<JPort> ports, String user) {
    // Log entries are written before saveAll, so they already exist if saving the list fails.
    ports.forEach(p -> {
      this.logService.update(p.toString(), user);
    });
    this.portRepository.saveAll(ports);
  }

  @Override
  public void save(JPort port, String user) {
    this.portRepository.save(port);
    this.logService.update(port.toString(), user);
    // The CHANGED_PORT flag is raised after the row is saved and logged, under the same user.
    portChanged(user);
  }

  @Override
  public int deleteByNumber(Integer number, String user) {
    int ret = 0;
    try {
      // The row is deleted first. The method returns how many rows were removed, 0 for an unknown
      // number; if logging or the flag update then throws, the deletion stands but it returns 0.
      long removed = this.portRepository.deleteByNumber(number);
      this.logService.delete("JPort{number=" + number + "}", user);
      portChanged(user);
      // The repository's long count is narrowed to int only after the log and flag steps succeed.
      ret = (int) removed;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  private void portChanged(String user) {
    this.serviceConfig.save(new JConfig(EConfig.CHANGED_PORT.value(), "true"), user);
  }

  @Override
  public void restartToDefault() {
    // Every stored port is set to disabled except 80; changes are logged with an empty user and
    // CHANGED_PORT is left untouched.
    List<JPort> list = this.portRepository.findAll();
    list.forEach(p -> {
      p.setEnable(false);
      // getNumber is compared with equals, so the boxed value 80 matches by value rather than by
      // reference.
      if (p.getNumber().equals(80)) {
        p.setEnable(true);
      }
    });
    this.portRepository.saveAll(list);
    list.forEach(p -> {
      this.logService.update(p.toString(), "");
    });
  }

  @Override
  public boolean portIsUsedBySystem(String port) {

    // Only plain port numbers are passed on to the shell command
    if (port == null || !port.matches("\\d+")) {
      return false;
    }

    try {
      boolean find = false;

      // grep also keeps lines where the number is only part of a port, e.g. ":8080" for 80, so the
      // checks below filter again.
      List<String> messages = JShellUtil.executeCommandAndReturnList(new JCommand("netstat -tunl \\| grep :" + port));

      if (messages != null && !messages.isEmpty()) {
        for (String line : messages) {

          if (line.contains(":" + port)) {
            // Splitting on a single space turns runs of spaces into empty columns, which the next
            // test skips.
            String[] columns = line.split(" ");

            // A column ending in ":<port>" is a local address listening on that port
            for (int i = 0; i < columns.length; i++) {
              String param = columns[i];

              // Skips zero queue counters, the IPv6 wildcard foreign address and the state column,
              // leaving the address columns.
              if (!param.isEmpty() && !param.equals("0") && !param.toUpperCase().equals(":::*")
                && !param.toUpperCase().equals("LISTEN")) {
                if (param.contains(":" + port) && param.endsWith(":" + port)) {
                  find = true;
                  break;
                }
              }
            }
            if (find) {
              return find;
            }
          }
        }

        // Reached when lines were returned but none had a matching column, so the result is false.
        return find;
      }
    } catch (IOException | InterruptedException ex) {
      // Command failures fall through to false, as does a null or empty result list.
      System.out.println("----------- Error getPortsUse");
    }

    return false;
  }
}
