/*
 * Manages the port list through IPortService: reading ports optionally filtered by type, saving
 * them in bulk or one at a time, deleting by number, and asking whether a port is used by the
 * system. getEntityByDto copies incoming JPortDTOs field by field into JPort entities, and
 * getDtoByEntity copies outgoing entities back, so the API and the stored model share number, type
 * and enable. Writes pass the AuthorizationUser header to the service, and outcomes are reported
 * as JResponseStatus text codes.
 */
package com.obroro.settings.api.controller;

import com.obroro.settings.api.dtos.JPortDTO;
import com.obroro.settings.api.entities.JPort;
import com.obroro.settings.api.response.JResponse;
import com.obroro.settings.api.response.JResponseStatus;
import com.obroro.settings.api.service.IPortService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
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

@RestController
@RequestMapping("api/v1/ports")
@CrossOrigin(origins = "*")
public class JPortController {

    private static final Logger log = LoggerFactory.getLogger(JPortController.class);

    @Autowired(required = true)
    private IPortService service;

    @GetMapping
    public ResponseEntity<JResponse<List<JPortDTO>>> readPorts(@RequestParam(value = "type", required = false) String type) {
        log.info("Read Ports");
        // type is optional. A missing value reaches the service as null, and how that filters is
        // decided by readPortsByType.
        List<JPort> ports = service.readPortsByType(type);
        List<JPortDTO> list = ports.stream().map(entity -> getDtoByEntity(entity)).collect(Collectors.toList());
        JResponse<List<JPortDTO>> response = new JResponse<>();
        response.setData(list);
        return ResponseEntity.ok(response);
    }

    /**
     * Accepts a JSON array bound to the varargs parameter and passes all converted ports to update
     * in a single service call.
     */
    @PostMapping
    public ResponseEntity<JResponseStatus> save(@RequestHeader("AuthorizationUser") String authorizationUser,
                                                @Valid @RequestBody JPortDTO... dtos) {
        log.info("Saved ports");
        List<JPort> ports = new ArrayList<>();
        for (JPortDTO dto : dtos) {
            ports.add(getEntityByDto(dto));
        }
        JResponseStatus response = new JResponseStatus();
        // An empty array skips the service and reports PORTS_SAVED_ERROR, still with HTTP 200.
        if (!ports.isEmpty()) {
            service.update(ports, authorizationUser);
            response.setStatus("PORTS_SAVED_WITH_SUCCESS");
        } else {
            response.setStatus("PORTS_SAVED_ERROR");
        }
        return ResponseEntity.ok(response);
    }

    /**
     * Saves one port per request through service.save instead of update; it is hidden from the API
     * docs.
     */
    @ApiOperation(value = "Used only by test", hidden = true)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Saved Success"),
            @ApiResponse(code = 400, message = "EntityDto imcompatible")
    })
    @PostMapping("/save")
    public ResponseEntity<JResponseStatus> save(@RequestHeader("AuthorizationUser") String authorizationUser,
                                                @Valid @RequestBody JPortDTO dto) {
        log.info("Saved port");
        JResponseStatus response = new JResponseStatus();
        service.save(getEntityByDto(dto), authorizationUser);
        response.setStatus("PORT_SAVED_WITH_SUCCESS");
        return ResponseEntity.ok(response);
    }

    @DeleteMapping("/{number}")
    public ResponseEntity<JResponseStatus> delete(@RequestHeader("AuthorizationUser") String authorizationUser,
                                                  @PathVariable("number") Integer number) {
        log.info("Deleted ports - " + number);
        JResponseStatus response = new JResponseStatus();
        // These four port numbers can never be deleted through this endpoint. They are refused
        // with 403 before the service is called; for example, DELETE /8989 returns
        // IMPOSSIBLE_DELETE_THIS_PORT.
        if (number != null && (number.equals(80) || number.equals(8989) || number.equals(443) || number.equals(4433))) {
            response.setStatus("IMPOSSIBLE_DELETE_THIS_PORT");
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(response);
        }
        int ret = service.deleteByNumber(number, authorizationUser);
        // Only a return value of exactly 1 is treated as a deletion. Any other value, for example
        // 0, is reported as PORT_NOT_FOUND with HTTP 200.
        if (ret == 1) {
            response.setStatus("PORT_DELETED_WITH_SUCCESS");
        } else {
            response.setStatus("PORT_NOT_FOUND");
        }
        return ResponseEntity.ok(response);
    }

    @GetMapping("/used/{port}")
    public ResponseEntity<JResponseStatus> used(@PathVariable("port") String port) {
        log.info("Port is used - " + port);
        JResponseStatus response = new JResponseStatus();
        // An empty port string is rejected with 400. Otherwise the port goes to the service as
        // text and is not parsed as a number here.
        if (port == null || (port != null && port.isEmpty())) {
            response.setStatus("PORT IS EMPTY");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
        }
        // The service's answer is turned into text with String.valueOf and sent as the status.
        response.setStatus(String.valueOf(service.portIsUsedBySystem(port)));
        return ResponseEntity.ok(response);
    }

    /**
     * Copies only number, type and enable; the entity keeps whatever else new JPort() sets.
     */
    public JPort getEntityByDto(JPortDTO dto) {
        JPort entity = new JPort();
        entity.setNumber(dto.getNumber());
        entity.setType(dto.getType());
        entity.setEnable(dto.getEnable());
        return entity;
    }

    /**
     * Mirror of getEntityByDto, used by readPorts, copying the same three fields back.
     */
    public JPortDTO getDtoByEntity(JPort entity) {
        JPortDTO dto = new JPortDTO();
        dto.setNumber(entity.getNumber());
        dto.setType(entity.getType());
        dto.setEnable(entity.getEnable());
        return dto;
    }
}
