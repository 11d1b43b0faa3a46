/*
 * Generic callback interface that hands one result of type T to its implementer.
 */
package com.example.yyj.drawerlyoutdome.untils.untilsinterface;

public interface MyRxJavaResult<T> {

    void myResult(T result);

}
