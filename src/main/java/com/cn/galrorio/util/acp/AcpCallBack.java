/*
 * Abstract callback whose doAcp runs the work that needs the requested permissions.
 */
package com.cn.galrorio.util.acp;

public abstract class AcpCallBack {
    //执行权限允许后要做的事
    public abstract void doAcp();
    //执行权限禁止后要做的
    public abstract void canelAcp();
}
