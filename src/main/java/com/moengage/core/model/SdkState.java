/*
 * Groups SdkFlags with a token and a registration id; the no-argument constructor leaves all three
 * null and the setters fill them in. equals compares the three parts and lets two nulls count as
 * equal.
 */
package com.moengage.core.model;

public class SdkState
{
    private SdkFlags flags;
    private String token;
    private String registrationId;

    public SdkState()
    {

    }

    /**
     * Stores the arguments as given, with no null checks.
     */
    public SdkState(SdkFlags flags, String token, String registrationID)
    {
        this.flags = flags;
        this.token = token;
        this.registrationId = registrationID;
    }

    public String getToken()
    {
        return token;
    }

    public SdkFlags getFlags()
    {
        return flags;
    }

    public String getRegistrationId()
    {
        return registrationId;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setFlags(SdkFlags flags)
    {
        this.flags = flags;
    }

    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
    }

    /**
     * Flags are compared through SdkFlags.equals, so two states with separately built but
     * identical flags are equal; tokens and registration ids use String.equals.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (SdkState.class != obj.getClass()) return false;
        else
        {
            SdkState sdkState = (SdkState) obj;
            if (flags != null ? !flags.equals(sdkState.flags) : sdkState.flags != null)
                return false;
            if (token != null ? !token.equals(sdkState.token) : sdkState.token != null)
                return false;
            if (registrationId != null ? !registrationId.equals(sdkState.registrationId) : sdkState.registrationId != null)
                return false;
            return true;
        }
    }
}
