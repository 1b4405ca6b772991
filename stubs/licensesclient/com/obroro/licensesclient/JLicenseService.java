// Stand-in for the licence client library: a licence server is not rebuilt here.
// It always refuses: every verification ends in the failure listener, and nothing makes it succeed.
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JErrorResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class JLicenseService {

	private final String application;

	JLicenseService(String application) {
		this.application = application;
	}

	public void scheduleVerification(String swCode, ILicenseSuccessListener onSuccess, ILicenseFailureListener onFailure) {
		onFailure.onFailure(new JErrorResponse("No licence server: the stand-in licence client refuses "
				+ application + " (software " + swCode + ")"));
	}

	public String getSerial() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "";
		}
	}
}
