/*
 * Getters and setters over four flags, with no persistence of their own. A fresh instance starts
 * with developer off and with open browser, vibration and the back camera on.
 */
package settings;

/**
 * The settings that every screen shares, held in memory by one instance. The activities load them
 * from and save them to the "DataSave" preferences.
 */
public class AppSettings {
    /**
     * Created when the class loads, so getInstance always returns this same object and every
     * screen sees the same flags.
     */
    private static final AppSettings instance = new AppSettings();

    private boolean developer;
    private boolean openBrowser = true;
    private boolean vibrationEnable = true;
    private boolean cameraBack = true;

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean isDeveloper() {
        return developer;
    }

    public void setDeveloper(boolean developer) {
        this.developer = developer;
    }

    public boolean isOpenBrowser() {
        return openBrowser;
    }

    public void setOpenBrowser(boolean openBrowser) {
        this.openBrowser = openBrowser;
    }

    public boolean isVibrationEnable() {
        return vibrationEnable;
    }

    public void setVibrationEnable(boolean vibrationEnable) {
        this.vibrationEnable = vibrationEnable;
    }

    public boolean isCameraBack() {
        return cameraBack;
    }

    public void setCameraBack(boolean cameraBack) {
        this.cameraBack = cameraBack;
    }
}
