/*
 * Times one remote call made through an HTTP proxy for DXRemote and prints the elapsed
 * milliseconds. On failure it prints the exception's stack trace instead. System.exit(0) ends the
 * process either way.
 */
package com.dx.test;

import com.dx.ebillett.DXRemote;
import com.dx.net.RemoteHttpProxy;

public class TestAalesundDxWebsrv {
    public static void main(String[] args) {
        try {
            DXRemote dxRemote = RemoteHttpProxy.getInstance(DXRemote.class);
            long start = System.currentTimeMillis();
            dxRemote.callDxFunction(144L, "fh1", true);
            System.out.println(String.format("Spent %dms", System.currentTimeMillis() - start));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }
}
