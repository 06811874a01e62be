/*
 * Callback that receives a request's result or its failure, keyed by id.
 */
package com.cyrivik.linia.archive;

public interface ITryLoad {
    void loadComplete(Object responseObj, Object requestId);

    void errorLoad(Object requestId);
}
