/*
 * Base of a chain of loaders. Each resolve returns true or false to finish, or null to pass the
 * problem to the next loader; the end of the chain answers true.
 */
package com.lorbelix.ec.cncommon.webview.url;

public abstract class URLLoader {
    private URLLoader nextLoader;

    protected abstract Boolean resolve(URLLoadingProblem problem);

    public final Boolean load(URLLoadingProblem problem) {
        Boolean result = resolve(problem);
        return (result != null) ? result : ((nextLoader != null) ? nextLoader.load(problem) : true);
    }

    /**
     * Returns the argument rather than this, so a.setNext(b).setNext(c) builds the chain a → b →
     * c.
     */
    public URLLoader setNext(URLLoader next) {
        this.nextLoader = next;
        return next;
    }
}
