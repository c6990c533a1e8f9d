// Stand-in for the PickImage library, written for this project: only the members the app calls.
package com.vansuita.pickimage.bean;

/** The chosen file's absolute path, or an error when nothing was chosen. */
public class PickResult {
    private final String path;
    private final Exception error;

    public PickResult(String path, Exception error) {
        this.path = path;
        this.error = error;
    }

    public String getPath() { return path; }
    public Exception getError() { return error; }
}
