package com.ixnelin.h7.common.bean;

import java.io.Serializable;

/**
 * Base of the beans that travel in Intents and through NetUtils's broadcast; it holds no fields,
 * so Gson sees none twice in its subclasses.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
