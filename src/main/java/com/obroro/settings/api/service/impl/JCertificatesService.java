/*
 * Manages certificate files in the certificates.path directory and, separately, the database set
 * of enabled certificates. Startup runs verifyDirectory, which prepares the directory and sets
 * fmtDate, and getCertificates depends on that. Uploads and deletes pass names through
 * resolveInCertificates, which rejects names that escape the directory, and each change is logged
 * through JLogUserService with the user name. Deleting a file also removes its row by name, but
 * uploading adds none.
 */
package com.obroro.settings.api.service.impl;

import com.obroro.settings.api.dtos.JCertificateDTO;
import com.obroro.settings.api.entities.JCertificate;
import com.obroro.settings.api.entities.JCommand;
import com.obroro.settings.api.respository.ICertificateRepository;
import com.obroro.settings.api.service.util.JLogUserService;
import com.obroro.settings.api.service.util.JShellUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class JCertificatesService {

    private static final Logger log = LoggerFactory.getLogger(JCertificatesService.class);

    @Autowired
    private ICertificateRepository repository;

    @Value(value = "${certificates.path}")
    private String certificatesPath;

    @Autowired
    private JLogUserService logService;

    /**
     * This is set by verifyDirectory, not here, so getCertificates fails on a null reference if it
     * runs before that method.
     */
    private SimpleDateFormat fmtDate;

    /**
     * Runs once after injection. mkdir creates only the last path level; the commands then give
     * the directory to user asterisk and its group, mode 775. A failing command is logged and the
     * other still runs.
     */
    @PostConstruct
    public void verifyDirectory() {
        this.fmtDate = new SimpleDateFormat("yyyy-MM-dd");
        File file = new File(certificatesPath);
        if (!file.isDirectory()) {
            // The result is not checked; uploadFile later creates any missing levels with
            // createDirectories.
            file.mkdir();
        }
        try {
            JShellUtil.executeCommand(new JCommand("chown -R asterisk. " + certificatesPath));
        } catch (IOException | InterruptedException e) {
            log.warn("Erro ao alterar o dono de {}: {}", certificatesPath, e.getMessage());
        }
        try {
            JShellUtil.executeCommand(new JCommand("chmod 775 " + certificatesPath));
        } catch (IOException | InterruptedException e) {
            log.warn("Erro ao alterar as permissões de {}: {}", certificatesPath, e.getMessage());
        }
    }

    public Boolean uploadFile(MultipartFile file, String user) {

        Path dataPath = Paths.get(certificatesPath);
        // A null or escaping name returns false before any directory is created or any bytes are
        // read.
        Path filePath = resolveInCertificates(file.getOriginalFilename());
        if (filePath == null) {
            return false;
        }
        try {
            if (!Files.exists(dataPath)) {
                Files.createDirectories(dataPath);
            }
            // A file with the same name is overwritten, and the log entry is written only after
            // the copy succeeds.
            Files.copy(file.getInputStream(), filePath, StandardCopyOption.REPLACE_EXISTING);
            logService.upload(file.getOriginalFilename(), user);
        } catch (IOException ex) {
            return false;
        }
        return Boolean.TRUE;
    }

    public Boolean deleteFile(String nameFile, String user) {
        try {
            // The row and the log entry go before the name check, so a name like "../x" loses any
            // matching row and is logged, yet the method returns false.
            repository.deleteByName(nameFile);
            logService.deleteCertificate(nameFile, user);
            Path filePath = resolveInCertificates(nameFile);
            if (filePath == null) {
                return Boolean.FALSE;
            }
            // Returns true only if a file was removed; a missing file gives false even though its
            // row was deleted.
            return Files.deleteIfExists(filePath);
        } catch (IOException e) {
            return Boolean.FALSE;
        }
    }

    public List<JCertificateDTO> getCertificates() {

        // Every entry gets this one call-time stamp, not a value from its file.
        Long time = System.currentTimeMillis();
        String format = fmtDate.format(Calendar.getInstance().getTime());
        List<JCertificateDTO> list = new ArrayList<>();
        // Depth 1 also yields the directory itself, which the regular-file check drops;
        // subdirectories are not entered.
        try (Stream<Path> files = Files.walk(Paths.get(certificatesPath), 1)) {
            // Only the files directly inside the certificates directory
            files.forEach(filePath -> {
                if (Files.isRegularFile(filePath)) {
                    list.add(new JCertificateDTO(certificatesPath, filePath.getFileName().toString(),
                            filePath.getFileName().toString(), "", time, format));
                }
            });
        } catch (
                IOException e) {
            // If the directory cannot be opened, the trace is printed and the list comes back
            // empty instead of an error.
            e.printStackTrace();
        }
        return list;
    }

    public List<JCertificate> getCertificatesEnables() {
        return repository.findAll();
    }

    /**
     * Returns the absolute path of name inside the certificates directory, or null if name is
     * null, resolves to the directory itself, or normalizes to a place outside it. For example,
     * "a.pem" gives <base>/a.pem, while "../x" and "." give null.
     */
    private Path resolveInCertificates(String name) {
        if (name == null) {
            return null;
        }
        Path base = Paths.get(certificatesPath).toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        // startsWith compares whole path elements, so a sibling such as certs2 does not count as
        // inside certs.
        if (!target.startsWith(base) || target.equals(base)) {
            return null;
        }
        return target;
    }

    /**
     * Replaces the whole set: all rows go, then the list is saved and each entry logged; an empty
     * list leaves none. If the save fails, the old rows are kept and the error reaches the caller.
     */
    @Transactional
    public void saveCertificatesEnables(List<JCertificate> list, String user) {
        try {
            repository.deleteAll();
            logService.deleteAllCertificateEnables(user);
            if (!list.isEmpty()) {
                repository.saveAll(list);
                list.forEach(c -> logService.saveCertificateEnable(c.toString(), user));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The rethrow is what lets the transaction roll back; catching without it would commit
            // the deletion.
            throw e;
        }
    }
}
