// Stand-in for the licence client library: a licence server is not rebuilt here.
// No licence is ever made by the stand-in; the type is here because the success listener receives one.
package com.obroro.licensesclient.entity;

public interface JLicense {

	int getQuantity();
}
