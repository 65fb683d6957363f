// Stand-in for RxPermissions 0.9.x Permission: one permission's answer.
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final boolean granted;

    Permission(boolean granted) {
        this.granted = granted;
    }
}
