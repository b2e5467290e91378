/*
 * Receives a relation result alone, without the login or wakeup callbacks.
 */
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
