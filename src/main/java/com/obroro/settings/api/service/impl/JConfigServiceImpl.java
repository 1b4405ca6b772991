/*
 * Keeps configuration rows in the repository and, for the alias key, rewrites the SSH greeting
 * text file. At startup insertDatabase creates an empty alias row when none exists and writes the
 * greeting with no customer line. Later, saveAlias saves the row, logs the change under the user
 * and rewrites the file with the new alias. The file is written only when the profile property
 * equals "prod". The greeting shows a version string, read from a JSON file and right-aligned to
 * column 50, while save and deleteByKey never touch the file.
 */
package com.obroro.settings.api.service.impl;

import com.google.gson.Gson;
import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.enums.EConfig;
import com.obroro.settings.api.json.JVersionJson;
import com.obroro.settings.api.respository.IConfigRepository;
import com.obroro.settings.api.service.IConfigService;
import com.obroro.settings.api.service.util.JLogUserService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JConfigServiceImpl implements IConfigService {

  /**
   * Only the exact value "prod" enables writing the greeting file; any other profile turns
   * shellConfigAliasFlux into a no-op.
   */
  @Value("${profile}")
  private String profile;

  private String FILE_SSH_GREETINGS = "/etc/sshgreetings.txt";
  private String VERSION = "/var/www/html/version.json";

  @Autowired
  private IConfigRepository repository;
  @Autowired
  private JLogUserService logService;

  /**
   * Runs once after injection and acts only when no alias row exists, so a restart keeps the saved
   * alias and leaves the greeting file as it is.
   */
  @PostConstruct
  private void insertDatabase() {
    JConfig configAlias = this.repository.readByKey(EConfig.ALIAS_FLUX.value());
    if (configAlias == null) {
      configAlias = new JConfig(EConfig.ALIAS_FLUX.value(), "");
      this.repository.save(configAlias);
      shellConfigAliasFlux("");
    }
  }

  @Override
  public JConfig readConfigByKey(String key) {
    return this.repository.readByKey(key);
  }

  /**
   * Saves and logs before rewriting the file, so the greeting always shows the alias passed in
   * here.
   */
  @Override
  public void saveAlias(JConfig config, String user) {
    this.repository.save(config);
    this.logService.save("UPDATE_ALIAS [" + config.toString() + "]", user);
    shellConfigAliasFlux(config.getValue());
  }

  /**
   * Unlike saveAlias, this never rewrites the greeting, even when the key is the alias key.
   */
  @Override
  public void save(JConfig config, String user) {
    this.repository.save(config);
    this.logService.save("UPDATE CONFIG [" + config.toString() + "]", user);
  }

  @Override
  public void deleteByKey(String key) {
    this.repository.deleteByKey(key);
  }

  /**
   * Lines are assembled in order: welcome, banner, optional version, warning block, optional
   * customer line.
   */
  private void shellConfigAliasFlux(String alias) {
    if (this.profile.equals("prod")) {
      String versionSystem = readVersion();
      List<String> lines = new ArrayList<>();
      lines.add("");
      lines.add("      Welcome");
      lines.add("");
      lines.add("          \u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588");
      lines.add("          ██▄─▄▄─█▄─▄███▄─██─▄█▄─▀─▄███▄─▄█▄─▄▄─██");
      lines.add("          ███─▄████─██▀██─██─███▀─▀█████─███─▄▄▄██");
      lines.add("          ▀▀▄▄▄▀▀▀▄▄▄▄▄▀▀▄▄▄▄▀▀▄▄█▄▄▀▀▀▄▄▄▀▄▄▄▀▀▀▀");

      // Right-align the version under the banner
      if (!versionSystem.isEmpty()) {
        int length = versionSystem.length();

        // Pads with 50 minus the length in spaces so the version ends at column 50, e.g. "1.2.3"
        // gets 45 spaces; a version of 50 or more characters is left out entirely.
        if (length < 50 && length > 0) {
          String fill = "";
          int size = 50 - versionSystem.length();
          for (int i = 0; i < size; i++) {
            fill += " ";
          }
          lines.add(fill + versionSystem);
        }
      }

      lines.add("");
      lines.add("");
      lines.add("   All connections are monitored");
      lines.add("   Disconnect IMMEDIATELY if you are not an authorized user!");
      lines.add("   _________________________________________________________");
      lines.add("");

      // At startup the alias is "", so the customer line and its blank line are omitted.
      if (alias != null && !alias.isEmpty()) {
        lines.add("   Customer: " + alias);
        lines.add("");
      }

      try {
        // Files.write with no options creates or truncates the file; a failure is only logged, so
        // the row saved by the caller stays in place.
        Files.write(Paths.get(this.FILE_SSH_GREETINGS), lines, StandardCharsets.UTF_8);
      } catch (IOException ex) {
        Logger.getLogger(JConfigServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  /**
   * Returns "" when the version file cannot be read, is empty or has no version, which drops the
   * version line from the banner.
   */
  private String readVersion() {
    try {
      // Reads with the platform default charset; a JSON syntax error from Gson is not an
      // IOException and propagates to the caller.
      String json = new String(Files.readAllBytes(Paths.get(this.VERSION)));
      Gson gson = new Gson();
      JVersionJson version = gson.fromJson(json, JVersionJson.class);
      return version == null || version.getVersion() == null ? "" : version.getVersion();
    } catch (IOException ex) {
      Logger.getLogger(JConfigServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
      return "";
    }
  }
}
