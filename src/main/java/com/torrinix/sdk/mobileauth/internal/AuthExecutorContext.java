/*
 * Holds the per-call state of one authentication flow: a random flow id, the cid, the recorded
 * request outcomes, the feature set, the current step and the timed-out flag. The worker thread
 * writes these as steps run while the calling thread reads them, so each mutable field is volatile
 * or, for the request list, copy-on-write.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.StepCode;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One context per public call. The worker thread runs the steps while the calling thread may
 * read the current step and set the timed-out flag, so those fields are volatile.
 */
public class AuthExecutorContext implements AuthenticationContext {
    private final String flowId = UUID.randomUUID().toString();
    /**
     * Copy-on-write lets the caller iterate while the worker still appends; getRequests hands out
     * this live list, not a snapshot.
     */
    private final List<RequestStatus> requests = new CopyOnWriteArrayList<>();
    private volatile StepCode currentStep;
    private volatile boolean timedOut;
    private volatile String cid;
    /**
     * Starts empty, so getFeature returns null for every name until setFeatures swaps in another
     * set.
     */
    private volatile RemoteFeatures features = new RemoteFeatures();

    @Override
    public String getFlowId() {
        return flowId;
    }

    @Override
    public String getCid() {
        return cid;
    }

    @Override
    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public void addRequest(RequestStatus status) {
        requests.add(status);
    }

    @Override
    public List<RequestStatus> getRequests() {
        return requests;
    }

    @Override
    public String getFeature(String name) {
        return features.get(name);
    }

    @Override
    public boolean hasTimedOut() {
        return timedOut;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public StepCode getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(StepCode currentStep) {
        this.currentStep = currentStep;
    }

    public RemoteFeatures getFeatures() {
        return features;
    }

    public void setFeatures(RemoteFeatures features) {
        this.features = features;
    }
}
