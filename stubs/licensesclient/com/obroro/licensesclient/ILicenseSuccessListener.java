// Stand-in for the licence client library: a licence server is not rebuilt here.
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JLicense;

public interface ILicenseSuccessListener {

	void onSuccess(JLicense license);
}
