/*
 * Keeps an Apache httpd configuration file in step with the ports and certificates held by the
 * port, config and certificate services. It reads the file line by line, rewrites VirtualHost
 * tags, and regenerates the Listen and SSL sections between marker comments using sed commands run
 * through JShellUtil. applyConfig runs four steps in order: a one-time structural migration
 * guarded by the MIGRATION_FILE key, a VirtualHost port rewrite, the Listen and certificate
 * sections, and an asynchronous restart of the httpd service. On startup in the prod profile the
 * ports found in the file are imported into the port service. The status and tryAgain fields are
 * shared between callers and the restart thread, and statusConfig exposes progress.
 */
package com.obroro.settings.api.service.impl;

import com.obroro.settings.api.entities.JCertificate;
import com.obroro.settings.api.entities.JCommand;
import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.entities.JPort;
import com.obroro.settings.api.enums.EConfig;
import com.obroro.settings.api.service.IConfigService;
import com.obroro.settings.api.service.IPortService;
import com.obroro.settings.api.service.util.JLogUserService;
import com.obroro.settings.api.service.util.JShellUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * A single Spring bean holds the status and tryAgain fields, so every caller and every restart
 * thread it starts read and write the same values.
 */
@Service
public class JConfigHttpdService {

    /**
     * Profile
     */
    @Value("${profile}")
    private String profile;

    /**
     * Certificates path
     */
    @Value("${certificates.path}")
    private String certificatesPath;

    /**
     * Records named events, APPLY_CONFIG and RESTART_TO_DEFAULT, together with the user that
     * caused them.
     */
    @Autowired
    private JLogUserService logService;

    /**
     * Location of the file httpd.conf
     */
    @Value("${httpd.conf}")
    private String FILE_HTTPD = "/etc/httpd/conf/httpd.conf";

    private static final Logger log = LoggerFactory.getLogger(JConfigHttpdService.class);

    /**
     * Service PORT
     */
    @Autowired
    private IPortService servicePort;

    /**
     * Service Config
     */
    @Autowired
    private IConfigService serviceConfig;

    /**
     * Service CERT
     */
    @Autowired
    private JCertificatesService serviceCertificate;

    /**
     * Runs once after injection and only when the profile is "prod". It imports the file's ports,
     * then saves MIGRATION_FILE as "false", so the next applyConfig after each such startup runs
     * the migration again.
     */
    @PostConstruct
    public void verifyPortsOnFileConfigHttpd() {
        if (profile.equals("prod")) {
            sout("verifyPortsHttpdConf <<<<<<<<<<<<<<<<");
            verifyPortsHttpdConf();
            sout("verifyPortsHttpdConf ----------------");
            serviceConfig.save(new JConfig(EConfig.MIGRATION_FILE.value(), "false"), "SYSTEM");
        }
    }

