/*
 * Background task that fetches the SDK remote configuration. It reads the app id and builds a POST
 * to the v3/sdkconfig/android/ path with that id appended. The default payload is sent under
 * query_params, and the network result goes to ConfigResponseHandler, which stores any parsed
 * configuration. The task result carries the handler's success flag.
 */
package com.moengage.core.remoteconfig;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.moengage.core.CoreInstanceProvider;
import com.moengage.core.CoreUtils;
import com.moengage.core.Logger;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.network.NetworkCall;
import com.moengage.core.network.NetworkRequest;
import com.moengage.core.network.NetworkRequestBuilder;
import com.moengage.core.request.RequestHelper;

import org.json.JSONObject;

public class ConfigApiNetworkTask extends Task
{

    private Context context;


    public ConfigApiNetworkTask(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public TaskResult execute()
    {
        Logger.logInfo("ConfigApiNetworkTask : executing Task");

        try
        {
            String appId = CoreUtils.getAppId(context);
            if (TextUtils.isEmpty(appId))
            {
                Logger.logWarning("ConfigApiNetworkTask execute(): Cannot make config api sync request without app id.");
                // Without an app id no request is sent, and taskResult is returned without
                // setSuccess being called.
                return taskResult;
            }

            Uri.Builder uriBuilder = RequestHelper.getBaseUriBuilder().appendEncodedPath("v3/sdkconfig/android/")
                    .appendEncodedPath(appId);

            JSONObject queryParams = RequestHelper.buildDefaultPayload(context).getPayload();
            JSONObject requestPayload = new JSONObject();
            requestPayload.put("query_params", queryParams);

            NetworkRequest request = RequestHelper.newRequest(uriBuilder.build(), NetworkRequestBuilder.HttpMethod.POST, appId)
                    .setBody(requestPayload)
                    .build();
            NetworkCall networkCall = new NetworkCall(request);

            // onConfigSynced runs after the handler whether the response succeeded or failed; it
            // is skipped only when an earlier step throws.
            boolean isSuccess = new ConfigResponseHandler().handleResponse(context, networkCall.execute());
            CoreInstanceProvider.getCoreInstance(context).onConfigSynced();
            taskResult.setSuccess(isSuccess);
        }
        catch (Exception e)
        {
            // Any exception, such as a JSON error while building the payload or a failing request,
            // is logged. The method then falls through and returns taskResult without success
            // having been set.
            Logger.logError("ConfigApiNetworkTask : execute", e);
        }

        Logger.logInfo("ConfigApiNetworkTask : execution completed");

        return taskResult;
    }

    @Override
    public boolean isSyncTask()
    {
        return true;
    }

    @Override
    public String getTaskTag()
    {
        return "SYNC_CONFIG";
    }
}
