/*
 * Switches a call-security watchdog on or off and records the chosen state as a configuration row
 * through IConfigService. Enable and disable start the matching script on a background thread and
 * return their status at once, without waiting for the script's result. getStatus reads only the
 * stored row, so it reflects the last saved value rather than the script's outcome.
 */
package com.obroro.settings.api.service.impl;

import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.enums.EConfig;
import com.obroro.settings.api.enums.EStatus;
import com.obroro.settings.api.service.IConfigService;
import com.obroro.settings.api.service.IInternationalCallsService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JInternationalCallsServiceImpl implements IInternationalCallsService {

  @Autowired
  private IConfigService serviceConfig;

  private static final Logger log = LoggerFactory.getLogger(JInternationalCallsServiceImpl.class);

  @Override
  public EStatus enableSecureInternationalCalls(String user) {
    // The script runs on its own thread so the caller returns immediately; the boolean it returns
    // is discarded.
    new Thread(() -> executeScript("start")).start();
    // Stored as the string "true", which getStatus later parses back.
    serviceConfig.save(new JConfig(EConfig.SECURE_INTERNATIONAL_CALLS.value(), "true"), user);

    // The "auto-block" user name chooses the automatic-enable message; the comparison ignores case
    // and only affects what is printed.
    if (user.equalsIgnoreCase("auto-block")) {
      System.out.println("Segurança nas chamadas internacionais foi habilitada automaticamente");
    } else {
      System.out.println("Segurança nas chamadas internacionais foi habilitada pelo usuário " + user);
    }

    return EStatus.SUCCESSFULLY_ENABLED;
  }

  @Override
  public EStatus disableSecureInternationalCalls(String user) {
    new Thread(() -> executeScript("stop")).start();
    serviceConfig.save(new JConfig(EConfig.SECURE_INTERNATIONAL_CALLS.value(), "false"), user);

    System.out.println("Segurança nas chamadas internacionais foi desabilitada pelo usuário " + user);

    return EStatus.SUCCESSFULLY_DISABLED;
  }

  @Override
  public boolean getStatus() {
    // Starts at true, so any exception, such as a missing row making readConfigByKey return null,
    // reports the feature as enabled; a stored value other than "true" (any case) parses to false.
    boolean result = true;
    try {
      result = Boolean.parseBoolean(
        serviceConfig.readConfigByKey(EConfig.SECURE_INTERNATIONAL_CALLS.value()).getValue());
    } catch (Exception e) {
      System.out.println("Erro ao tentar ler configuração de chamadas internacionais");
    }
    System.out.println("Status do módulo de sgurança de chamadas internacionais: " + result);
    return result;
  }

  /**
   * Appends the command to the script name, e.g. "start" runs /usr/bin/asteriskwatchdog-start.
   * Stdout is read to the end before waitFor so the child cannot block on a full pipe; the
   * collected text is not used, and the result is true only for exit code 0.
   */
  public static boolean executeScript(String command) {
    String scriptPath = "/usr/bin/asteriskwatchdog-" + command;
    try {
      Process process = new ProcessBuilder(scriptPath).start();
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuilder output = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        output.append(line).append("\n");
      }
      int exitCode = process.waitFor();
      return exitCode == 0;
    } catch (IOException | InterruptedException e) {
      e.printStackTrace();
      return false;
    }
  }
}
