package com.drarenor.app.service;

/**
 * Stand-in for the platform's call-chain context: the trace of the call the current thread serves.
 */
public class DWServiceChainContext {

    private static final ThreadLocal<DWServiceChainContext> CONTEXT = ThreadLocal.withInitial(DWServiceChainContext::new);

    private final TraceElement traceElement = new TraceElement();

    public static DWServiceChainContext getContext() {
        return CONTEXT.get();
    }

    public TraceElement getTraceElement() {
        return traceElement;
    }

    public static class TraceElement {
        private String name = "mdc";

        public void setName(String name) {
            this.name = name;
        }

        public String getTraceInfo(boolean withThread) {
            return "trace info: me: " + name + (withThread ? " [" + Thread.currentThread().getName() + "]" : "");
        }
    }
}
