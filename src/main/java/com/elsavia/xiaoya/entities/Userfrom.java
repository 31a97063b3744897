/*
 * Registration source codes run from 1 to 4, with no code for 0.
 */
package com.elsavia.xiaoya.entities;

public class Userfrom {
    /**
     * 注册来源
     */
    public final static int PHONE =1;
    public final static int WEIBO =2;
    public final static int  QQ =3;
    public final static int  WEBCHAT =4;

}
