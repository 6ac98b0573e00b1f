/*
 * Holds three on/off switches for the SDK, in-app and push, each false on a fresh instance until
 * its setter is called. equals treats two instances as equal only when they are of exactly the
 * same class and all three switches match.
 */
package com.moengage.core.model;

public class SdkFlags
{
    private boolean sdkEnabled;
    private boolean inAppEnabled;
    private boolean pushEnabled;


    public boolean getSdkEnabled()
    {
        return sdkEnabled;
    }

    public boolean getInAppEnabled()
    {
        return inAppEnabled;
    }

    public boolean getPushEnabled()
    {
        return pushEnabled;
    }

    public void setSdkEnabled(boolean sdkEnabled)
    {
        this.sdkEnabled = sdkEnabled;
    }

    public void setInAppEnabled(boolean inAppEnabled)
    {
        this.inAppEnabled = inAppEnabled;
    }

    public void setPushEnabled(boolean pushEnabled)
    {
        this.pushEnabled = pushEnabled;
    }


    /**
     * The exact class check excludes subclasses, and null returns false before getClass could
     * throw.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (SdkFlags.class != obj.getClass()) return false;
        else
        {
            SdkFlags sdkFlags = (SdkFlags) obj;
            if (sdkEnabled != sdkFlags.sdkEnabled) return false;
            if (pushEnabled != sdkFlags.pushEnabled) return false;
            if (inAppEnabled != sdkFlags.inAppEnabled) return false;
        }
        return true;
    }
}
