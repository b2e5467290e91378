package ysdk.shell.core.lib.module.sandbox.query;

/**
 * The store's answer to a sandbox query: the sandbox user and its pay token ("" when unknown).
 */
public class QueryResponse {
    /**
     * Both "" unless set, never null.
     */
    public String token = "";
    public String uin = "";
}
