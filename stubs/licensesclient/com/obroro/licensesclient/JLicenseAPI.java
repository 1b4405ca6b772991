// Stand-in for the licence client library: a licence server is not rebuilt here.
package com.obroro.licensesclient;

public class JLicenseAPI {

	public JLicenseService getLicenseService(String application) {
		return new JLicenseService(application);
	}
}
