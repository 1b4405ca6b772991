/*
 * Opens or closes access to a PBX route by running an external script with "enable", "disable" or
 * "status" and interpreting its text output. Enabling calls start(duration) on the
 * JBlockLeucoPBXTimer singleton and disabling calls stop() on it, in both cases before the output
 * is examined. executeScript returns the script's stdout on exit code 0 and a fixed error text
 * otherwise.
 */
package com.obroro.settings.api.service.impl;

import com.obroro.settings.api.enums.EStatus;
import com.obroro.settings.api.service.ILeucoPbxService;
import com.obroro.settings.api.service.util.JBlockLeucoPBXTimer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class JLeucoPbxServiceImpl implements ILeucoPbxService {

  private static final Logger log = LoggerFactory.getLogger(JLeucoPbxServiceImpl.class);

  @Override
  public EStatus enableRoute(String user, Long duration) {
    String enableResult = executeScript("enable");
    // Called whatever the script printed, so the timer is started with the given duration even
    // when the route was already enabled.
    JBlockLeucoPBXTimer.getInstance().start(duration);

    // The script's wording is matched with contains, so the phrase may appear anywhere in the
    // output.
    if (enableResult.contains("já está")) {
      System.out.println("Acesso ao LeucoPBX já estava habilitado!");
      return EStatus.ALREADY_ENABLED;
    }
    System.out.println("Acesso ao LeucoPBX foi habilitado por " + duration + " ms pelo usuário " + user);
    return EStatus.SUCCESSFULLY_ENABLED;
  }

  @Override
  public EStatus disableRoute(String user) {
    String disableResult = executeScript("disable");
    // Stopped before the output check, so the timer is stopped even when the route was already
    // disabled.
    JBlockLeucoPBXTimer.getInstance().stop();

    if (disableResult.contains("já está")) {
      System.out.println("Acesso ao LeucoPBX já estava desabilitado!");
      return EStatus.ALREADY_DISABLED;
    }

    // The "auto-block" user name, also used by the call-security service, only selects the
    // automatic-disable message.
    if (user.equalsIgnoreCase("auto-block")) {
      System.out.println("Acesso ao LeucoPBX foi desabilitado automaticamente");
    } else {
      System.out.println("Acesso ao LeucoPBX foi desabilitado pelo usuário " + user);
    }

    return EStatus.SUCCESSFULLY_DISABLED;
  }

  @Override
  public boolean getStatus() {
    String status = executeScript("status");
    System.out.println("Status: " + status);
    // Reports enabled unless the output contains "desabilitado"; the fixed error text lacks that
    // word, so a failed status call yields true.
    return !status.contains("desabilitado");
  }

  /**
   * The parameter is passed as a separate process argument, not through a shell. Stdout is drained
   * before waitFor, and each line keeps a trailing newline in the returned text.
   */
  public static String executeScript(String parameter) {
    String scriptPath = "/usr/bin/leucopbx";
    try {
      Process process = new ProcessBuilder(scriptPath, parameter).start();

      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuilder output = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        output.append(line).append("\n");
      }

      int exitCode = process.waitFor();
      if (exitCode == 0) {
        return output.toString();
      } else {
        System.out.println("Erro ao executar o script: " + parameter);
        return "Error executing script";
      }

    } catch (IOException | InterruptedException e) {
      System.out.println("Erro ao executar o script: " + parameter);
      e.printStackTrace();
      return "Error executing script";
    }
  }
}
