/*
 * Gson maps the answer onto data and its nested ChecksumData, whose values are read back only
 * through getters. The answer's OK flag has no field here, so it is never read.
 */
package ralmetix.AndroidHelper.cache;

import com.google.gson.annotations.Expose;

/**
 * Answer of the "checksum" call: {"OK":true,"Data":{"Hash":"...","Commands":[...]}}.
 */
public class ChecksumResult {

    @Expose
    private ChecksumData data;

    public ChecksumData getData() {
        return data;
    }

    public static class ChecksumData {

        @Expose
        private String hash;

        @Expose
        private Command[] commands;

        public String getHash() {
            return hash;
        }

        public Command[] getCommands() {
            return commands;
        }
    }
}
