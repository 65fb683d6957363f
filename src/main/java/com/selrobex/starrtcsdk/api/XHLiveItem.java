/*
 * Mutable holder for a live's name and type, which callers fill through the setters and pass to
 * createLive of IXHLiveManager.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHLiveItem {
    private String liveName;
    /**
     * Stays null until setLiveType is called, because no default is given here.
     */
    private XHConstants.XHLiveType liveType;

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public XHConstants.XHLiveType getLiveType() {
        return liveType;
    }

    public void setLiveType(XHConstants.XHLiveType liveType) {
        this.liveType = liveType;
    }
}