    public void verifyFileAndMigrationNewStructureHttpdConf() {
        sout("\n\n===================== MIGRATION FILE ==================================================");
        JConfig config = null;
        if (serviceConfig != null) {
            config = serviceConfig.readConfigByKey(EConfig.MIGRATION_FILE.value());
        }

        // The migration runs when the key has never been saved or holds anything other than
        // "true".
        if (config == null || !config.getValue().equals("true")) {
            sout("\n\n===================== MIGRATION FILE ================================================== START");
            boolean hasListenPort = false;
            boolean changed = false;
            // Fallback insertion point if no line starts with "ServerRoot ". For example, with
            // ServerRoot at index 30 the blank line and the two markers land at indexes 31, 32 and
            // 33.
            int lineServerRoot = 2;
            List<String> lines = Collections.emptyList();
            try {
                lines
                        = Files.readAllLines(Paths.get(FILE_HTTPD), StandardCharsets.UTF_8);

                for (int pos = 0; pos < lines.size(); pos++) {
                    String line = lines.get(pos);
                    if (line.startsWith("ServerRoot ")) {
                        lineServerRoot = pos;
                    }
                    if (line.contains("#CONFIG-LISTEN-BEGIN")) {
                        hasListenPort = true;
                    }
                    // Replaces the wildcard include with explicit includes. Each add at pos + 1
                    // pushes the earlier ones down, so the final order is autoindex, welcome,
                    // userdir, php. The inserted lines no longer match this test, so the loop does
                    // not expand them again.
                    if (line.startsWith("IncludeOptional conf.d/*.conf")) {
                        lines.set(pos, "IncludeOptional conf.d/autoindex.conf");
                        lines.add(pos + 1, "IncludeOptional conf.d/php.conf");
                        lines.add(pos + 1, "IncludeOptional conf.d/userdir.conf");
                        lines.add(pos + 1, "IncludeOptional conf.d/welcome.conf");
                        changed = true;
                    }
                    sout(line);
                }

                // The listen markers are added only when absent, so a rerun does not duplicate
                // them. shellConfigListenPort later appends the Listen lines after
                // #CONFIG-LISTEN-BEGIN.
                if (!hasListenPort) {
                    System.out.println("----------- Has Listen Port");
                    lines.add(lineServerRoot + 1, "");
                    lines.add(lineServerRoot + 2, "#CONFIG-LISTEN-BEGIN");
                    lines.add(lineServerRoot + 3, "#CONFIG-LISTEN-END");
                    changed = true;
                }

                // The file is rewritten only if an include was expanded or the markers were added.
                if (changed) {
                    System.out.println("----------- Changed");
                    Files.write(Paths.get(FILE_HTTPD), lines, StandardCharsets.UTF_8);
                }
                // Runs on every migration, whether or not anything changed. It reads the file
                // again, so it sees the write just above.
                verifyAndChangeTagVirtualHost();
            } catch (IOException e) {

                e.printStackTrace();
            }

            // The flag is saved after the try block, so it becomes "true" whether or not the file
            // steps above succeeded.
            if (serviceConfig != null) {
                config = new JConfig(EConfig.MIGRATION_FILE.value(), "true");
                serviceConfig.save(config, "SYSTEM");
            }
            sout("\n\n===================== MIGRATION FILE ================================================== END");
        }

    }

