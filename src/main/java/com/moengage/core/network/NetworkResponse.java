/*
 * Mutable holder for the outcome of a network call: status code, body text and error message, each
 * filled in through a setter. Until they are set, the code is 0 and both strings are null.
 */
package com.moengage.core.network;

public class NetworkResponse
{
    private int responseCode;
    private String responseBody;
    private String errorMessage;

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public String getResponseBody()
    {
        return responseBody;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setResponseBody(String responseBody)
    {
        this.responseBody = responseBody;
    }

    public void setResponseCode(int responseCode)
    {
        this.responseCode = responseCode;
    }

    @Override
    public String toString()
    {
        // A null field prints as the text null inside the quotes, for example responseBody='null'.
        return "Response{" +
                "responseCode=" + responseCode +
                ", responseBody='" + responseBody + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
