// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// the package states a merchant of the stand-in server can be in. Only a test's call to
// StubServer.setPackageState changes a merchant's state.
package com.torsavik.stubserver;

public enum PackageState {
    UNPAID, PAID, OTHER_PACKAGE
}