    /**
     * Collects the VirtualHost opening lines and the index of the first closing tag. It returns 1
     * when there are zero or one blocks, or when all opening lines are identical text; in that
     * case the file is first cut right after the first closing tag. Otherwise it returns the
     * number of blocks, and it returns 0 if the file cannot be read.
     */
    private int countTagVirtualHostEndRemoveIfEquals() {
        System.out.println("----------- Verifica tag Virtual Host e remove se forem iguais");
        int positionFirstVirtualHostEnd = 0;
        List<String> lines;
        List<String> list = new ArrayList<>();
        try {
            lines = Files.readAllLines(Paths.get(FILE_HTTPD), StandardCharsets.UTF_8);

            for (int pos = 0; pos < lines.size(); pos++) {
                String line = lines.get(pos);
                if (line.contains("<VirtualHost ")) {
                    // Spaces are removed before the test, so an opening tag indented with spaces
                    // still counts, while a line such as "#<VirtualHost *:80>" does not.
                    String l = line.replace(" ", "");
                    if (l.startsWith("<VirtualHost")) {
                        list.add(line);
                    }
                }
                if (line.trim().startsWith("</VirtualHost>")
                        && positionFirstVirtualHostEnd == 0) {
                    positionFirstVirtualHostEnd = pos;
                }
                sout(line);
            }

            if (list.size() <= 1) {
                return 1;
            } else {
                // Compares whole lines exactly, spacing included. For example, "<VirtualHost
                // *:80>" twice gives count 2 == size 2, so the duplicate is dropped; "<VirtualHost
                // *:80>" and "<VirtualHost *:443>" give 1 != 2 and return 2.
                long count = list.stream().filter(l -> l.equals(list.get(0))).count();
                if (count == list.size()) {
                    // subList is inclusive of the closing tag and drops every line after it, not
                    // only the duplicate blocks.
                    List<String> subLines = lines.subList(0, positionFirstVirtualHostEnd + 1);
                    Files.write(Paths.get(FILE_HTTPD), subLines, StandardCharsets.UTF_8);
                    return 1;
                } else {
                    return list.size();
                }
            }
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(JConfigHttpdService.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

    /**
     * Runs only when the file has one VirtualHost block, or only identical ones that were
     * collapsed to the first. The existing opening tag is rewritten with the http ports. A copy of
     * that block, tagged with the https ports, is built in httpsBlock and appended at the end of the
     * file. SSL directives are moved out of the original and into the copy's certificate markers.
     */
    private void verifyAndChangeTagVirtualHost() {
        System.out.println("----------- verifyAndChangeTagVirtualHost");
        int count = countTagVirtualHostEndRemoveIfEquals();

        // A result of 0 (read failure) or of several differing blocks leaves the file untouched.
        if (count == 1) {
            List<String> lines;
            List<String> httpsBlock;
            try {
                httpsBlock = new ArrayList<>();
                lines = Files.readAllLines(Paths.get(FILE_HTTPD), StandardCharsets.UTF_8);

                boolean add = false;
                String SSLEngine = "";
                String SSLCertificateFile = "";
                String SSLCertificateChainFile = "";
                String SSLCertificateKeyFile = "";
                // The lists come from the port service, or from fixed defaults when it is absent.
                List<JPort> portsHttp = readPortsByType("http");
                List<JPort> portsHttps = readPortsByType("https");

                for (int pos = 0; pos < lines.size(); pos++) {
                    String line = lines.get(pos);
                    // With http ports 80 and 8989 the original line becomes "<VirtualHost *:80
                    // *:8989>", and the copy opens with the https ports, for example "<VirtualHost
                    // *:443 *:4433>". Setting add starts copying the following lines into the
                    // copy.
                    if (line.contains("<VirtualHost ")) {
                        /**
                         * UPDATE PORTS ON VirtualHost
                         */
                        String virtualHostHttp = "<VirtualHost";
                        for (JPort port : portsHttp) {
                            virtualHostHttp += " *:" + port.getNumber();
                        }
                        virtualHostHttp += ">";
                        String virtualHostHttps = "<VirtualHost";
                        for (JPort port : portsHttps) {
                            virtualHostHttps += " *:" + port.getNumber();
                        }
                        virtualHostHttps += ">";

                        add = true;

                        lines.set(pos, virtualHostHttp);
                        httpsBlock.add(virtualHostHttps);

                    } else if (line.contains("SSLEngine ")) {
                        SSLEngine = lines.get(pos);
                        // Removing the line and stepping pos back makes the next iteration read
                        // the line that shifted into this index. SSL lines are removed wherever
                        // they appear, and each variable keeps the last match.
                        lines.remove(pos--);
                    } else if (line.contains("SSLCertificateFile")) {
                        SSLCertificateFile = lines.get(pos);
                        lines.remove(pos--);
                    } else if (line.contains("SSLCertificateChainFile")) {
                        SSLCertificateChainFile = lines.get(pos);
                        lines.remove(pos--);
                    } else if (line.contains("SSLCertificateKeyFile")) {
                        SSLCertificateKeyFile = lines.get(pos);
                        lines.remove(pos--);
                    } else if (line.contains("#CERTIFICATE-FILTER-BEGIN") && add) {
                        lines.remove(pos--);
                    } else if (line.contains("#CERTIFICATE-FILTER-END") && add) {
                        lines.remove(pos--);
                    } else if (line.contains("#CERTIFICATE-BEGIN") && add) {
                        lines.remove(pos--);
                    } else if (line.contains("#CERTIFICATE-END") && add) {
                        lines.remove(pos--);
                    } else if (line.contains("#Configure certificate") && add) {
                        lines.remove(pos--);
                    } else if (line.contains("</VirtualHost>")) {
                        httpsBlock.add("");
                        httpsBlock.add("    #CERTIFICATE-FILTER-BEGIN");
                        httpsBlock.add("    #CERTIFICATE-BEGIN");
                        // The hardening directives are emitted only if an SSLEngine line was found
                        // in the file.
                        if (!SSLEngine.isEmpty()) {
                            httpsBlock.add("         #Security setup");
                            httpsBlock.add("         SSLProtocol -all +TLSv1.2");
                            httpsBlock.add("         SSLCipherSuite ECDHE-ECDSA-AES256-GCM-SHA384:ECDHE-RSA-AES256-GCM-SHA384:ECDHE-ECDSA-CHACHA20-POLY1305:ECDHE-RSA-CHACHA20-POLY1305:ECDHE-ECDSA-AES128-GCM-SHA256:ECDHE-RSA-AES128-GCM-SHA256");
                            httpsBlock.add("         SSLHonorCipherOrder on");
                            httpsBlock.add("         SSLCompression off");
                            httpsBlock.add("         #Certificate setup");
                            httpsBlock.add(SSLEngine);
                        }
                        if (!SSLCertificateFile.isEmpty()) {
                            httpsBlock.add(SSLCertificateFile);
                        }
                        if (!SSLCertificateChainFile.isEmpty()) {
                            httpsBlock.add(SSLCertificateChainFile);
                        }
                        if (!SSLCertificateKeyFile.isEmpty()) {
                            httpsBlock.add(SSLCertificateKeyFile);
                        }
                        httpsBlock.add("    #CERTIFICATE-END");
                        httpsBlock.add("    #CERTIFICATE-FILTER-END");
                        httpsBlock.add("");
                        httpsBlock.add("</VirtualHost>");
                        add = false;
                    } else if (add) {
                        httpsBlock.add(line);
                    }
                }
                // The https copy is appended at the end of the file, after a blank line.
                lines.add("");
                lines.addAll(httpsBlock);
                Files.write(Paths.get(FILE_HTTPD), lines, StandardCharsets.UTF_8);
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(JConfigHttpdService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Rebuilds the port table from the file. It starts from four default ports, overlays the
     * stored ports, then the ports named in VirtualHost tags. Ports with a matching Listen line
     * are enabled, and every entry is saved back.
     */
    private void verifyPortsHttpdConf() {
        sout("\n\n===================== VERIFY PORTS ==================================================");
        List<String> portsListen = new ArrayList<>();
        List<String> portsVirtualHost = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        try {
            lines = Files.readAllLines(Paths.get(FILE_HTTPD), StandardCharsets.UTF_8);

            boolean hasCertificate = false;
            for (int pos = 0; pos < lines.size(); pos++) {
                String line = lines.get(pos);
                // The space-stripped startsWith test skips commented lines such as "#Listen 80",
                // while "Listen 80" and "  Listen 80" are kept.
                if (line.contains("Listen")) {
                    String li = line.replaceAll(" ", "");
                    if (li.startsWith("Listen")) {
                        portsListen.add(line);
                    }
                }

                if (line.contains("<VirtualHost ")) {
                    String li = line.replaceAll(" ", "");
                    if (li.startsWith("<VirtualHost")) {
                        portsVirtualHost.add(line);
                    }
                }

                if (line.contains("SSLCertificateFile")) {
                    String li = line.replaceAll(" ", "");
                    if (li.startsWith("SSLCertificateFile")) {
                        hasCertificate = true;
                    }
                }
            }

            Map<String, JPort> mapPorts = new HashMap<>();

            mapPorts.put("80", new JPort(80, "http", false));
            mapPorts.put("8989", new JPort(8989, "http", false));
            mapPorts.put("443", new JPort(443, "https", false));
            mapPorts.put("4433", new JPort(4433, "https", false));

            List<JPort> portsDB = readPortsByType("");

            // Stored ports are reset to disabled so that only a Listen line found in the file can
            // enable them again.
            portsDB.forEach(p -> {
                p.setEnable(false);
                mapPorts.put(String.valueOf(p.getNumber()), p);
            });

            /**
             * Verifica TAG VIRTUALHOST
             */
            String type = "http";
            if (hasCertificate && portsVirtualHost.size() == 1) {
                type = "https";
            }
            for (String line : portsVirtualHost) {

                if (line.contains("<VirtualHost ")) {

                    String aux = line;
                    // "<VirtualHost *:80 *:8989>" becomes "*:80 *:8989", which is split into
                    // "*:80" and "*:8989", and each then loses its "*:" prefix.
                    aux = aux.replaceAll("<VirtualHost ", "");
                    aux = aux.replaceAll(">", "");
                    if (aux.contains(" ")) {
                        String[] split = aux.split(" ");
                        for (int i = 0; i < split.length; i++) {
                            String p = split[i];
                            p = p.replace("*:", "");

                            // Parts that are not plain numbers, such as "_default_:443" or the
                            // empty string produced by two spaces in a row, fail Integer.valueOf
                            // and are skipped.
                            try {
                                Integer number = Integer.valueOf(p);
                                JPort port = new JPort(number, type, false);

                                // The four well-known numbers keep their fixed type whatever the
                                // tag's position says.
                                if (number.equals(80) || number.equals(8989)) {
                                    port.setType("http");
                                } else if (number.equals(443) || number.equals(4433)) {
                                    port.setType("https");
                                }

                                // The key is the number text, so it matches the text that the
                                // Listen loop extracts.
                                mapPorts.put(p, port);

                            } catch (Exception e) {
                            }
                        }
                    } else {

                        aux = aux.replace("*:", "");
                        try {
                            Integer number = Integer.valueOf(aux);
                            JPort port = new JPort(number, type, false);

                            if (number.equals(80) || number.equals(8989)) {
                                port.setType("http");
                            } else if (number.equals(443) || number.equals(4433)) {
                                port.setType("https");
                            }

                            mapPorts.put(aux, port);

                        } catch (Exception e) {
                        }
                    }
                }
                type = "https";
            }

            /**
             * Verifica TAG LISTEN
             */
            for (String l : portsListen) {

                if (l.contains("Listen")) {

                    String line = l.replaceAll(" ", "");
                    if (line.startsWith("Listen")) {

                        String number = line.replaceAll("Listen", "");
                        try {
                            // A Listen port that is not already in the map is ignored rather than
                            // added.
                            if (mapPorts.containsKey(number)) {
                                JPort port = mapPorts.get(number);
                                port.setEnable(true);
                                mapPorts.put(number, port);
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            }

            // Every entry is saved, disabled ones included, with an empty user.
            mapPorts.values().forEach(p -> {
                if (servicePort != null) {
                    servicePort.save(p, "");
                }
            });

            // If no entry was enabled, port 80 is saved as enabled http, so the Listen section is
            // never left empty.
            long count = mapPorts.values().stream().filter(p -> p.getEnable()).count();
            if (count == 0) {
                if (servicePort != null) {
                    servicePort.save(new JPort(80, "http", true), "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void readAndReWriteTagVirtualHostWithNewPort() {
        sout("\n\n------------------------------readAndReWriteTagVirtualHostWithNewPort");
        JConfig config = null;
        if (serviceConfig != null) {
            serviceConfig.readConfigByKey(EConfig.CHANGED_PORT.value());
        }

        if (config == null || config.getValue().equals("true")) {

            List<String> lines;
            sout("----------------- reWriteVirtualHost -------------");

            try {
                lines = Files.readAllLines(Paths.get(FILE_HTTPD), StandardCharsets.UTF_8);
                List<JPort> portsHttp = readPortsByType("http");
                List<JPort> portsHttps = readPortsByType("https");

                // The first opening tag gets the http ports, the second gets the https ports, and
                // the loop stops there. Any later tags keep their text.
                int count = 1;
                for (int pos = 0; pos < lines.size(); pos++) {
                    String line = lines.get(pos);
                    if (line.contains("<VirtualHost ")) {

                        if (count == 1) {
                            String virtualHostHttp = "<VirtualHost";
                            for (JPort port : portsHttp) {
                                virtualHostHttp += " *:" + port.getNumber();
                            }
                            virtualHostHttp += ">";
                            lines.set(pos, virtualHostHttp);

                        }

                        if (count == 2) {
                            String virtualHostHttps = "<VirtualHost";
                            for (JPort port : portsHttps) {
                                virtualHostHttps += " *:" + port.getNumber();
                            }
                            virtualHostHttps += ">";

                            lines.set(pos, virtualHostHttps);

                            break;
                        }
                        count++;
                    }
                }
                // The file is written back even when no tag was found.
                Files.write(Paths.get(FILE_HTTPD), lines, StandardCharsets.UTF_8);
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(JConfigHttpdService.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        // CHANGED_PORT is saved as "false" after every call, whichever branch ran.
        config = new JConfig(EConfig.CHANGED_PORT.value(), "false");
        if (serviceConfig != null) {
            serviceConfig.save(config, "SYSTEM");
        }

    }

    /**
     * Builds one shell script from sed commands. It deletes old Listen lines for each known port,
     * deletes the previous generated section, and appends a new section after #CONFIG-LISTEN-BEGIN
     * with a Listen line for each enabled port.
     */
    public void shellConfigListenPort() {
        try {
            List<JPort> ports = servicePort.readPorts();
            sout("------------------- SHELL CONFIG PORT ----------------------------------------------");
            ports.forEach(p -> sout("Porta - " + p.toString()));
            sout("------------------------------------------------------------------------------------");
            if (ports.isEmpty()) {
                ports.add(new JPort(80, "http", true));
            }
            String command = "";
            for (JPort port : ports) {
                // Removes Listen lines for every known port, enabled or not, so only the generated
                // section below holds Listen directives.
                command += "sed -i '/Listen " + port.getNumber() + "/d' " + FILE_HTTPD + "\n";
            }
            command += "# configuring listen\n";

            // Removing the previous LISTEN-PORT range first keeps reruns from stacking duplicate
            // sections.
            command += "sed -i '/#LISTEN-PORT-BEGIN/,/#LISTEN-PORT-END/d' " + FILE_HTTPD + "\n";

            // In sed's append command every text line but the last ends with a backslash (Java
            // "\\\n" is a backslash then a newline). For enabled ports 80 and 443 the appended
            // text is the BEGIN marker, the comment, "Listen 80", "Listen 443" and the END marker,
            // which also closes the single quote.
            command += "sed -i '/#CONFIG-LISTEN-BEGIN/a\\\n";
            command += "#LISTEN-PORT-BEGIN\\\n";
            command += "    #Configure listen port \\\n";

            boolean configHttps = false;
            for (JPort port : ports) {
                if (port.getEnable()) {
                    // Any enabled https port switches on the certificate section below.
                    if (port.getType().equals("https")) {
                        configHttps = true;
                    }
                    command += "    Listen " + port.getNumber() + "  " + '\\' + "\n";
                }
            }
            command += "#LISTEN-PORT-END' " + FILE_HTTPD;
            JShellUtil.executeCommand(new JCommand(command));
            // Certificates are handled after the Listen lines. With false, only the old
            // certificate block is removed.
            shellConfigCertificates(configHttps);

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always deletes every CERTIFICATE-BEGIN..END range. When config is true, it appends a new
     * block after each #CERTIFICATE-FILTER-BEGIN marker, which verifyAndChangeTagVirtualHost
     * places only in the https block.
     */
    public void shellConfigCertificates(boolean config) {

        try {
            String command = "";
            command += "# configuring certificates\n";
            command += "sed -i '/#CERTIFICATE-BEGIN/,/#CERTIFICATE-END/d' " + FILE_HTTPD + "\n";

            JShellUtil.executeCommand(new JCommand(command));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        if (config) {
            // Only certificates the certificate service reports as enabled are written.
            List<JCertificate> certificates = serviceCertificate.getCertificatesEnables();
            sout("--------------------------------------------------------------------------------------");
            certificates.forEach(c -> sout("        CertificateFile " + c.getType() + "/" + c.getName() + '\\'));
            sout("--------------------------------------------------------------------------------------");
            try {
                String command = "";
                command += "sed -i '/#CERTIFICATE-FILTER-BEGIN/a\\\n";
                command += "    #CERTIFICATE-BEGIN\\\n";
                command += "        #Security setup \\\n";
                command += "        SSLProtocol -all +TLSv1.2 \\\n";
                command += "        SSLCipherSuite ECDHE-ECDSA-AES256-GCM-SHA384:ECDHE-RSA-AES256-GCM-SHA384:ECDHE-ECDSA-CHACHA20-POLY1305:ECDHE-RSA-CHACHA20-POLY1305:ECDHE-ECDSA-AES128-GCM-SHA256:ECDHE-RSA-AES128-GCM-SHA256 \\\n";
                command += "        SSLHonorCipherOrder on \\\n";
                command += "        SSLCompression off \\\n";
                command += "        #Certificate setup \\\n";
                command += "        SSLEngine on \\\n";
                for (JCertificate c : certificates) {
                    // Each line is the directive for the certificate type, followed by
                    // certificatesPath, a slash and the escaped file name. For example, a FILE
                    // certificate named a.crt under /certs gives "SSLCertificateFile
                    // /certs/a.crt".
                    command += getValueCertificateByType(c.getType()) + certificatesPath + "/" + escapeSedAppendText(c.getName()) + " " + '\\' + "\n";
                }
                command += "    #CERTIFICATE-END' " + FILE_HTTPD;

                JShellUtil.executeCommand(new JCommand(command));
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * An empty type returns every stored port. Without a port service, fixed default lists are
     * returned instead; these come from Arrays.asList and are fixed-size.
     */
    private List<JPort> readPortsByType(String type) {
        List<JPort> list = null;
        if (servicePort != null) {

            if (type.isEmpty()) {
                list = servicePort.readPorts();
            } else {
                list = servicePort.readPortsByType(type);
            }
        } else if (type.equals("http")) {
            list = Arrays.asList(
                    new JPort(80, "http", false),
                    new JPort(8989, "http", false));
        } else if (type.equals("https")) {
            list = Arrays.asList(
                    new JPort(443, "https", false),
                    new JPort(4433, "https", false));
        } else {
            list = Arrays.asList(
                    new JPort(80, "http", false),
                    new JPort(8989, "http", false),
                    new JPort(443, "https", false),
                    new JPort(4433, "https", false));
        }
        return list;
    }

    /**
     * Escapes a value placed inside the single-quoted text of a sed append
     * command: backslashes and line breaks stay part of the appended text and
     * single quotes stay inside the shell argument.
     */
    private static String escapeSedAppendText(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first, so the backslashes added next for line breaks and quotes
        // are not doubled again. For example, "a'b" becomes "a'\''b": the quote closes the shell
        // argument, an escaped quote is emitted, and the argument reopens.
        return value.replace("\\", "\\\\")
                .replace("\r", "")
                .replace("\n", "\\\n")
                .replace("'", "'\\''");
    }

    /**
     * FILE, KEY_FILE and CHAIN_FILE map to indented directives that end with a space, ready for
     * the path to follow. Any other type gets the bare word SSLCertificateFile.
     */
    private String getValueCertificateByType(String type) {
        if (type.equals("FILE")) {
            return "        SSLCertificateFile ";
        } else if (type.equals("KEY_FILE")) {
            return "        SSLCertificateKeyFile ";
        } else if (type.equals("CHAIN_FILE")) {
            return "        SSLCertificateChainFile ";
        } else {
            return "SSLCertificateFile";
        }
    }

    /**
     * Opens the file in append mode and writes a line break before each entry, so the first entry
     * starts on a new line. An empty list leaves the file untouched.
     */
    public void writeAfterConfigHttpd(List<String> list) {
        try {
            if (!list.isEmpty()) {
                BufferedWriter writer = new BufferedWriter(new FileWriter(FILE_HTTPD, true));
                for (String line : list) {
                    writer.newLine();
                    writer.append(line);
                }

                writer.close();

            }
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(JConfigHttpdService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs the steps in order: the migration first, so the markers that the later sed commands
     * rely on exist, then the VirtualHost rewrite, the Listen and certificate sections, and
     * finally the restart. The call returns before the restart finishes.
     */
    public void applyConfig(String user) {
        // Stays SETTING until the restart thread sets CONFIGURED or ERROR_CONFIG.
        status = EStatusConfig.SETTING;
        // The apply that restartToDefault runs does not arm the fallback again, so it is tried once.
        tryAgain = !"API_SETTINGS".equals(user);
        logService.save("APPLY_CONFIG", user);
        sout("apply config <<<<<<<<<<<<<<<<");
        verifyFileAndMigrationNewStructureHttpdConf();
        readAndReWriteTagVirtualHostWithNewPort();
        shellConfigListenPort();
        restartApache();
        sout("apply config ----------------");
    }

    /**
     * Returns at once. The restart command runs on a new thread, and a failure there triggers
     * restartToDefault while tryAgain is set; a failed command otherwise leaves the status ERROR_CONFIG.
     */
    public void restartApache() {
        new Thread(() -> {
            try {
                sout("RESTARTANDO APACHE em 3s");
                Thread.sleep(1000);
                sout("Start ...................... " + new Timestamp(System.currentTimeMillis()));
                JShellUtil.executeCommand(new JCommand("systemctl restart httpd.service"));
                sout("Finish ...................... " + new Timestamp(System.currentTimeMillis()));
                status = EStatusConfig.CONFIGURED;

            } catch (IOException ex) {
                log.error("ERROR Restart Apache 1 - " + ex.getMessage());
                if (tryAgain) {
                    restartToDefault();
                } else {
                    status = EStatusConfig.ERROR_CONFIG;
                }
            } catch (InterruptedException ex) {
                log.error("ERROR Restart Apache 2 - " + ex.getMessage());
                if (tryAgain) {
                    restartToDefault();
                }
            }
        }).start();
    }

    /**
     * Set by applyConfig, cleared by restartToDefault, and read on the restart thread to decide
     * whether a failed restart falls back.
     */
    private boolean tryAgain = false;

    /**
     * Runs on the restart thread after a failed restart. It clears tryAgain, reports CONFIGURED
     * for two seconds, then goes back to SETTING, resets the stored ports to defaults, and
     * reapplies with user API_SETTINGS. That apply keeps tryAgain false, so a second IOException
     * ends in ERROR_CONFIG.
     */
    private void restartToDefault() {
        sout("RESTART TO DEFAULT");
        log.error("RESTART TO DEFAULT");
        logService.save("RESTART_TO_DEFAULT", "API_SETTINGS");
        tryAgain = false;
        try {
            status = EStatusConfig.CONFIGURED;
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        status = EStatusConfig.SETTING;
        servicePort.restartToDefault();
        shellConfigListenPort();
        applyConfig("API_SETTINGS");

    }

    /**
     * Starts as CONFIGURED. It is changed by applyConfig, by the restart thread and by
     * restartToDefault.
     */
    private EStatusConfig status = EStatusConfig.CONFIGURED;

    /**
     * Returns the enum constant's name, for example "SETTING" while an apply is running.
     */
    public String statusConfig() {
        return status.toString();

    }

    private enum EStatusConfig {
        CONFIGURED, SETTING, ERROR_CONFIG;
    }

    /**
     * Routes progress messages to the class logger at info level.
     */
    private void sout(String msg) {
        log.info(msg);
    }

}
