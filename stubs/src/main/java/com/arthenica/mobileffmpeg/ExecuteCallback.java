// Replacement for mobile-ffmpeg's ExecuteCallback (com.arthenica.mobileffmpeg): the end of an
// executeAsync run, on the main thread, with its id and return code.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
