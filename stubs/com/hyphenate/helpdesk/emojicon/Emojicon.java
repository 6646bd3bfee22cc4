package com.hyphenate.helpdesk.emojicon;

// Stand-in for the help-desk chat SDK's emoji (not served): the local and remote pictures of one
// emoji (a big expression sends its remote address, else its local file).
public class Emojicon {

    private final String iconPath, bigIconPath, iconRemotePath, bigIconRemotePath;

    public Emojicon(String iconPath, String bigIconPath, String iconRemotePath, String bigIconRemotePath) {
        this.iconPath = iconPath;
        this.bigIconPath = bigIconPath;
        this.iconRemotePath = iconRemotePath;
        this.bigIconRemotePath = bigIconRemotePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getBigIconPath() {
        return bigIconPath;
    }

    public String getIconRemotePath() {
        return iconRemotePath;
    }

    public String getBigIconRemotePath() {
        return bigIconRemotePath;
    }
}
