/*
 * Exposes REST endpoints for certificate files and for the list of enabled certificates, all
 * delegating to JCertificatesService. Listing and reading enables need no header. Upload, delete
 * and saving enables require an AuthorizationUser header, whose value is passed to the service
 * with the data. Results are wrapped in JResponse or reported as a JResponseStatus text code, and
 * every handler that completes answers with HTTP 200.
 */
package com.obroro.settings.api.controller;

import com.obroro.settings.api.dtos.JCertificateDTO;
import com.obroro.settings.api.dtos.JCertificateEnableDTO;
import com.obroro.settings.api.entities.JCertificate;
import com.obroro.settings.api.response.JResponse;
import com.obroro.settings.api.response.JResponseStatus;
import com.obroro.settings.api.service.impl.JCertificatesService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("api/v1/certificates")
@CrossOrigin(origins = "*")
public class JCertificatesController {

    private static final Logger log = LoggerFactory.getLogger(JCertificatesController.class);

    private static String PATH = "/opt/obroro/flux/certificates";

    @Autowired
    private JCertificatesService service;

    @GetMapping
    public ResponseEntity<JResponse<List<JCertificateDTO>>> getCertificates() {
        log.info("Read Certificates ");
        // The service already returns DTOs, so no mapping happens here, unlike the enables
        // endpoint.
        List<JCertificateDTO> files = service.getCertificates();
        JResponse<List<JCertificateDTO>> response = new JResponse<>();
        response.setData(files);
        return ResponseEntity.ok(response);
    }

    @PostMapping
    public ResponseEntity<Boolean> uploadFile(@RequestHeader("AuthorizationUser") String authorizationUser,
                                              @RequestParam("file") MultipartFile file) {
        log.info("Upload File - " + file.toString());
        // Returns the service's Boolean directly as the body, without a JResponse wrapper.
        return ResponseEntity.ok(service.uploadFile(file, authorizationUser));
    }

    @DeleteMapping("/{name}")
    public ResponseEntity<JResponseStatus> delete(@RequestHeader("AuthorizationUser") String authorizationUser,
                                                  @PathVariable("name") String name) {
        log.info("Delete File - " + name);

        // The service's Boolean picks the status text. Both outcomes are sent with HTTP 200, so
        // callers must read the status field to tell a missing file from a deletion.
        Boolean ret = service.deleteFile(name, authorizationUser);

        JResponseStatus response = new JResponseStatus();

        if (ret) {
            response.setStatus("FILE_DELETED_WITH_SUCCESS");
        } else {
            response.setStatus("FILE_NOT_FOUND");
        }

        return ResponseEntity.ok(response);
    }

    @GetMapping("/enables")
    public ResponseEntity<JResponse<List<JCertificateEnableDTO>>> getCertificatesEnables() {
        log.info("Read Certificates enables");
        // Only the name and type of each entity are copied into the DTOs sent back.
        List<JCertificate> files = service.getCertificatesEnables();
        List<JCertificateEnableDTO> list = files.stream().map(entity -> new JCertificateEnableDTO(entity.getName(), entity.getType())).collect(Collectors.toList());
        JResponse<List<JCertificateEnableDTO>> response = new JResponse<>();
        response.setData(list);
        return ResponseEntity.ok(response);
    }

    /**
     * The body is a JSON array bound to the varargs parameter. Each element becomes a JCertificate
     * with its name and type, and the whole list goes to the service in one call together with the
     * user.
     */
    @PostMapping("/enables")
    public ResponseEntity<JResponseStatus> save(@RequestHeader("AuthorizationUser") String authorizationUser,
                                                @Valid @RequestBody JCertificateEnableDTO... dtos) {
        log.info("Saved ports");
        List<JCertificate> list = new ArrayList<>();
        for (JCertificateEnableDTO dto : dtos) {
            list.add(new JCertificate(dto.getName(), dto.getType()));
        }
        // An empty array still reaches the service as an empty list and yields the success status.
        service.saveCertificatesEnables(list, authorizationUser);
        return ResponseEntity.ok(new JResponseStatus("CERTIFICATES_SAVED_WITH_SUCCESS"));
    }
}
