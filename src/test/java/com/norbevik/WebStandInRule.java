package com.norbevik;

import com.norbevik.util.ServerClient;

import org.junit.rules.ExternalResource;

import standin.web.WebStandIn;

/**
 * Runs the web stand-in on a free loopback port with the address setting pointed at it; after,
 * stops it and gives the setting back its former value (the loopback default that pom.xml sets
 * for every test, so that no test reaches another host).
 */
public class WebStandInRule extends ExternalResource {

    public WebStandIn standIn;
    private String former;

    @Override
    protected void before() throws Exception {
        standIn = new WebStandIn(0);
        former = pointAt(standIn.getPort());
    }

    @Override
    protected void after() {
        standIn.stop();
        System.setProperty(ServerClient.SERVER_PROPERTY, former);
    }

    /** Points the address setting at the given loopback port; returns its former value. */
    public static String pointAt(int port) {
        return System.setProperty(ServerClient.SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }
}
