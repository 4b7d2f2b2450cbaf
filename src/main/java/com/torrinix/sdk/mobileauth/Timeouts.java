package com.torrinix.sdk.mobileauth;

/**
 * Timeouts in milliseconds: network is the wait for a network to become available, connection
 * the limit for establishing an HTTP connection.
 */
public final class Timeouts {
    private final int network;
    private final int connection;

    public Timeouts(int network, int connection) {
        this.network = network;
        this.connection = connection;
    }

    public int getNetwork() {
        return network;
    }

    public int getConnection() {
        return connection;
    }
}
