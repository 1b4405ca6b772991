// Stand-in for the licence client library: a licence server is not rebuilt here.
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JErrorResponse;

public interface ILicenseFailureListener {

	void onFailure(JErrorResponse error);
}
