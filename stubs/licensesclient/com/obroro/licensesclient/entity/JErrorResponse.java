// Stand-in for the licence client library: a licence server is not rebuilt here.
package com.obroro.licensesclient.entity;

public class JErrorResponse {

	private final String description;

	public JErrorResponse(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
