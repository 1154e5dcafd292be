package com.ixnelin.h7.login.bean;

import com.ixnelin.h7.common.bean.BaseBean;
import com.ixnelin.h7.utils.NetUtils;

/**
 * The server's status reply: code is NetUtils.SUCCESS when the request was done.
 */
public class ResultState extends BaseBean {
    private String code;

    public boolean isSuccess() {
        return NetUtils.isSuccess(code);
    }
}
