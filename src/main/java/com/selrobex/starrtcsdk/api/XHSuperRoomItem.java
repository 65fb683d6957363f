/*
 * Mutable holder for a super room's name and type, which callers fill through the setters and pass
 * to createSuperRoom of IXHSuperRoomManager.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHSuperRoomItem {
    private String superRoomName;
    /**
     * Stays null until setSuperRoomType is called, because this class assigns no default type.
     */
    private XHConstants.XHSuperRoomType superRoomType;

    public String getSuperRoomName() {
        return superRoomName;
    }

    public void setSuperRoomName(String superRoomName) {
        this.superRoomName = superRoomName;
    }

    public XHConstants.XHSuperRoomType getSuperRoomType() {
        return superRoomType;
    }

    public void setSuperRoomType(XHConstants.XHSuperRoomType superRoomType) {
        this.superRoomType = superRoomType;
    }
}
