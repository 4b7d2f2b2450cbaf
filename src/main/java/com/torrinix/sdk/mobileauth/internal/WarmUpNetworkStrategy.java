package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the network warm: the client of a pre-check or of a successful run is kept for
 * keepNetworkActiveTime milliseconds, so that an authentication soon after reuses it; then it is
 * released. A client in use is never released by the timer. A failed run releases its client.
 */
public class WarmUpNetworkStrategy implements ReuseNetworkStrategy {
    private final int keepNetworkActiveTime;
    private final Timer timer = new Timer("network-keep-alive", true);

    /** The client kept for reuse. */
    private HttpClient kept;
    /** The client of the run in progress. */
    private HttpClient inUse;
    private TimerTask releaseTask;

    public WarmUpNetworkStrategy(int keepNetworkActiveTime) {
        this.keepNetworkActiveTime = keepNetworkActiveTime;
    }

    @Override
    public synchronized HttpClient getHttpClient() {
        HttpClient client = kept;
        kept = null;
        cancelRelease();
        return client;
    }

    @Override
    public synchronized void afterAuthenticationPossible(HttpClient httpClient) {
        keep(httpClient);
    }

    @Override
    public synchronized void afterPreCheckStep(HttpClient httpClient) {
        inUse = httpClient;
    }

    @Override
    public synchronized void onAuthenticationSuccess() {
        if (inUse != null) {
            keep(inUse);
            inUse = null;
        }
    }

    @Override
    public synchronized void onAuthenticationFailure(AuthProcessException exc) {
        if (inUse != null) {
            inUse.release();
            inUse = null;
        }
    }

    private void keep(final HttpClient client) {
        cancelRelease();
        if (kept != null && kept != client) {
            kept.release();
        }
        kept = client;
        if (keepNetworkActiveTime <= 0) {
            kept.release();
            kept = null;
            return;
        }
        releaseTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (WarmUpNetworkStrategy.this) {
                    if (kept == client) {
                        kept.release();
                        kept = null;
                    }
                }
            }
        };
        timer.schedule(releaseTask, keepNetworkActiveTime);
    }

    private void cancelRelease() {
        if (releaseTask != null) {
            releaseTask.cancel();
            releaseTask = null;
        }
    }
}
